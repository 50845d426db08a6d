package com.cyleno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.cyleno.common.android.FileUtil;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

import adserver.AdServer;

/**
 * The host's part in the tests: the device (its ANDROID_ID and network), the servers (the
 * stand-in ad server on this machine, where stubs/hosts points the library's server names), and
 * the main looper.
 */
public class TestHost {

    /**
     * The device hash asserted in CyleNoTest is computed from this value; changing it changes that
     * expectation.
     */
    public static final String ANDROID_ID = "9774d56d682e549c";
    /**
     * The path is relative to the working directory. MediationInstructionsTest deletes files under
     * target/test-ad-server/data directly.
     */
    private static final File SERVER_FOLDER = new File("target/test-ad-server");

    /**
     * This is shared by every test class in the JVM. It is set only after the server has started
     * and its socket factory is installed.
     */
    private static AdServer adServer;

    public static void playDevice(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the library's requests are not held back for lack of a
        // connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Serves a file of the stand-in ad server's data folder: "mi/SLOT" or "remote_prefs". The
     * server starts on port 443 at the first call of this JVM, which then trusts its certificate.
     */
    public static synchronized void serve(String name, String content) throws Exception {
        // Under the class lock, so the server starts at most once per JVM even if tests call this
        // concurrently.
        if (adServer == null) {
            // what an earlier test class served is gone
            FileUtil.deleteDirectory(SERVER_FOLDER);
            AdServer server = new AdServer(new File(SERVER_FOLDER, "data"), SERVER_FOLDER);
            server.start(443);
            // This replaces the default for every HttpsURLConnection opened later in the JVM, not
            // just the library's.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
            adServer = server;
        }
        // The name may hold a folder, as "mi/SLOT" does, so parent folders are made first.
        // Files.write replaces earlier content, so serving a name again changes what later
        // requests get.
        File file = new File(SERVER_FOLDER, "data/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The events that the stand-in ad server took, as it logged them.
     */
    public static String uploadedEvents() {
        // serve must have been called first; before that adServer is null.
        File log = adServer.getEventsLog();
        try {
            // With no log file yet, nothing was uploaded, which reads as the empty string.
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean hasLogged(String tag, String text) {
        // Matches a substring of any message under the tag, so a shorter text can match more
        // lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A layout of src/test/res, as aapt compiled it into target/test-layouts.apk.
     */
    public static XmlResourceParser compiledLayout(String name) throws Exception {
        byte[] layout;
        try (ZipFile apk = new ZipFile("target/test-layouts.apk")) {
            // The entry is res/layout/NAME.xml; a name missing from the apk fails here.
            layout = apk.getInputStream(apk.getEntry("res/layout/" + name + ".xml")).readAllBytes();
        }
        // XmlBlock is not public API, so it is reached by reflection. The parser it makes reads
        // the binary form that aapt wrote.
        Object xmlBlock = Class.forName("android.content.res.XmlBlock").getConstructor(byte[].class).newInstance(layout);
        return (XmlResourceParser) xmlBlock.getClass().getMethod("newParser").invoke(xmlBlock);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline: 10000 ms is the ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs what was posted to the main looper; the sleep gives background threads
            // time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Records what a provider reports: the loaded provider's name, "failed ERROR", "clicked" and
     * "dismissed".
     */
    public static class RecordingListener implements AdListener {
        final List<String> events;

        public RecordingListener(List<String> events) {
            this.events = events;
        }

        @Override
        public void onLoaded(String loadedProviderName) {
            events.add(loadedProviderName);
        }

        @Override
        public void onFailedToLoad(AdError error) {
            events.add("failed " + error);
        }

        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onDismissed() {
            events.add("dismissed");
        }
    }
}
