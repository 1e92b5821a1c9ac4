/*
 * Follows the launch path a device takes: the splash screen built from the launcher intent hands
 * off to MainActivity, which AppStart.open resumes while running the service start it asked for.
 */
package com.talrator.hritik.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWhichBindsTheServiceWithTheSwitchOff() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BlueLightFilterService> service = AppStart.prepareDevice();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the splash through its whole lifecycle before its timed hand-off can fire.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        // One second of idling is enough for the splash to start MainActivity and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.get().isFinishing());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = AppStart.open(Robolectric.buildActivity(MainActivity.class, next), service).get();

        // The start command ran during open, so the service reports itself running.
        assertTrue(BlueLightFilterService.running);
        // MainActivity holds exactly one binding to the service.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        SwitchCompat masterSwitch = main.findViewById(R.id.masterSwitch);
        // A running service with no overlay shown leaves the switch off, and its label says so.
        assertFalse(masterSwitch.isChecked());
        assertEquals("Blue Light Filter - OFF", masterSwitch.getText().toString());
    }
}
