/*
 * Provides a device-wide id that is read once from a file at the root of external storage and
 * cached in a static field. If reading fails, a new 10-character alphanumeric id is made, returned
 * at once and written to that file on a background thread, so a later start can read the same
 * value when that write succeeded.
 */
package com.cyleno.common.android;

import android.os.Environment;

public class PiqUserId {
    private static String id = null;
    private static final String TAG = PiqUserId.class.getSimpleName();

    private static final String FILENAME = "piq_id";

    public static String getId() {
        if (id == null) {
            String sidInternal = null;
            try {
                sidInternal = FileUtil.readFileAsString(getPiqIdFilePath());
            } catch (Throwable t) {
                Log.e("Failed reading sid: ", t);
                sidInternal = createPiqId();
            }
            id = sidInternal;
            Log.d("Device id: " + id);
        }

        return id;
    }

    private static String createPiqId() {
        final String id = StringGenerator.newString(StringGenerator.AlphaBet.ALPHANUMERIC, 10);

        // The write runs off the caller's thread; a failure is only logged, and the new id stays
        // cached for this process either way.
        new Thread("write-sid") {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                String path = null;
                try {
                    path = getPiqIdFilePath();
                    FileUtil.writeToFile(path, id);
                } catch (Throwable e) {
                    Log.e("Can't write to path: " + path);
                }
            }
        }.start();

        return id;
    }

    private static String getPiqIdFilePath() {
        return FileUtil.appendPath(Environment.getExternalStorageDirectory().getAbsolutePath(), FILENAME);
    }
}
