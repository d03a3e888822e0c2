/*
 * Asserts nothing and serves as a runnable report. A wall-clock loop alternates short looper runs
 * with follow(), so each activity the app starts replaces current. The report then walks current's
 * view tree and the global map, naming vehicle markers by joining MarkersManager's keys with the
 * map activity's vehicle data.
 */
package com.synetro.gdzieonjest.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.models.VehicleData;
import com.synetro.gdzieonjest.cities.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a phone would, with Robolectric as the host: the replacement server runs, the Buslive
 * application is created, SplashActivity is launched and each activity the app starts is followed. On
 * CityActivity the city named by -Dcity (default Gdansk) is tapped. The main looper runs for -Dseconds
 * (default 20) while the map polls the server; then the screen's texts and what the map shows are printed
 * and a screenshot of the screen is saved to target/screen.png. -Dlog=true prints the app's log too. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws IOException {
        String city = System.getProperty("city", "Gdansk");
        // Both read JVM system properties. For example, -Dseconds=60 puts end 60000 ms away, and a
        // missing or non-numeric value falls back to 20.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
        // Sends android.util.Log output to stdout.
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        // Runs before SplashActivity is built, so the server is up and former statics are cleared
        // first.
        AppRun.server();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + current.getClass().getSimpleName());
        while (System.currentTimeMillis() < end) {
            // done never holds, so each pass just spends 200 ms of real time stepping the looper
            // and returns false.
            AppRun.runUntil(200, () -> false);
            // Null on most passes. Only a newly started activity replaces current.
            Activity next = AppRun.follow();
            if (next != null) {
                current = next;
                System.out.println("== " + current.getClass().getSimpleName());
                // Finds the city by the text getFineName gives. If no view shows that text,
                // nothing is tapped and the loop waits on.
                if (current instanceof CityActivity) tap(current.getWindow().getDecorView(), City.factory(city).getFineName(current));
            }
        }
        System.out.println("Screen of " + current.getClass().getSimpleName() + ":");
        texts(current.getWindow().getDecorView());
        // Null when no map became ready within the time, for example if the city screen was never
        // left.
        if (MyMap.map != null) {
            System.out.println("Map: camera " + MyMap.map.getCameraPosition().target + " zoom " + MyMap.map.getCameraPosition().zoom);
            for (Marker m : MyMap.map.getMarkers()) {
                // Markers absent from keys get a null key and are printed by their tag instead.
                Integer key = ActivityMap.instance.markersManager.keys.get(m);
                VehicleData v = key == null ? null : ActivityMap.instance.data.vehicles.get(key);
                System.out.println("  marker " + (v != null ? "vehicle " + v.name + " key " + key : "tag " + m.getTag()) + " at " + m.getPosition());
            }
            for (Circle c : MyMap.map.getCircles())
                System.out.println("  circle " + c.getCenter() + " radius " + c.getRadius() + " m");
            System.out.println("  polylines: " + MyMap.map.getPolylines().size());
        }
        View root = current.getWindow().getDecorView();
        // Uses the decor view's laid-out size. NATIVE graphics mode makes draw() produce real
        // pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static boolean tap(View v, String text) {
        // Depth-first search. The first TextView whose text matches exactly is clicked, and that
        // click's result ends the search.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void texts(View v) {
        // Skips an invisible or gone view together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
