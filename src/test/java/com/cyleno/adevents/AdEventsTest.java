/*
 * Exercises the ad-event pipeline: tracking per slot id, dropping disabled ids, aggregating rows
 * per UTC day and slot, cleaning up the local store by id and by age, and uploads that keep events
 * when posting fails and drop them once posted. The first test drives AdEvents through CyleNo.init
 * and reads back what the local server logged. The other two test AdEvent, AdEventsSerializer and
 * DbAdapter directly.
 */
package com.cyleno.adevents;

import static com.cyleno.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.cyleno.CyleNo;
import com.cyleno.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {

    /**
     * Writing this key redirects uploads without serving a remote prefs file.
     */
    private static final String BASE_SERVER_PREF = "REMOTE_mediation_instuctions_base_server";

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void eventsAreStoredAggregatedAndPostedKeptOnFailureAndDeletedOncePosted() throws Exception {
        TestHost.serve("mi/none", "");
        TestHost.playDevice(application);
        // the events server is unreachable at first
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString(BASE_SERVER_PREF, "https://localhost:1").commit();
        CyleNo.init(application, "account-1");

        AdEvents adEvents = AdEvents.getInstance();
        // Events for disabled-id and for an empty id are dropped; the upload below checks that
        // disabled-id never appears.
        adEvents.disableCollection(new String[]{"disabled-id", ""});
        // One event of each type plus the extra REQUEST gives the row 2,1,1,1: two requests and
        // one of each other counter.
        for (AdEventType type : AdEventType.values()) {
            adEvents.track(type, "events-id");
        }
        adEvents.track(AdEventType.REQUEST, "events-id");
        adEvents.track(AdEventType.REQUEST, "disabled-id");

        adEvents.flush();
        runUntil(() -> TestHost.hasLogged("piq", "Cannot post message to https://localhost:1/events/upload"));

        PreferenceManager.getDefaultSharedPreferences(application).edit().putString(BASE_SERVER_PREF, "https://localhost").commit();
        adEvents.flush();
        runUntil(() -> TestHost.uploadedEvents().contains("events-id"));
        // Each upload begins with a header line of account id, package name and version; the rows
        // after it are day, slot id, then request, fill, impression and click counts.
        assertTrue(TestHost.uploadedEvents().startsWith("aid=account-1 pid=org.robolectric.default pv=0\n"));
        assertTrue(TestHost.uploadedEvents().contains(",events-id,2,1,1,1\n"));
        assertFalse(TestHost.uploadedEvents().contains("disabled-id"));

        // the posted batch is gone: the next upload has only what came since
        adEvents.track(AdEventType.CLICK, "events-id");
        adEvents.flush();
        // Splitting on the header prefix gives an empty leading piece plus one piece per upload,
        // so 3 means two uploads were logged.
        runUntil(() -> TestHost.uploadedEvents().split("aid=").length == 3);
        assertTrue(TestHost.uploadedEvents().endsWith(",events-id,0,0,0,1\n"));
    }

    @Test
    public void eventsSerializeByUtcDayAndAggregatePerDayAndSlot() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Parsing in UTC puts the two instants on either side of a UTC midnight whatever the
        // machine's own zone is.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long lateOnTheFirst = format.parse("2024-01-01 23:30").getTime();
        long onTheSecond = format.parse("2024-01-02 00:30").getTime();

        AdEvent click = new AdEvent(lateOnTheFirst, "slot-1", AdEventType.CLICK);
        // An event serializes to its UTC day, slot id and type name, dropping the time of day, and
        // deserializes back to an equal event.
        assertEquals("2024-01-01,slot-1,CLICK", click.serialize());
        assertEquals(click, AdEvent.deserialize(click.serialize()));

        // Rows group by day and slot: slot-1 on the first day counts a request, a fill and a
        // click, while the impression an hour later falls on the second day as a row of its own.
        String aggregated = AdEventsSerializer.serialize(Arrays.asList(
                new AdEvent(lateOnTheFirst, "slot-1", AdEventType.REQUEST),
                new AdEvent(lateOnTheFirst, "slot-1", AdEventType.FILL),
                click,
                new AdEvent(lateOnTheFirst, "slot-2", AdEventType.REQUEST),
                new AdEvent(onTheSecond, "slot-1", AdEventType.IMPRESSION)));
        // Row order is not fixed, so the rows are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("2024-01-01,slot-1,1,1,0,1", "2024-01-01,slot-2,1,0,0,0", "2024-01-02,slot-1,0,0,1,0")),
                new HashSet<>(Arrays.asList(aggregated.split("\n"))));
        // An empty event list serializes to null, not to an empty string.
        assertNull(AdEventsSerializer.serialize(Collections.<AdEvent>emptyList()));
    }

    @Test
    public void storedEventsAreCleanedUpToAnIdAndByAge() {
        DbAdapter db = new DbAdapter(application, "test-events");
        long now = System.currentTimeMillis();
        db.add(new AdEvent(now, "slot-1", AdEventType.REQUEST).serialize());
        db.add(new AdEvent(now, "slot-2", AdEventType.REQUEST).serialize());
        // add returns the new event's id, so the third event gets 3.
        assertEquals(3, db.add(new AdEvent(now, "slot-3", AdEventType.REQUEST).serialize()));

        // The first element is the id of the last stored event, the second the aggregated rows;
        // cleaning up to id 2 removes slot-1 and slot-2 and still reports 3.
        String[] data = db.generateDataString();
        assertEquals("3", data[0]);
        db.cleanupEvents("2");
        data = db.generateDataString();
        assertEquals("3", data[0]);
        assertTrue(data[1].contains(",slot-3,1,0,0,0") && !data[1].contains("slot-1") && !data[1].contains("slot-2"));

        // A cutoff a minute back keeps the event stamped now; a cutoff at the current time removes
        // it, leaving nothing to report, hence null.
        db.cleanupEvents(now - 60000);
        assertEquals("3", db.generateDataString()[0]);
        db.cleanupEvents(System.currentTimeMillis());
        assertNull(db.generateDataString());
    }
}
