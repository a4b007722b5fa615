// Stand-in for Google Analytics' (v2) Tracker: an analytics service is not rebuilt, so an event is
// only written to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d("Tracker", "event " + category + "/" + action + "/" + label + "/" + value);
    }
}
