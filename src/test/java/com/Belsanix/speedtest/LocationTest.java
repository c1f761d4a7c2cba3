/*
 * Drives the location flow. A dialog is showing after launch, and the first simulated fix must
 * dismiss it, fill the activity's private nearestlist with one row per server sorted by distance,
 * and remove every location listener. A second launch with a distant fix checks that the nearest
 * server follows the position.
 */
package com.Belsanix.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void firstFixDismissesDialogListsNearestServersAndUnregisters() throws Exception {
        SpeedTestMiniActivity activity = AppHost.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        AppHost.fix(activity, 13.75, 100.49);
        assertFalse(dialog.isShowing());
        List<ArrayList<Float>> nearest = nearest(activity);
        // Expects five servers in the feed, one row each.
        assertEquals(5, nearest.size());
        // Column 1 is the feed index stored as a float, so 2f means the third server in the feed
        // is nearest to this fix. A delta of 0 works because small whole numbers are exact in a
        // float.
        assertEquals(2f, nearest.get(0).get(1), 0);
        for (int i = 1; i < nearest.size(); i++) {
            assertTrue(nearest.get(i - 1).get(0) <= nearest.get(i).get(0));
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // No listeners remain, so the activity stopped listening after that one fix.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // A fresh activity is needed because the first one no longer listens for fixes.
        SpeedTestMiniActivity inLondon = AppHost.launch();
        AppHost.fix(inLondon, 51.5, -0.12);
        assertEquals(3f, nearest(inLondon).get(0).get(1), 0);
    }

    @SuppressWarnings("unchecked")
    private static List<ArrayList<Float>> nearest(SpeedTestMiniActivity activity) throws Exception {
        return (List<ArrayList<Float>>) AppHost.field(activity, "nearestlist");
    }
}
