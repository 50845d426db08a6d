/*
 * Works out whether the screen is tablet-sized and the minimum banner height in pixels. This is
 * done once per process from the first Context given, and both values are cached in static fields.
 * The two public getters read these fields after triggering the lazy initialization.
 */
package com.cyleno.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Useful methods that need the screen dimensions.
 */
public class DeviceDimensions {

    private static boolean isTablet;
    private static int minBannerHeightPixels;
    private static boolean isInitializedDeviceParameters = false;

    public static boolean isTablet(Context context) {
        initDeviceParameters(context);
        return isTablet;
    }

    public static int getMinBannerHeight(Context context) {
        initDeviceParameters(context);
        return minBannerHeightPixels;
    }

    private static void initDeviceParameters(Context context) {
        if (!isInitializedDeviceParameters) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int smallestWidthPixel;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                // Uses the shorter side, so the result does not depend on orientation.
                smallestWidthPixel = Math.min(size.x, size.y);
            } else {
                smallestWidthPixel = Math.min(display.getWidth(), display.getHeight());
            }

            int minTabletSizePixel = (int) convertDpToPixels(context, 600);
            // A screen counts as a tablet when its shorter side is at least 600 dp, which is 1200
            // px at density 2.0.
            isTablet = smallestWidthPixel >= minTabletSizePixel;
            // Banner height is 90 dp on tablets and 50 dp otherwise, for example 100 px on a phone
            // at density 2.0.
            minBannerHeightPixels = (int) convertDpToPixels(context, isTablet ? 90 : 50);

            isInitializedDeviceParameters = true;
        }
    }

    private static float convertDpToPixels(Context context, float dp) {
        Resources r = context.getResources();
        float px = dp * r.getDisplayMetrics().density;
        return px;
    }
}
