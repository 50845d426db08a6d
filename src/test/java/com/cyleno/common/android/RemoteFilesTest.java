/*
 * Checks files kept in step with a server: remote prefs parsed by type, one illegal line rejecting
 * a whole refresh, a remote text file kept locally until cleared, and refusal of content that
 * fails its pattern or gets a 404. Each RemotePrefsBase is built fresh with a fixed URL and
 * initialised before use; readiness comes asynchronously, so the tests poll with runUntil.
 */
package com.cyleno.common.android;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.cyleno.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Files kept in step with a server: remote prefs and remote text files, served by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFilesTest {

    /**
     * Every file here is fetched from this URL, which returns whatever the last serve call wrote
     * to remote_prefs.
     */
    private static final String URL = "https://remote-prefs.example/remote_prefs";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * The subclass supplies only the URL; init starts the fetch, so the prefs may not be ready
     * when it returns.
     */
    private RemotePrefsBase remotePrefs() {
        RemotePrefsBase prefs = new RemotePrefsBase() {
            @Override
            public String getRemotePrefsUrl() {
                return URL;
            }
        };
        prefs.init(application);
        return prefs;
    }

    @Test
    public void remotePrefsAreReadFromTheServerAndParsedByType() throws Exception {
        // Lines starting with # and blank lines are skipped; each line splits at its first =, keys
        // and values are trimmed, and a later # stays part of the value.
        TestHost.serve("remote_prefs", "# a comment=not a pref\n\n"
                + "name = value # kept\nformula=a=b=c\ncount=42\nbig=12345678901\nratio=0.5\n"
                + "on=1\ntrueIsNotOn=true\nlist=1, 2, 3\nset=x,y\nbad=x\n");
        RemotePrefsBase prefs = remotePrefs();
        runUntil(prefs::isReady);

        assertEquals("value # kept", prefs.getString("name", null));
        assertEquals("a=b=c", prefs.getString("formula", null));
        assertNull(prefs.getString("# a comment", null));
        assertEquals(42, prefs.getInt("count", 0));
        assertEquals(Integer.valueOf(42), prefs.getInteger("count", null));
        assertEquals(12345678901L, prefs.getLong("big", 0));
        assertEquals(0.5f, prefs.getFloat("ratio", 0), 0);
        assertTrue(prefs.getBoolean("on", false));
        // Booleans are true only for 1: the word true reads as false, and a missing key gives the
        // default.
        assertFalse(prefs.getBoolean("trueIsNotOn", true));
        assertTrue(prefs.getBoolean("missing", true));
        // Lists split on commas with the spaces trimmed; a value that is not a number falls back
        // to the default, as bad does.
        assertArrayEquals(new int[]{1, 2, 3}, prefs.getIntArray("list", new int[3]));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), prefs.getStringSet("set", null));
        assertEquals(7, prefs.getInt("bad", 7));
    }

    @Test
    public void anIllegalLineAbortsTheWholeRefresh() throws Exception {
        // A line without = is illegal: the whole refresh fails, so even good=1 before it is not
        // kept and the prefs do not become ready.
        TestHost.serve("remote_prefs", "good=1\nno separator here\n");
        RemotePrefsBase prefs = remotePrefs();
        runUntil(() -> TestHost.hasLogged("piq", "error refreshing prefs"));
        assertNull(prefs.getString("good", null));
        assertFalse(prefs.isReady());
    }

    @Test
    public void remoteTextFileIsDownloadedOnceThenServedFromItsLocalCopy() throws Exception {
        TestHost.serve("remote_prefs", "version 1");
        String folder = application.getFilesDir().getPath();
        // An expiry of 3600000 ms, one hour, keeps the first download valid, so the changed server
        // file is seen only after the local copy is cleared.
        RemoteTextFile file = new RemoteTextFile(application, "copy", 3600000, folder, URL, null);
        assertEquals("version 1", file.getContents());

        TestHost.serve("remote_prefs", "version 2");
        assertEquals("version 1", file.getContents());
        file.clearLocalCopy();
        assertEquals("version 2", file.getContents());
    }

    @Test
    public void remoteTextFileRefusesAFileThatFailsItsPatternOrItsServer() throws Exception {
        TestHost.serve("remote_prefs", "not instructions");
        String folder = application.getFilesDir().getPath();
        // Content must match the pattern, here the #/mi/ header; this text fails, so getContents
        // throws and no local file is left.
        RemoteTextFile checked = new RemoteTextFile(application, "checked", 0, folder, URL, Pattern.compile("#/mi/.*", Pattern.DOTALL));
        try {
            checked.getContents();
            fail("kept a file that fails its pattern");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("Invalid file magic"));
        }
        assertFalse(new File(folder, "checked").exists());

        try {
            // With only a URL given, a missing file surfaces as an IOException carrying the status
            // 404.
            new RemoteTextFile(application, "https://remote-prefs.example/missing").getContents();
            fail("read a file the server does not have");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("404"));
        }
    }
}
