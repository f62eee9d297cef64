// Stand-in for the Umeng analytics SDK's event calls (see UMConfigure): events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String id) {
        Log.d(TAG, "onProfileSignIn " + id);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }

    /**
     * The SDK saves unsent statistics here before the process is killed; this stub only logs.
     */
    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess");
    }
}
