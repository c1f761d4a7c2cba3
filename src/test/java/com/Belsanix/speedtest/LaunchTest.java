/*
 * Launches the activity through the launcher intent and checks the start screen: the ring's title,
 * the vendor text, and the mobile tab selected with MobileFragment in place. It also checks the
 * options menu's Settings item. Finally, the license button must start the user agreement
 * activity, whose WebView loads a bundled HTML asset.
 */
package com.Belsanix.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsStartScreenMenuAndUserAgreement() throws Exception {
        SpeedTestMiniActivity activity = AppHost.launch();
        // The ring's title field is private and has no getter, so it is read by reflection through
        // AppHost.field.
        assertEquals("Start test", AppHost.field(activity.findViewById(R.id.circularprogressbar), "title"));
        assertEquals("Belsanix Speed Test", ((TextView) activity.findViewById(R.id.vendor_textview)).getText().toString());
        assertEquals(0xFFFFFFFF, ((Button) activity.findViewById(R.id.buttonMobile)).getCurrentTextColor());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.dataSwitchFragment) instanceof MobileFragment);

        // RoboMenu lets onCreateOptionsMenu inflate its items without an action bar.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());

        activity.findViewById(R.id.license_button).performClick();
        // The click only records the intent, so the agreement activity is built by hand from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, started).setup().get();
        WebView webView = (WebView) agreement.findViewById(R.id.user_agreement_webview);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(webView).getLastLoadedUrl());
        // The WebView shadow only records the URL, so opening the asset directly makes the test
        // fail if the file is missing.
        agreement.getAssets().open("user_agreement.html").close();
    }
}
