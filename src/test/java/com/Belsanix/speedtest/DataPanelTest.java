/*
 * Checks the network panel under the launched activity. Robolectric starts it on the mobile panel,
 * or on the Wi-Fi panel when Wi-Fi is reported connected at launch. Tapping the Wi-Fi tab must
 * swap the fragment and restyle both tab buttons. Each panel is identified by its state line, the
 * second of the three lines networkView writes. Tab styling is checked by the drawable resource
 * each background was built from and by the text colour.
 */
package com.Belsanix.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DataPanelTest {

    @Test
    public void opensOnMobileAndWifiTabSwapsPanelAndStyles() {
        SpeedTestMiniActivity activity = AppHost.launch();
        // Relies on the connectivity shadow's default network infos, which this test expects to
        // report mobile as connected and Wi-Fi as disconnected.
        assertEquals("CONNECTED", panelText(activity).split("\n")[1]);
        assertSelected(activity, R.id.buttonMobile, R.drawable.button_active_active, R.id.buttonWifi);

        activity.findViewById(R.id.buttonWifi).performClick();
        // Idling the main looper runs the fragment transaction the click queued before the panel
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.dataSwitchFragment) instanceof WifiFragment);
        assertEquals("DISCONNECTED", panelText(activity).split("\n")[1]);
        assertSelected(activity, R.id.buttonWifi, R.drawable.button_active_active_r, R.id.buttonMobile);
    }

    @Test
    public void opensOnWifiWhenWifiIsConnected() {
        ConnectivityManager connManager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before AppHost.launch, because the opening tab is expected to follow the Wi-Fi state
        // as it stands when the activity is created.
        shadowOf(connManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SpeedTestMiniActivity activity = AppHost.launch();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.dataSwitchFragment) instanceof WifiFragment);
        assertEquals("CONNECTED", panelText(activity).split("\n")[1]);
        assertSelected(activity, R.id.buttonWifi, R.drawable.button_active_active_r, R.id.buttonMobile);
    }

    private static String panelText(SpeedTestMiniActivity activity) {
        return ((TextView) activity.findViewById(R.id.network_info)).getText().toString();
    }

    /**
     * The selected tab must have the given active drawable (each tab has its own variant) and
     * opaque white text; the other tab must have the suspend background and opaque black text.
     */
    private static void assertSelected(SpeedTestMiniActivity activity, int selectedId, int drawable, int otherId) {
        Button selected = (Button) activity.findViewById(selectedId);
        Button other = (Button) activity.findViewById(otherId);
        // Drawables have no useful equality, so the resource id each one was loaded from is
        // compared instead.
        assertEquals(drawable, shadowOf(selected.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_suspend_bg, shadowOf(other.getBackground()).getCreatedFromResId());
        assertEquals(0xFFFFFFFF, selected.getCurrentTextColor());
        assertEquals(0xFF000000, other.getCurrentTextColor());
    }
}
