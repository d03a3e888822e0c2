/*
 * On API 30 and above, lets the activity draw behind the system bars, asks for light status bars
 * with dark icons unless night mode is on, and pads the given view by the bar insets so its
 * content stays clear of them.
 */
package com.synetro.gdzieonjest;

import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class EdgeToEdge {
    public static void setupWindowInsets(AppCompatActivity a, int viewId) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(a.getWindow(), false);
            WindowCompat.getInsetsController(a.getWindow(), a.getWindow().getDecorView())
                    .setAppearanceLightStatusBars(!((a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES));

            View view = a.findViewById(viewId);
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
                Insets insets = windowInsets
                        .getInsets(WindowInsetsCompat.Type.systemBars());
                // Only top and bottom come from the insets; left and right keep the view's own
                // padding.
                view.setPadding(v.getPaddingLeft(), insets.top,
                        v.getPaddingRight(), insets.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            });
        }
    }
}
