/*
 * Runs the whole test chain from the UI against a SpeedTestServer on port 80 and checks the screen
 * it ends on. The ring must read Finish / Test again, every control must be enabled again, and the
 * ping, download and upload fields must have the expected formats. Each test waits through
 * AppHost.waitForChain, which idles the main looper until the ring and the mobile button are
 * enabled again. The @After hook stops the server even when an assertion fails, which frees port
 * 80 for the next test.
 */
package com.Belsanix.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import speedtestserver.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestChainTest {

    private SpeedTestServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startTestRunsLatencyDownloadAndUploadTwice() throws Exception {
        server = new SpeedTestServer(80);
        SpeedTestMiniActivity activity = AppHost.launch();
        Button buttonTest = (Button) activity.findViewById(R.id.buttonTest);
        // Two runs check that the chain restarts from the finished screen and that the ad is
        // requested again each time.
        for (int run = 0; run < 2; run++) {
            buttonTest.performClick();
            // No idle runs between the click and these checks, so the label and the disabled
            // controls must be set within the click handling itself.
            assertEquals("Testing…", buttonTest.getText().toString());
            assertFalse(buttonTest.isEnabled() || activity.findViewById(R.id.circularprogressbar).isEnabled());
            AppHost.waitForChain(activity);
            assertFinished(activity);
            assertTrue(text(activity, R.id.textViewLatency).matches("Ping\n\\d+ ms"));
            // The download line has a space before the unit and the upload line has none; both
            // require two decimals and a trailing newline.
            assertTrue(text(activity, R.id.textViewDownload).matches("Download\n\\d+\\.\\d\\d (Mbps|Kbps|bits/sec)\n"));
            assertTrue(text(activity, R.id.textViewUpload).matches("Upload\n\\d+\\.\\d\\d(Mbps|Kbps|bits/sec)\n"));
            // The ad shown at the end was closed, and the next one requested.
            assertTrue(((InterstitialAd) AppHost.field(activity, "intAd")).isLoaded());
        }
    }

    @Test
    public void tappingTheRingRunsTheChain() throws Exception {
        server = new SpeedTestServer(80);
        SpeedTestMiniActivity activity = AppHost.launch();
        activity.findViewById(R.id.circularprogressbar).performClick();
        assertFalse(activity.findViewById(R.id.buttonTest).isEnabled());
        AppHost.waitForChain(activity);
        assertFinished(activity);
        assertTrue(text(activity, R.id.textViewUpload).matches("Upload\n\\d+\\.\\d\\d(Mbps|Kbps|bits/sec)\n"));
    }

    @Test
    public void chainEndsAndReenablesControlsWithNoServer() throws Exception {
        SpeedTestMiniActivity activity = AppHost.launch();
        activity.findViewById(R.id.buttonTest).performClick();
        AppHost.waitForChain(activity);
        assertFinished(activity);
        assertEquals("Ping\nFailed", text(activity, R.id.textViewLatency));
    }

    private static void assertFinished(SpeedTestMiniActivity activity) throws Exception {
        Object ring = activity.findViewById(R.id.circularprogressbar);
        assertEquals("Finish", AppHost.field(ring, "title"));
        assertEquals("Test again", AppHost.field(ring, "subTitle"));
        assertEquals("Test again", text(activity, R.id.buttonTest));
        // The ring is included because tapping it also starts the chain.
        for (int id : new int[] {R.id.buttonTest, R.id.buttonMobile, R.id.buttonWifi, R.id.circularprogressbar}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
    }

    private static String text(SpeedTestMiniActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
