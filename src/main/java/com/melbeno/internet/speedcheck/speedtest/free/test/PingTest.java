package com.melbeno.internet.speedcheck.speedtest.free.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the system's ping count times at the host. While it runs, getInstantRtt is the latest round
 * trip in ms; once finished, getAvgRtt is the average that ping reports, or 0 when no reply came.
 */
public class PingTest extends Thread {

    private final String server;
    private final int count;
    private volatile double instantRtt = 0;
    private volatile double avgRtt = 0;
    private volatile boolean finished = false;

    public PingTest(String server, int count) {
        this.server = server;
        this.count = count;
    }

    public double getInstantRtt() {
        return instantRtt;
    }

    public double getAvgRtt() {
        return avgRtt;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), server)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // "64 bytes from ...: icmp_seq=1 ttl=64 time=0.045 ms"
                if (line.contains("icmp_seq") && line.contains("time=")) {
                    instantRtt = Double.parseDouble(line.split("time=")[1].split(" ")[0]);
                }
                // "rtt min/avg/max/mdev = 0.030/0.045/0.060/0.010 ms"
                if (line.contains("min/avg/max")) {
                    avgRtt = Double.parseDouble(line.split("=")[1].trim().split("/")[1]);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
        }
    }
}
