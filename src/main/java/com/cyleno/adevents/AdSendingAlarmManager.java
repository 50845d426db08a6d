/*
 * Schedules an inexact repeating broadcast that flushes queued ad events, and stops it once the
 * app has gone unlaunched for a set time. startRepeatingAlarm records the launch time in Prefs,
 * registers AlarmReceiver at runtime for an action built from the package name, and arms the
 * alarm. Each broadcast checks the launch time, may cancel the alarm, then asks AdEvents to flush.
 */
package com.cyleno.adevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;

import com.cyleno.Prefs;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.Log;

public class AdSendingAlarmManager {
    private static final String TAG = AdSendingAlarmManager.class.getSimpleName();

    private static final String ALARM_INTENT_BASE_NAME = ".ALARM_PIQ_EVENTS";

    /**
     * Hourly in normal builds with the first run 15 minutes after start; both become one minute
     * under the frequent-alarm debug setting.
     */
    private static final long ALARM_INTERVAL_MS = DebugSettings.isAdEventsFrequentAlarm() ? DateUtils.MINUTE_IN_MILLIS : DateUtils.HOUR_IN_MILLIS;
    private static final long ALARM_FIRST_DELAY = DebugSettings.isAdEventsFrequentAlarm() ? DateUtils.MINUTE_IN_MILLIS : 15 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * 150 seconds in debug; otherwise five days after the last launch.
     */
    private static final long ALARM_MAX_DURATION = DebugSettings.isAdEventsFrequentAlarm() ? 30 * DateUtils.SECOND_IN_MILLIS * 5 : 5 * DateUtils.DAY_IN_MILLIS;


    static void startRepeatingAlarm(Context context) {
        setAppLaunchTime(context);

        String alarmIntentName = AndroidUtil.getApplicationPackageName(context) + ALARM_INTENT_BASE_NAME;
        // The receiver is registered on the given context at runtime, so broadcasts reach it only
        // while that registration lives.
        context.registerReceiver(new AlarmReceiver(), new IntentFilter(alarmIntentName));
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(alarmIntentName);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // RTC uses wall-clock time and does not wake the device, so a due alarm is delivered when
        // the device next wakes.
        long firstAlarmTimeMs = System.currentTimeMillis() + ALARM_FIRST_DELAY;
        alarmMgr.setInexactRepeating(AlarmManager.RTC, firstAlarmTimeMs, ALARM_INTERVAL_MS, alarmIntent);
        Log.d("Setting up repeating alarm " + alarmIntentName + " starting: " + firstAlarmTimeMs + " and every: " + ALARM_INTERVAL_MS);
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Got intent: " + intent + " flushing events to server.");
            maybeCancelAlarm(context, intent);

            // init must come before getInstance because the AdEvents constructor reads the context
            // init stores; if that context is unset, init also restarts the alarm and records a
            // new launch time.
            AdEvents.init(context);
            AdEvents.getInstance().flush();
        }

        private void maybeCancelAlarm(Context context, Intent intent) {
            long appLaunchTime = Prefs.getInstance(context).getLastAppLaunchTime();
            if ((appLaunchTime + ALARM_MAX_DURATION) < System.currentTimeMillis()) {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Builds a PendingIntent matching the scheduled one (same action, request code 0),
                // which is what cancel matches on.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(alarmIntent);
                Log.d("Stopping alarm, too long time passed since last app activation.");
            }
        }
    }

    private static void setAppLaunchTime(Context context) {
        Prefs.getInstance(context).setLastAppLaunchTime(System.currentTimeMillis());
        Prefs.getInstance(context).save();
    }
}
