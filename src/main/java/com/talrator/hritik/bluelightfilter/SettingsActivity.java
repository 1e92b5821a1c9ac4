/*
 * Hosts SettingsFragment under an action bar titled Settings, whose Up button acts as back.
 */
package com.talrator.hritik.bluelightfilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved theme must be set before super.onCreate for it to style this activity.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ThemeHelper.logEvent("SettingsTouched");

        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Uses the platform fragment manager because SettingsFragment is an
        // android.preference.PreferenceFragment, not a support fragment. The fragment fills the
        // root content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
