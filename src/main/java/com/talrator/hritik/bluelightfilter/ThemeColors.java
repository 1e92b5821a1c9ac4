/*
 * Holds colour ints parsed once from hex strings when the class loads.
 * ThemeHelper.applyBackgroundColor reads blueLight, red and green from here.
 */
package com.talrator.hritik.bluelightfilter;

import android.graphics.Color;

public class ThemeColors {
    public static int blue = Color.parseColor("#1e88e5");
    public static int blueLight = Color.parseColor("#2196f3");
    public static int blueDark = Color.parseColor("#0d47a1");
    public static int red = Color.parseColor("#c62828");
    public static int redDark = Color.parseColor("#b71c1c");
    public static int grey = Color.parseColor("#424242");
    public static int green = Color.parseColor("#4CAF50");
    public static int greenDark = Color.parseColor("#388E3C");
    public static int lightGreen = Color.parseColor("#8BC34A");
}
