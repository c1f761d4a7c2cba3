/*
 * Runs timed HTTP transfers against host and port. The download test streams a test image and the
 * upload test posts a fixed-length generated body, each reporting to the listener after every
 * block. Both tests open their connection through open and compute speed with bitsPerSecond from
 * the bytes so far and a nanoTime start. setProgressReportListener must be called before either
 * test, because the listener is called without a null check.
 */
package com.Belsanix.speedtestlib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures download and upload speed against a speed test server over HTTP, reporting the speed
 * so far and the share done after every block.
 */
public class SpeedTestMini {

    private static final int BLOCK_SIZE = 16 * 1024;
    private static final int UPLOAD_SIZE = 1024 * 1024;

    private final String host;
    private final int port;
    private ProgressReportListener listener;

    public SpeedTestMini(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setProgressReportListener(ProgressReportListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the server's test image to its end.
     */
    public void doDownloadtest() throws IOException {
        HttpURLConnection connection = open("/speedtest/random2000x2000.jpg");
        try {
            // Progress needs the server to send a Content-Length that matches the body.
            long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BLOCK_SIZE];
            // The clock starts after getInputStream, which sends the request and reads the
            // headers, so connection setup is left out of the speed.
            long start = System.nanoTime();
            long done = 0;
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                done += n;
                listener.reportCurrentDownloadSpeed(bitsPerSecond(done, start));
                // Integer division floors: 1 MiB read of a 2 MiB body gives 1048576 * 100 /
                // 2097152 = 50. The value reaches 100 only once done equals length.
                listener.reportCurrentDownloadProgress(done * 100 / length);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a generated payload of UPLOAD_SIZE bytes to the server.
     */
    public void doUploadtest() throws IOException {
        HttpURLConnection connection = open("/speedtest/upload.php");
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Sets Content-Length to UPLOAD_SIZE and streams the body instead of buffering it. It
            // must be set before getOutputStream, and exactly that many bytes must be written.
            connection.setFixedLengthStreamingMode(UPLOAD_SIZE);
            byte[] block = new byte[BLOCK_SIZE];
            // Fills one block with a repeating a-to-z pattern, which is reused for every write.
            for (int i = 0; i < block.length; i++) {
                block[i] = (byte) ('a' + i % 26);
            }
            OutputStream out = connection.getOutputStream();
            long start = System.nanoTime();
            long done = 0;
            while (done < UPLOAD_SIZE) {
                // min keeps the last write from overshooting. 1 MiB is exactly 64 blocks of 16
                // KiB, so the percentages run 1, 3, 4, ... up to 100 (16384 * 100 / 1048576 floors
                // to 1).
                int n = (int) Math.min(block.length, UPLOAD_SIZE - done);
                out.write(block, 0, n);
                done += n;
                listener.reportCurrentUploadSpeed(bitsPerSecond(done, start));
                listener.reportCurrentUploadPercentage(done * 100 / UPLOAD_SIZE);
            }
            out.close();
            // Reading the response to its end completes the exchange; the answer is discarded, and
            // the block array is reused as the read buffer.
            InputStream in = connection.getInputStream();
            while (in.read(block) != -1) {
            }
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http", host, port, path).openConnection();
    }

    private static long bitsPerSecond(long bytes, long startNanos) {
        // The floor of one nanosecond avoids dividing by zero when both nanoTime readings are
        // equal. For example, 16384 bytes in 2 ms gives 131072 * 1e9 / 2e6 = 65,536,000 bits per
        // second. The product stays within a long for byte counts up to about 1.15e9.
        long nanos = Math.max(1, System.nanoTime() - startNanos);
        return bytes * 8 * 1000000000L / nanos;
    }
}
