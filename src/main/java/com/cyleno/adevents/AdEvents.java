package com.cyleno.adevents;

import android.content.Context;

import com.cyleno.common.android.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for reporting ad events; clicks, impressions etc.
 * It does it by creating {@link AdEvent}s and queueing them for sending
 * to the server at a later time.
 * 
 */

public class AdEvents {
    private static final String TAG = AdEvents.class.getSimpleName();

    private static AdEvents instance;
    private static Context context;

    /**
     * Only grows; once disabled, a slot stays ignored for the life of the process.
     */
    private Set<String> disabledSlotAdSourceIds = new HashSet<>();

    private final AdEventsQueue queue;

    /**
     * Needs init to have run first, because the queue is built with the static context.
     */
    private AdEvents() {
        // hide constructor
        queue = AdEventsQueue.getInstance(context);
    }

    /**
     * @param pContext context
     */
    public static void init(Context pContext) {
        // Only the first call stores the context and starts the alarm; later calls, such as the
        // one from the alarm receiver, do nothing.
        if (context == null) {
            context = pContext.getApplicationContext();
            AdSendingAlarmManager.startRepeatingAlarm(pContext);
        }
    }

    public static AdEvents getInstance() {
        if (instance == null) {
            instance = new AdEvents();
        }

        return instance;
    }

    /**
     * Events for disabled slots are dropped before any timestamp is taken.
     */
    public void track(AdEventType type, String slotAdSourceId) {
        if (disabledSlotAdSourceIds.contains(slotAdSourceId)) {
            Log.d("Ignoring event for slotAdSourceId: " + slotAdSourceId);
            return;
        }

        AdEvent adEvent = new AdEvent(System.currentTimeMillis(), slotAdSourceId, type);
        queue.put(adEvent);
    }

    public void disableCollection(String[] slotAdSourceIds) {
        for (String slotAdSourceId : slotAdSourceIds) {
            // Null and empty ids are skipped, so they can never be disabled.
            if (slotAdSourceId != null && !slotAdSourceId.isEmpty()) {
                disabledSlotAdSourceIds.add(slotAdSourceId);
            }
        }
    }

    public void flush() {
        queue.postToServer();
    }
}
