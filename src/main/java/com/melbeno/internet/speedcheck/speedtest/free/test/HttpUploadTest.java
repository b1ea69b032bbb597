/*
 * Shares the time limit and the rate formula of HttpDownloadTest. The same random megabyte is
 * posted up to ten times. The loop checks the limit only before it starts a post, so a post begun
 * just before 15 s is still written out in full. Readers poll the volatile rates, and finished and
 * finalUploadRate are set in the finally block whatever ends the loop.
 */
package com.melbeno.internet.speedcheck.speedtest.free.test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Posts random bytes to the service's upload URL, one buffer a request, until all posts are sent
 * or the time is up. Rates are in Mbps, from the bytes sent and the time taken.
 */
public class HttpUploadTest extends Thread {

    private static final int POSTS = 10;
    private static final int POST_SIZE = 1024 * 1024;
    private static final int CHUNK = 16384;

    private final String uploadUrl;
    private volatile double instantUploadRate = 0;
    private volatile double finalUploadRate = 0;
    private volatile boolean finished = false;

    public HttpUploadTest(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public double getInstantUploadRate() {
        return instantUploadRate;
    }

    public double getFinalUploadRate() {
        return finalUploadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        long bytes = 0;
        byte[] buffer = new byte[POST_SIZE];
        new Random().nextBytes(buffer);
        try {
            for (int post = 0; post < POSTS && System.currentTimeMillis() - start < HttpDownloadTest.TIMEOUT_MILLIS; post++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // Fixed-length mode streams the body instead of buffering all of it, and the body
                // must then be exactly POST_SIZE bytes; 1,048,576 / 16,384 gives 64 full chunks,
                // so the inner loop writes exactly that many bytes.
                connection.setFixedLengthStreamingMode(POST_SIZE);
                try (OutputStream out = connection.getOutputStream()) {
                    for (int offset = 0; offset < POST_SIZE; offset += CHUNK) {
                        out.write(buffer, offset, CHUNK);
                        bytes += CHUNK;
                        instantUploadRate = HttpDownloadTest.mbps(bytes, start);
                    }
                }
                // Reading the response completes this request before the next post starts; an
                // error status makes getInputStream throw, and the catch then ends all posting.
                try (InputStream in = connection.getInputStream()) {
                    while (in.read() != -1) {
                        // the service answers with the count of bytes it read
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finalUploadRate = HttpDownloadTest.mbps(bytes, start);
            finished = true;
        }
    }
}
