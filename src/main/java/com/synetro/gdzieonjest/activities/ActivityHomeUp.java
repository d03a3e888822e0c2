/*
 * Base activity for screens that show an up arrow: onCreate turns the arrow on, and
 * onOptionsItemSelected sends a tap on it through the back-press dispatcher.
 */
package com.synetro.gdzieonjest.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the secondary screens: the action bar shows the home-as-up arrow, which goes back.
 */
public class ActivityHomeUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // There is no action bar when the theme provides none, and in that case the arrow is
        // skipped.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing through the dispatcher lets any registered back callbacks run before the
            // default back handling.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
