package com.cyleno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.cyleno.adevents.AdEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/**
 * The device that runs ExampleActivity, played by Robolectric: it has an ANDROID_ID and a
 * connected network, launches the activity, runs the main looper until the ads answer, then
 * flushes the ad events to the server and waits for the stand-in server to log them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Set before the activity starts, so code that reads ANDROID_ID finds a value.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ServerMessage.isOnline needs an active, connected network, and this Wi-Fi network is
        // one.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // One 20 s budget covers both waits below. Reaching it ends the test without failing,
        // since nothing here asserts.
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.adsAnswered < 2 && System.currentTimeMillis() < deadline) {
            // Robolectric runs main-looper tasks only when idled, so callbacks posted there are
            // delivered here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs whatever was posted after the loop's last pass.
        shadowOf(Looper.getMainLooper()).idle();

        AdEvents.getInstance().flush();
        // The wait ends once the file named by the example.eventsLog property holds the account id
        // passed to CyleNo.init.
        File eventsLog = new File(System.getProperty("example.eventsLog"));
        while (!(eventsLog.exists() && new String(Files.readAllBytes(eventsLog.toPath())).contains("example-account"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }
}
