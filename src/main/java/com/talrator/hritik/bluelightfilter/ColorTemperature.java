/*
 * Maps a colour temperature to an RGB triple using piecewise curves, with each channel clamped to
 * 0–255. getKelvinChannel runs that mapping on the service's current temperatureProgress and
 * returns one channel.
 */
package com.talrator.hritik.bluelightfilter;

class ColorTemperature {

    static int[] kelvinToRgb(int temp) {
        int[] colours = new int[] {255, 255, 255}; //red, green, blue

        // Integer division to hundreds, so 6500 and 6599 both become 65 and give the same colour.
        // For 65 the log curves give green 254 and blue 250, so 6500 maps to (255, 254, 250).
        temp /= 100;

        if (temp <= 66) {
            colours[0] = 255;
        } else {
            colours[0] = (int)(329.698727446 * (Math.pow(temp - 60, -0.1332047592)));

            if (colours[0] < 0) colours[0] = 0;
            if (colours[0] > 255) colours[0] = 255;
        }

        if (temp <= 66) {
            // For inputs under 100 the division gives 0 or less, so the log is infinite or NaN,
            // and the cast plus clamp ends at 0.
            colours[1] = (int)(99.4708025861 * Math.log(temp) - 161.1195681661);

            if (colours[1] < 0) colours[1] = 0;
            if (colours[1] > 255) colours[1] = 255;
        } else {
            colours[1] = (int)(288.1221695283 * (Math.pow(temp - 60, -0.0755148492)));

            if (colours[1] < 0) colours[1] = 0;
            if (colours[1] > 255) colours[1] = 255;
        }

        if (temp >= 66) {
            colours[2] = 255;
        } else if (temp <= 19) {
            colours[2] = 0;
        } else {
            colours[2] = (int)(138.5177312231 * Math.log(temp - 10) - 305.0447927307);

            if (colours[2] < 0) colours[2] = 0;
            if (colours[2] > 255) colours[2] = 255;
        }

        return colours;
    }

    /**
     * Recomputes the whole triple on every call. An index of 0, 1 or 2 picks red, green or blue,
     * and any other index gives 0.
     */
    static int getKelvinChannel(int x) {//x - r,g,b channel
        // Reads BlueLightFilterService.temperatureProgress as it is, without the 1000 K offset.
        int[] rgb = kelvinToRgb(BlueLightFilterService.temperatureProgress);

        if(x == 0)
            return rgb[0];
        else if(x == 1)
            return rgb[1];
        else if(x == 2)
            return rgb[2];
        else
            return 0;
    }
}
