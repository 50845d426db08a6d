/*
 * Tests how instruction text is parsed and fetched: the parser's errors for a missing header or
 * footer, unknown lines, undefined variables and classes that are not providers; new with no
 * arguments passing one empty argument; the cache's fresh, revalidated and stale answers; and
 * MediationInstructions replacing invalid cached text while storing the country from the server's
 * reply.
 */
package com.cyleno.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.cyleno.CyleNo;
import com.cyleno.Prefs;
import com.cyleno.TestHost;
import com.cyleno.common.android.CacheInfo;
import com.cyleno.common.android.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The instructions' text: the parser's errors, and the cache that the text comes through.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationInstructionsTest {

    /**
     * Minimal valid instructions: the #/mi/ header, one return of a provider and the #/end footer.
     */
    private static final String INSTRUCTIONS = "#/mi/\nreturn new TestBannerProvider(false)\n#/end\n";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Returns the syntax error for code, failing the test if the code parses.
     */
    private static MediationInstructionsSyntaxException parseError(String code) {
        try {
            new MediationInstructionsParser().parseInstructions(code);
        } catch (MediationInstructionsSyntaxException e) {
            return e;
        }
        fail("parsed: " + code);
        return null;
    }

    @Test
    public void parserRefusesWhatIsNotValidInstructions() {
        // A wrong first line and a wrong last line both count as the missing header or footer
        // error.
        assertTrue(parseError("hello\nreturn new TestBannerProvider()\n#/end").isErrorNoMagic());
        assertTrue(parseError("#/mi/\nreturn new TestBannerProvider()\nthe end").isErrorNoMagic());

        MediationInstructionsSyntaxException unknown = parseError("#/mi/\n\nprint 1\n#/end");
        assertEquals(3, unknown.getLineNumber());
        assertTrue(unknown.getMessage().contains("Unknown instruction: print 1"));

        // Variables are read with $ and must be defined earlier with let; the class after new must
        // be an ad provider.
        assertTrue(parseError("#/mi/\nreturn $a\n#/end").getMessage().contains("Variable a used, but not defined."));
        assertTrue(parseError("#/mi/\nreturn new java.util.ArrayList()\n#/end").getMessage()
                .contains("Not an ad provider: java.util.ArrayList"));
    }

    @Test
    public void newWithNoArgumentsPassesOneEmptyArgument() throws Exception {
        // TestBannerProvider fails unless its one argument is "false"; an empty one parses as false
        AdProvider provider = (AdProvider) new MediationInstructionsParser().parseInstructions(
                "#/mi/\nreturn new TestBannerProvider()\n#/end");
        // Loading reports the provider's simple class name to the listener during load itself, so
        // no waiting is needed.
        final List<String> events = new ArrayList<>();
        provider.setListener(new TestHost.RecordingListener(events));
        provider.load(application);
        assertEquals("TestBannerProvider", events.get(0));
    }

    @Test
    public void cacheServesFreshCopiesRevalidatesExpiredOnesAndFallsBackToStaleOnes() throws Exception {
        TestHost.serve("mi/cache-slot", INSTRUCTIONS);
        String url = "https://ads-server.example/mi?slotId=cache-slot";
        String folder = new File(application.getCacheDir(), "mi-test").getPath();
        // Only stored text matching the parser's VERIFIER pattern counts as usable content.
        MediationInstructionsCache cache = new MediationInstructionsCache(url, folder, 1024,
                content -> MediationInstructionsParser.VERIFIER.matcher(content).matches());
        // Rebuilds the path of the cache's info file, C plus the hex hash of the URL inside the
        // cache folder, so the test can force expiry.
        CacheInfo cacheInfo = new CacheInfo(FileUtil.appendPath(folder, "C" + Integer.toHexString(url.hashCode())));

        // The first call goes to the server and answers 200 with headers.
        MediationInstructionsCache.Response response = cache.get();
        assertEquals(200, response.getResponseCode());
        assertTrue(response.hasHeaders());

        // fresh: from the cache, without asking the server
        response = cache.get();
        // hasHeaders is false when the answer comes from disk.
        assertFalse(response.hasHeaders());
        assertEquals(INSTRUCTIONS, response.getContent());

        // expired: revalidated with its ETag
        expire(cacheInfo);
        response = cache.get();
        // Revalidation gets 304 and returns the stored content.
        assertEquals(304, response.getResponseCode());
        assertEquals(INSTRUCTIONS, response.getContent());

        // expired, and the server fails: the stale copy
        expire(cacheInfo);
        // Removing the served file makes the request fail.
        new File("target/test-ad-server/data/mi/cache-slot").delete();
        response = cache.get();
        assertEquals(INSTRUCTIONS, response.getContent());
        assertFalse(response.hasHeaders());
    }

    /**
     * Loads the info file, moves its expiry a second into the past and saves it, so the next get
     * treats the copy as expired.
     */
    private static void expire(CacheInfo cacheInfo) throws Exception {
        cacheInfo.load();
        cacheInfo.setExpirationTs(System.currentTimeMillis() - 1000);
        cacheInfo.save();
    }

    @Test
    public void invalidCachedContentIsDeletedAndFetchedAgainAndTheCountrySaved() throws Exception {
        TestHost.serve("mi/country-slot", INSTRUCTIONS);
        TestHost.playDevice(application);
        // The first fetch goes to the local server, whose reply also carries the country US that
        // ends up in Prefs.
        CyleNo.init(application, "account-1");
        MediationInstructions instructions = new MediationInstructions(application, "country-slot");
        assertEquals(INSTRUCTIONS, instructions.getMediationInstructions());
        assertEquals("US", Prefs.getInstance(application).getCountryCode());

        // Content files start with F in the instructions cache folder; overwriting one with
        // invalid text makes the next read fetch it again.
        File[] cached = new File(application.getCacheDir(), "piq/mediation_instructions").listFiles(
                (dir, name) -> name.startsWith("F"));
        FileUtil.writeToFile(cached[0].getPath(), "not instructions");
        // Clearing the country shows whether the refetch stores it again.
        Prefs.getInstance(application).setCountryCode(null);
        assertEquals(INSTRUCTIONS, instructions.getMediationInstructions());
        // the country comes with the server's answer alone
        assertEquals("US", Prefs.getInstance(application).getCountryCode());
    }
}
