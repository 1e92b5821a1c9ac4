/*
 * Drives the foreground notification's buttons and the AdjustActivity dialog against a started
 * BlueLightFilterService. A press inflates the notification's remote views into real views and
 * clicks one, which fires its attached intent; tap then lets AppStart.deliverStartedServices run
 * the resulting NotificationReceiver start, whose action works on the service or opens a screen.
 * Results are read from the service's layers, the started-activity queue and the saved levels.
 */
package com.talrator.hritik.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private ServiceController<BlueLightFilterService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Started here, the service has already posted the foreground notification that press
        // reads.
        service = AppStart.prepareDevice().startCommand(0, 1);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses a button of the service's foreground notification. */
    private void press(int buttonId) {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Applying the remote views in the test's context gives real buttons whose clicks fire
        // their attached intents.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the service's foreground notification and lets the system run its start. */
    private void tap(int buttonId) {
        press(buttonId);
        AppStart.deliverStartedServices(service);
    }

    private static int alpha(View layer) {
        return Color.alpha(((ColorDrawable) layer.getBackground()).getColor());
    }

    @Test
    public void enableDisableTurnsTheFilterOnWithTheSavedLevelsAndOffAgain() {
        // Saved levels that the enable action is expected to restore.
        ThemeHelper.saveBrightness(app, 100);
        ThemeHelper.saveIntensity(app, 60);

        tap(R.id.enable_disable);
        // 1100 ms outlasts the fade-in; the 1600 ms wait below outlasts the fade-out.
        idleFor(1100);
        assertTrue(BlueLightFilterService.overlayShown);
        assertEquals(100, alpha(service.get().brightnessLayer));
        assertEquals(60, alpha(service.get().filterLayer));

        tap(R.id.enable_disable);
        idleFor(1600);
        assertFalse(BlueLightFilterService.overlayShown);
    }

    @Test
    public void adjustOpensTheAdjustDialog() {
        tap(R.id.adjust);
        assertEquals(AdjustActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openAppOpensMainActivityOnlyWhenItIsNotVisible() {
        tap(R.id.open_app);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A set-up MainActivity counts as visible, so the next open_app has nothing to start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops whatever that launch started itself, such as the privacy policy.
        shadowOf(app).getNextStartedActivity();
        tap(R.id.open_app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoQuickTapsRunBothActionsAndReleaseBothBindings() {
        press(R.id.adjust);
        press(R.id.open_app);
        // Both start commands reach one receiver before the looper runs its first bind callback.
        NotificationReceiver receiver = Robolectric.buildService(NotificationReceiver.class).create().get();
        receiver.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The second start gets start id 2, as the system numbers repeated starts of one service.
        receiver.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Started activities come back newest first.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AdjustActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Both bindings made for the two actions are released once the looper has run.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void stopAppStopsTheServiceAndClosesAVisibleMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what MainActivity posted at start-up, such as its bind.
        shadowOf(Looper.getMainLooper()).idle();

        tap(R.id.stop_app);
        assertEquals(BlueLightFilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A visible MainActivity is closed along with the service.
        assertTrue(main.isFinishing());
    }

    @Test
    public void adjustDialogActsOnTheServiceOnlyWhileTheFilterIsOn() {
        AdjustActivity adjust = Robolectric.buildActivity(AdjustActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar brightness = adjust.findViewById(R.id.adjust_brightness_seekbar);
        // With the filter off the dialog disables its sliders and shows its disabled notice.
        assertFalse(brightness.isEnabled());
        assertEquals(View.VISIBLE, adjust.findViewById(R.id.disabled).getVisibility());

        service.get().enableFilter(0, 35);
        // Enabling on the service turns the dialog's controls on once the fade-in is over.
        idleFor(1100);
        assertTrue(brightness.isEnabled());
        assertEquals(View.GONE, adjust.findViewById(R.id.disabled).getVisibility());

        SeekBar.OnSeekBarChangeListener listener = shadowOf(brightness).getOnSeekBarChangeListener();
        brightness.setProgress(47);
        // Only the release callback is sent, so the release alone must apply and save the level.
        listener.onStopTrackingTouch(brightness);
        assertEquals(47, alpha(service.get().brightnessLayer));
        // 47 of the 235 maximum is 20.0, shown as 20 %.
        assertEquals("20 %", ((TextView) adjust.findViewById(R.id.adjust_brightness_percent)).getText().toString());
        assertEquals(47, ThemeHelper.getSavedBrightness(adjust));
        assertEquals(R.id.rb_custom, App.presetId);
    }

    @Test
    public void adjustDialogOpenedBeforeTheServiceStartsTakesTheStoredMaxima() {
        // A fresh, unstarted service replaces the one setUp started, so the dialog opens before
        // any start command.
        service = AppStart.prepareDevice();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_intensity", "200").commit();
        ThemeHelper.saveIntensity(app, 180);
        // Through AppStart.open the start command runs after the dialog has resumed, yet the
        // slider still takes the stored 200 maximum.
        AdjustActivity adjust = AppStart.open(Robolectric.buildActivity(AdjustActivity.class), service).get();

        SeekBar intensity = adjust.findViewById(R.id.adjust_filter_intensity_seekbar);
        assertEquals(200, intensity.getMax());
        assertEquals(180, intensity.getProgress());
    }
}
