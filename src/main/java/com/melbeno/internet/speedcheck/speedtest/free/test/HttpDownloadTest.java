/*
 * A caller starts the thread and polls it. getInstantDownloadRate is rewritten after every buffer
 * read. finished and finalDownloadRate are set together in the finally block once the loop ends,
 * whether by the time limit, an error or the last image. HttpUploadTest reuses TIMEOUT_MILLIS and
 * mbps, so both tests share one time limit and one rate formula.
 */
package com.melbeno.internet.speedcheck.speedtest.free.test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the service's test images from baseUrl, smallest first, until all are read or the time
 * is up. Rates are in Mbps, from the bytes read and the time taken.
 */
public class HttpDownloadTest extends Thread {

    /**
     * Package-visible so that HttpUploadTest checks the same 15 s limit.
     */
    static final long TIMEOUT_MILLIS = 15000;
    private static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};

    private final String baseUrl;
    private volatile double instantDownloadRate = 0;
    private volatile double finalDownloadRate = 0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public double getInstantDownloadRate() {
        return instantDownloadRate;
    }

    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Megabits per second for bytes moved since startMillis; 0 before any time has passed.
     */
    static double mbps(long bytes, long startMillis) {
        long millis = System.currentTimeMillis() - startMillis;
        // Dividing by 1000.0 turns bits into kilobits, and kilobits per millisecond equal megabits
        // per second: 1,250,000 bytes in 1000 ms give 10,000,000 / 1000.0 / 1000 = 10 Mbps.
        return millis <= 0 ? 0 : bytes * 8 / 1000.0 / millis;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        long bytes = 0;
        byte[] buffer = new byte[16384];
        try {
            for (int size : SIZES) {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "random" + size + "x" + size + ".jpg").openConnection();
                try (InputStream in = connection.getInputStream()) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes += read;
                        instantDownloadRate = mbps(bytes, start);
                        // Checked after each read, so a run can stop partway through an image; the
                        // return still passes through the finally block that sets the final rate.
                        if (System.currentTimeMillis() - start >= TIMEOUT_MILLIS) {
                            return;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finalDownloadRate = mbps(bytes, start);
            finished = true;
        }
    }
}
