/*
 * Lowers the calling thread to Android's background scheduling priority.
 */
package com.cyleno.common.android;

import android.os.Process;

public class ThreadUtil {

    public static void setBackgroudPriorityToCurrentThread() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

}
