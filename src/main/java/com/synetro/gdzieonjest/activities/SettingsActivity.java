/*
 * Shows the settings layout under ActivityHomeUp and applies edge-to-edge window insets to its
 * root view.
 */
package com.synetro.gdzieonjest.activities;

import android.os.Bundle;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.R;

public class SettingsActivity extends ActivityHomeUp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        EdgeToEdge.setupWindowInsets(this, R.id.settings_root_view);
    }
}
