/*
 * Loads the native "APMDump" library once and forwards stack-dump settings and queries to it. Each
 * setter and getThreadStacks checks the static initialized flag, so calls made before init
 * succeeds do nothing or return an empty string.
 */
package com.landaren.astrolabe.dumper;

import android.os.Build;

public class Unwind {
    private static boolean initialized;

    public static synchronized void init() {
        try {
            // Only devices above API 23 load the library; on API 23 or older, initialized stays
            // false permanently.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (initialized) {
                    return;
                }
                System.loadLibrary("APMDump");
                initialized = true;
            }
        } catch (Throwable t) {
            // A failed load is only printed, leaving initialized false.
            t.printStackTrace();
        }
    }

    public static void setNumIgnoreFrames(int numIgnoreFrames) {
        if (initialized) {
            unwindSetNumIgnoreFrames(numIgnoreFrames);
        }
    }

    public static void setArm64FpEnable(boolean enable) {
        if (initialized) {
            unwindSetArm64FpEnable(enable);
        }
    }

    public static String getThreadStacks(int tid, boolean allThreads) {
        return get(tid, allThreads);
    }

    private static String get(int tid, boolean allThreads) {
        if (!initialized) {
            return "";
        }
        // The native blackList argument is always passed as null here.
        return unwindGet(tid, allThreads, null);
    }

    private static native String unwindGet(int tid, boolean allThreads, String blackList);

    private static native void unwindSetNumIgnoreFrames(int numIgnoreFrames);

    private static native void unwindSetArm64FpEnable(boolean arm64FpEnable);
}
