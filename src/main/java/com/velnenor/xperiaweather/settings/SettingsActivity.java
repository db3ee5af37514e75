/*
 * Shows the settings screen: it sets a light navigation bar, inflates the layout, puts
 * SettingsActivityFragment into the container on first start, and adds an up button that acts as
 * back.
 */
package com.velnenor.xperiaweather.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setLightNavigationBar(this, getWindow());

        setContentView(R.layout.activity_settings);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.settings_fragment_layout, new SettingsActivityFragment())
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_list_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(getString(R.string.accessibility_back_button));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as back, so from a fragment on the back stack it returns to the list
        // instead of closing the screen.
        super.onBackPressed();
        return true;
    }
}
