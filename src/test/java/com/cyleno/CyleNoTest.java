/*
 * Checks that init records the account id, derives a device hash from the ANDROID_ID that TestHost
 * sets, and picks up a remote pref that moves the events endpoint to the local test server.
 */
package com.cyleno;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyleno.common.android.RemotePrefsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CyleNoTest {

    @Test
    public void initHashesTheDeviceIdAndReadsRemotePrefsThatOverrideTheServer() throws Exception {
        // The remote prefs hold a comment line and one base-server pref; the endpoint asserted
        // below is that base with /events/upload appended.
        TestHost.serve("remote_prefs", "# the mediation server moved\nmediation_instuctions_base_server=https://localhost\n");
        Application application = RuntimeEnvironment.getApplication();
        TestHost.playDevice(application);

        CyleNo.init(application, "account-1");

        // upper-case base64 of the md5 of ANDROID_ID, without "="
        assertEquals("Z5XCU/OD+AG2/XSFPVQ5ZQ", CyleNo.getDeviceHash());
        assertEquals("account-1", CyleNo.getAccountId());
        // Remote prefs arrive asynchronously, so the endpoint is read only once they are ready.
        runUntil(() -> RemotePrefsFactory.get().isReady());
        assertEquals("https://localhost/events/upload", Configuration.getInstance().getEventsEndpoint(application));
    }
}
