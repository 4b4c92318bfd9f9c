// Stand-in for China Mobile's analytics SDK, which no registry serves: it logs what it is given, tag "MobileAgent".
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
    private static final String TAG = "MobileAgent";

    public static void onEvent(Context context, String eventId, String label) {
        // Only logs; China Mobile's agent reports events to its service.
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
