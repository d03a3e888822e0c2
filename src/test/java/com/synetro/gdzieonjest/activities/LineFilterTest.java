/*
 * Checks ActivitySelectLines end to end: the line numbers it lists, the text and tram filters,
 * picking lines by tapping rows, saving them as a ";"-joined preference, and the map then showing
 * only those lines. A tap on a line badge on the map drops that line. The Pila test checks that a
 * city first lists its default lines and, after the server's reply is stored, lists the reply's
 * lines instead.
 */
package com.synetro.gdzieonjest.activities;

import static com.synetro.gdzieonjest.AppRun.app;
import static com.synetro.gdzieonjest.AppRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.cities.cityIcons;
import com.synetro.gdzieonjest.settings.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LineFilterTest {

    @Before
    public void forgetFormerMap() {
        // Statics outlive each test in the same JVM. Resetting them keeps a former map's icon
        // visibility and last zoom from affecting this one.
        cityIcons.visible = false;
        ActivityMap.lastZoom = 0;
    }

    static boolean tap(View v, String text) {
        // Unlike AppLauncher's tap, views not shown on screen are skipped, so a hidden view with
        // the same text is not clicked.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Only rows the RecyclerView has laid out can be found, which is why each tap follows a short
     * runUntil.
     */
    private static boolean tapItem(ActivitySelectLines s, String line) {
        RecyclerView rv = s.findViewById(R.id.rvNumbers);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (line.contentEquals(rv.getChildAt(i).<TextView>findViewById(R.id.tv_line).getText())) return rv.getChildAt(i).performClick();
        return false;
    }

    private static List<String> shown(ActivitySelectLines s) {
        // "-" entries are dropped, leaving only line numbers.
        return s.filteredData.stream().map(i -> i.line).filter(l -> !l.equals("-")).collect(Collectors.toList());
    }

    private static Set<String> lines(ActivityMap m) {
        // Gives the names of the lines whose vehicles have markers now.
        return m.markersManager.markers.keySet().stream().map(k -> m.data.vehicles.get(k).name).collect(Collectors.toSet());
    }

    @Test
    public void chosenLinesAloneAreAskedForAndABadgeTapDropsOne() {
        ActivityMap m = AppRun.openMap("Gdansk");
        // More than two lines means the map is showing the unfiltered feed.
        assertTrue(runUntil(15000, () -> lines(m).size() > 2));
        m.findViewById(R.id.LinesNavBox).performClick();
        ActivitySelectLines s = (ActivitySelectLines) AppRun.follow();
        View screen = s.getWindow().getDecorView();
        runUntil(300, () -> false);
        // Numeric lines come in ascending order, with N1 last.
        assertEquals(List.of("2", "8", "106", "130", "N1"), shown(s));
        s.<EditText>findViewById(R.id.line_input).setText("10");
        // Of 2, 8, 106, 130 and N1, only 106 contains "10".
        assertEquals(List.of("106"), shown(s));
        runUntil(300, () -> false);
        assertTrue(tapItem(s, "106"));
        s.<EditText>findViewById(R.id.line_input).setText("");
        // With the text cleared, the tram filter alone leaves 2 and 8. The 106 picked earlier
        // stays picked while hidden.
        s.findViewById(R.id.filter_tram).performClick();
        assertEquals(List.of("2", "8"), shown(s));
        runUntil(300, () -> false);
        assertTrue(tapItem(s, "2"));
        assertTrue(tap(screen, s.getString(R.string.lines_done)));
        assertTrue(s.isFinishing());
        // Stored in list order, not tap order: 106 was tapped before 2, yet the value is "2;106".
        assertEquals("2;106", app().getSharedPreferences("prefs", 0).getString(PrefKeys.get("selectedLines"), ""));

        // A bare Instrumentation drives pause and resume directly, so the map rereads the
        // selection as after returning from another screen.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(m);
        host.callActivityOnResume(m);
        assertTrue(runUntil(15000, () -> lines(m).equals(Set.of("2", "106"))));
        View strip = m.findViewById(R.id.TVselectedLines);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The strip shows one badge per chosen line, and tapping the "2" badge drops that line.
        assertTrue(tap(strip, "2"));
        assertTrue(runUntil(15000, () -> lines(m).equals(Set.of("106"))));
    }

    @Test
    public void oldParserCityListsItsDefaultLinesThenTheGetLinesReply() {
        // The city is set before ActivitySelectLines is built without any map, so it can only list
        // Pila's default lines.
        Buslive.city = City.factory("Pila");
        List<String> defaults = shown(Robolectric.buildActivity(ActivitySelectLines.class).setup().get());
        assertEquals(List.of("1", "2", "3"), defaults.subList(0, 3));
        assertTrue(defaults.containsAll(List.of("43B", "Z6", "N8")));

        ActivityMap m = AppRun.openMap("Pila");
        // Waits until the server's line list has been stored under the allLines key.
        assertTrue(runUntil(10000, () -> app().getSharedPreferences("prefs", 0).contains(PrefKeys.get("allLines"))));
        m.findViewById(R.id.LinesNavBox).performClick();
        // After that reply the list is exactly the reply's lines and no longer the defaults.
        assertEquals(List.of("1", "5", "12", "N1"), shown((ActivitySelectLines) AppRun.follow()));
    }
}
