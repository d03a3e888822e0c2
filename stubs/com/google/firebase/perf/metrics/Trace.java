// Stand-in for Firebase Performance Monitoring's Trace (not served): stop() writes the trace's name, attributes
// and duration to the log instead of sending them.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long start;

    public Trace(String name) {
        this.name = name;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void start() {
        start = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.d("FirebasePerformance", "trace " + name + " " + attributes + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
