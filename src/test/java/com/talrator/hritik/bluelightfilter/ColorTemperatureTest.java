/*
 * Checks ColorTemperature.kelvinToRgb against fixed RGB triples, one temperature in each branch of
 * its formula.
 */
package com.talrator.hritik.bluelightfilter;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ColorTemperatureTest {

    @Test
    public void kelvinToRgbFollowsEachBranch() {
        // Above 6600 K: red and green fall off, blue is full.
        assertArrayEquals(new int[] {201, 218, 255}, ColorTemperature.kelvinToRgb(10000));
        // Below 6600 K: red is full, green and blue rise with the temperature.
        assertArrayEquals(new int[] {255, 177, 109}, ColorTemperature.kelvinToRgb(3000));
        // At and below 1900 K there is no blue.
        assertArrayEquals(new int[] {255, 131, 0}, ColorTemperature.kelvinToRgb(1900));
        // Far below the blue cutoff, red stays full while green keeps dropping, from 131 at 1900 K
        // to 67 here.
        assertArrayEquals(new int[] {255, 67, 0}, ColorTemperature.kelvinToRgb(1000));
    }
}
