/*
 * Gives tests one shared harness over static app state: server() must run before an activity is
 * built, runUntil() advances the paused main looper while real threads deliver server replies,
 * follow() turns the app's started intents into live activities, and markers() and map() read
 * whatever MyMap.map shows now. Because map, activity and flags are statics, a test relies on
 * openMap or server to clear what a former test left.
 */
package com.synetro.gdzieonjest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.activities.ActivityMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import transitserver.TransitServer;

/**
 * The host's part of a run, for tests and the launcher: the replacement server, the main looper with real
 * time passing (so replies from the server arrive), and the activities the app starts.
 */
public final class AppRun {
    private AppRun() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the replacement server once and loads the remote defaults. The requests of a former test still
     * on their way land first and the polls they schedule are dropped, so that none reaches this test's map;
     * then that map is forgotten.
     */
    public static void server() {
        TransitServer.start();
        // The cast holds because AsyncTask's pool is a ThreadPoolExecutor. Its active count and
        // queue tell when a former test's requests have finished.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The result is ignored, so a request still running after 5 s does not fail the call.
        runUntil(5000, () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // Both are cleared last, so the MyMap.map != null wait in openMap sees only the new map
        // and never a stale one.
        ActivityMap.instance = null;
        MyMap.map = null;
    }

    /** Runs the main looper, 100 ms of its clock for each 25 ms of real time, until done holds or ms pass. */
    public static boolean runUntil(long ms, BooleanSupplier done) {
        // Returns false on timeout rather than throwing. For example, ms 200 gives roughly eight
        // passes of 100 ms looper time, each with a 25 ms sleep for background threads.
        long end = System.currentTimeMillis() + ms;
        // done is checked before the deadline, so a condition that already holds returns true even
        // when ms is 0.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** The activity the app started last, created and resumed as the system would, or null. */
    public static Activity follow() {
        // getNextStartedActivity consumes the intent, so a second call without a new start returns
        // null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, postCreate, resume and visible, so the view tree is
            // attached and laid out.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the map for a saved city, as a later start does, and waits until the map is ready. */
    public static ActivityMap openMap(String city) {
        server();
        // commit() writes synchronously, before the activity is built, so ActivityMap reads this
        // city when it starts.
        app().getSharedPreferences("prefs", 0).edit().putString("City", city).commit();
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class).setup().get();
        runUntil(10000, () -> MyMap.map != null);
        return map;
    }

    /** The markers of one kind (MarkersManager's tags) that the map shows now. */
    public static List<Marker> markers(int tag) {
        List<Marker> out = new ArrayList<>();
        // The tag is compared by value, and markers with a null or non-Integer tag are left out.
        for (Marker m : MyMap.map.getMarkers()) if (Integer.valueOf(tag).equals(m.getTag())) out.add(m);
        return out;
    }

    public static GoogleMap map() {
        return MyMap.map;
    }
}
