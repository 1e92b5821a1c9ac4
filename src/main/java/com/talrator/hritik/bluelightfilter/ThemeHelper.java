/*
 * Centralises per-theme styling and stored numeric settings. The four apply methods read the
 * "theme" string from the default preferences ("Default" if absent) and map Default, Red or Green
 * to a style or colour. applyTheme and applyRateDialogTheme are called before super.onCreate in
 * the activities shown. getMaxIntensity and getMaxDim read caps from the same default preferences.
 * The save and getSaved pairs keep the last brightness and intensity, as strings, in a separate
 * private preferences file.
 */
package com.talrator.hritik.bluelightfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class ThemeHelper {

    static void applyTheme(Context c) {
        String theme = PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "Default");
        int themeID;

        switch (theme) {
            case "Default":
                themeID = R.style.AppThemeDefault;
                break;
            case "Red":
                themeID = R.style.AppThemeRed;
                break;
            case "Green":
                themeID = R.style.AppThemeGreen;
                break;

            default:
                // An unknown theme name leaves the context's current theme untouched instead of
                // falling back to Default.
                return;
        }

        // setTheme only styles views inflated afterwards, which is why callers run this before
        // super.onCreate and setContentView.
        c.setTheme(themeID); // Override device theme
    }

    static void applyBackgroundColor(Context c, View bg) {
        String theme = PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "Default");
        int color;

        switch (theme) {
            case "Default":
                color = ThemeColors.blueLight;
                break;
            case "Red":
                color = ThemeColors.red;
                break;
            case "Green":
                color = ThemeColors.green;
                break;

            default:
                // An unknown theme name leaves the background as it is.
                return;
        }

        bg.setBackgroundColor(color);
    }

    static void applyAdjustDialogTheme(Context c) {
        String theme = PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "Default");
        int themeID;

        switch (theme) {
            case "Default":
                themeID = R.style.ThemeDialogAdjust;
                break;
            case "Red":
                themeID = R.style.ThemeDialogAdjustRed;
                break;
            case "Green":
                themeID = R.style.ThemeDialogAdjustGreen;
                break;

            default:
                return;
        }

        c.setTheme(themeID); // Override device theme
    }

    static void applyRateDialogTheme(Context c) {
        String theme = PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "Default");
        int themeID;

        switch (theme) {
            case "Default":
                themeID = R.style.ThemeRateDialogDefault;
                break;
            case "Red":
                themeID = R.style.ThemeRateDialogRed;
                break;
            case "Green":
                themeID = R.style.ThemeRateDialogGreen;
                break;

            default:
                return;
        }

        c.setTheme(themeID); // Override device theme
    }

    /**
     * Has an empty body, so calls take an event name and have no effect.
     */
    static void logEvent(String eventName) {
    }

    static int getMaxIntensity(Context context) {
        // The value is stored as a string and parsed, so non-numeric input throws
        // NumberFormatException. Only the top is capped: "250" gives 200, an absent key gives 120,
        // and negative values pass through.
        int val = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("max_intensity", Integer.toString(120)));
        if(val > 200) {
            val = 200;
        }
        return val;
    }

    static int getMaxDim(Context context) {
        // Same rule with 235 as both default and cap, so "300" gives 235.
        int val = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("max_dim", Integer.toString(235)));
        if(val > 235) {
            val = 235;
        }
        return val;
    }

    static void saveIntensity(Context context, int intensity) {
        SharedPreferences sh
                = context.getSharedPreferences("com.example.bluelightfilterlastSavedValues", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();

        editor.putString("com.example.bluelightfilterlastSavedIntensity", String.valueOf(intensity));
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getSavedIntensity already sees the new value.
        editor.apply();
    }

    static void saveBrightness(Context context, int brightness) {
        SharedPreferences sh
                = context.getSharedPreferences("com.example.bluelightfilterlastSavedValues", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();

        editor.putString("com.example.bluelightfilterlastSavedBrightness", String.valueOf(brightness));
        editor.apply();
    }

    static int getSavedIntensity(Context context) {
        SharedPreferences sh
                = context.getSharedPreferences(
                "com.example.bluelightfilterlastSavedValues", Context.MODE_PRIVATE);

        // Falls back to "35" when nothing was saved. NotificationReceiver passes this value to
        // enableFilter.
        return Integer.valueOf(sh.getString("com.example.bluelightfilterlastSavedIntensity", "35"));
    }

    static int getSavedBrightness(Context context) {
        SharedPreferences sh
                = context.getSharedPreferences(
                "com.example.bluelightfilterlastSavedValues", Context.MODE_PRIVATE);

        // Falls back to "0" when no brightness was saved.
        return Integer.valueOf(sh.getString("com.example.bluelightfilterlastSavedBrightness", "0"));
    }
}
