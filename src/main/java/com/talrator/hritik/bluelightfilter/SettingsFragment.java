/*
 * Shows the theme, maximum intensity and maximum dimness preferences with their current values as
 * summaries. While the fragment is resumed, it listens for changes, refreshes the matching summary
 * and pushes capped limits straight into BlueLightFilterService's static filterMax and
 * brightnessMax fields. Registering in onResume and unregistering in onPause keep the listener
 * active only while the screen is in the foreground.
 */
package com.talrator.hritik.bluelightfilter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {


    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Set the current summaries for each preference

        // Set theme summary
        String summary = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme", "Default");
        // These startup summaries show the stored strings as they are, uncapped, unlike the
        // summaries set by the listener below.
        findPreference("theme").setSummary(summary);

        // Set max intensity summary
        summary = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("max_intensity", Integer.toString(120));
        findPreference("max_intensity").setSummary(summary);

        // Set max dim summary
        summary = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("max_dim", Integer.toString(235));
        findPreference("max_dim").setSummary(summary);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String summary;

        // Keys other than these three are ignored.
        switch (key) {
            case "theme":
                ThemeHelper.logEvent("ThemeChanged");
                // Activities apply the theme through ThemeHelper.applyTheme in onCreate, which is
                // why the user is asked to restart.
                Toast.makeText(getActivity(), "Please Restart The App", Toast.LENGTH_SHORT).show();
                summary = sharedPreferences.getString(key, "Default");
                findPreference(key).setSummary(summary);
                break;

            case "max_intensity":
                ThemeHelper.logEvent("MaxIntensityChanged");
                // Values are stored as strings, so a non-numeric one makes parseInt throw
                // NumberFormatException. Only the upper bound is capped: "250" becomes 200, as in
                // ThemeHelper.getMaxIntensity. The stored string itself is left unchanged.
                int maxIntensity = Integer.parseInt(sharedPreferences.getString(key, Integer.toString(120)));
                if(maxIntensity > 200) {
                    maxIntensity = 200;
                }
                BlueLightFilterService.filterMax = maxIntensity;
                summary = Integer.toString(maxIntensity);
                findPreference(key).setSummary(summary);
                break;

            case "max_dim":
                ThemeHelper.logEvent("MaxDimnessChanged");
                // Same pattern as intensity, with 235 as both default and cap, as in
                // ThemeHelper.getMaxDim.
                int maxDim = Integer.parseInt(sharedPreferences.getString(key, Integer.toString(235)));
                if(maxDim > 235) {
                    maxDim = 235;
                }
                BlueLightFilterService.brightnessMax = maxDim;
                summary = Integer.toString(maxDim);
                findPreference(key).setSummary(summary);
                break;
        }
    }
}
