/*
 * Launches the main activity sixteen times, checks that only the fifteenth launch starts the
 * thanks screen, then clicks its rate button and expects the store page to open and the screen to
 * finish.
 */
package com.talrator.hritik.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThanksTest {

    @Test
    public void onlyTheFifteenthLaunchOpensThanksWhoseRateButtonOpensTheStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.prepareDevice().startCommand(0, 1);

        for (int launch = 1; launch <= 16; launch++) {
            // Runs one full create-to-destroy cycle per pass, which the test counts as one launch.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            boolean thanked = false;
            Intent started;
            // Drains every intent started during this launch, so none is left over for the next
            // pass's check.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                thanked |= started.getComponent().getClassName().equals(ThanksActivity.class.getName());
            }
            // Passes only when thanked is true for launch 15; launch 16, for example, must start
            // no thanks screen.
            assertEquals("launch " + launch, launch == 15, thanked);
        }

        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        thanks.findViewById(R.id.bt_rate).performClick();
        // Expects a market URI built from this app's package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(thanks.isFinishing());
    }
}
