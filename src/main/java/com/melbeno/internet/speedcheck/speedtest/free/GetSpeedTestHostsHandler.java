package com.melbeno.internet.speedcheck.speedtest.free;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the speed-test service's configuration, for the client's own location, and its server
 * list. Under the same index, mapKey holds a server's upload URL and mapValue its fields in the
 * order lat, lon, name, country, cc, sponsor, host. The system property speedtest.url points it
 * at another service.
 */
public class GetSpeedTestHostsHandler extends Thread {

    HashMap<Integer, String> mapKey = new HashMap<>();
    HashMap<Integer, List<String>> mapValue = new HashMap<>();
    double selfLat = 0.0;
    double selfLon = 0.0;
    // Set only once both the configuration and the server list were read.
    volatile boolean finished = false;

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        String baseUrl = System.getProperty("speedtest.url", "http://www.speedtest.net/");
        try {
            Element client = (Element) read(baseUrl + "speedtest-config.php").getElementsByTagName("client").item(0);
            selfLat = Double.parseDouble(client.getAttribute("lat"));
            selfLon = Double.parseDouble(client.getAttribute("lon"));

            NodeList servers = read(baseUrl + "speedtest-servers-static.php").getElementsByTagName("server");
            for (int i = 0; i < servers.getLength(); i++) {
                Element server = (Element) servers.item(i);
                mapKey.put(i, server.getAttribute("url"));
                mapValue.put(i, Arrays.asList(server.getAttribute("lat"), server.getAttribute("lon"),
                        server.getAttribute("name"), server.getAttribute("country"), server.getAttribute("cc"),
                        server.getAttribute("sponsor"), server.getAttribute("host")));
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Document read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }
}
