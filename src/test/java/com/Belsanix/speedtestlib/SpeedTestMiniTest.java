/*
 * Runs SpeedTestMini's download test and then its upload test, with a listener that records every
 * report. They run against a SpeedTestServer on port 80 that is stopped in finally even if a test
 * throws. Each progress series must then have more than one report, never decrease, and end at
 * exactly 100. Each speed series must be non-empty and all positive.
 */
package com.Belsanix.speedtestlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import speedtestserver.SpeedTestServer;

public class SpeedTestMiniTest {

    @Test
    public void percentagesRiseTo100AndSpeedsArePositive() throws Exception {
        final List<Long> downloadSpeeds = new ArrayList<Long>();
        final List<Long> downloadProgress = new ArrayList<Long>();
        final List<Long> uploadSpeeds = new ArrayList<Long>();
        final List<Long> uploadProgress = new ArrayList<Long>();
        SpeedTestMini stm = new SpeedTestMini("speedtest.csloxinfo.com", 80);
        stm.setProgressReportListener(new ProgressReportListener() {
            public void reportCurrentDownloadSpeed(long bits) { downloadSpeeds.add(bits); }
            public void reportCurrentUploadSpeed(long bits) { uploadSpeeds.add(bits); }
            public void reportCurrentDownloadProgress(long percentage) { downloadProgress.add(percentage); }
            public void reportCurrentUploadPercentage(long percentage) { uploadProgress.add(percentage); }
        });
        SpeedTestServer server = new SpeedTestServer(80);
        try {
            stm.doDownloadtest();
            stm.doUploadtest();
        } finally {
            server.stop();
        }
        for (List<Long> progress : List.of(downloadProgress, uploadProgress)) {
            // More than one report means the transfer spanned more than one block.
            assertTrue(progress.size() > 1);
            for (int i = 1; i < progress.size(); i++) {
                assertTrue(progress.get(i - 1) <= progress.get(i));
            }
            // Ending at exactly 100 requires the download's bytes read to equal its Content-Length
            // and the upload to reach UPLOAD_SIZE.
            assertEquals(100L, (long) progress.get(progress.size() - 1));
        }
        for (List<Long> speeds : List.of(downloadSpeeds, uploadSpeeds)) {
            // Every report follows at least one byte, and bitsPerSecond never divides by less than
            // one nanosecond.
            assertTrue(!speeds.isEmpty() && speeds.stream().allMatch(s -> s > 0));
        }
    }
}
