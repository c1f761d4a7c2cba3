package com.Belsanix.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import speedtestserver.SpeedTestServer;

/**
 * The host's part, for the README's start command (plain mvn test leaves it out): starts the speed
 * test server stand-in, launches the app as the launcher does, gives it one location fix, presses
 * Start test and prints what the screen shows once the chain has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        SpeedTestServer server = new SpeedTestServer(80);
        try {
            Activity activity = launch();
            fix(activity, 13.7563, 100.5018);
            activity.findViewById(R.id.buttonTest).performClick();
            waitForChain(activity);
            for (int id : new int[] {R.id.textViewLatency, R.id.textViewDownload, R.id.textViewUpload}) {
                System.out.println(((TextView) activity.findViewById(id)).getText().toString().trim().replace('\n', ' '));
            }
            Object ring = activity.findViewById(R.id.circularprogressbar);
            System.out.println("Ring: " + field(ring, "title") + " / " + field(ring, "subTitle"));
        } finally {
            server.stop();
        }
    }

    static SpeedTestMiniActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SpeedTestMiniActivity.class, intent).setup().get();
    }

    static void fix(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the controls that a run disables are enabled again.
     */
    static void waitForChain(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!(activity.findViewById(R.id.circularprogressbar).isEnabled()
                && activity.findViewById(R.id.buttonMobile).isEnabled()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
