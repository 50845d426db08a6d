package com.cyleno.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

/**
 * Static helpers over a Context or the current thread.
 */
public class AndroidUtil {

    /**
     * Null when the setting has no value.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getApplicationVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Can't read version code: ", e);
            return 0;
        }
    }

    /**
     * The index whose running sum of ratios first exceeds the roll: with {70, 30}, rolls 0..69
     * give 0 and 70..99 give 1. A roll past the sum of all ratios gives the last index.
     */
    public static int getBucketNumber(Context context, int roll, int[] ratios) {
        // Empty ratios give -1. A negative roll gives 0 when the first ratio is positive.
        int sum = 0;
        for (int i = 0; i < ratios.length; i++) {
            sum += ratios[i];
            if (roll < sum) {
                return i;
            }
        }
        return ratios.length - 1;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Activity.isDestroyed exists from API level 17 on.
     */
    public static boolean isActivityFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isMainThread() {
        // A thread without a looper gets false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
