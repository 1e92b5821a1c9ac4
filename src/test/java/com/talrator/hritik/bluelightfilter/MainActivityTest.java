/*
 * Exercises MainActivity against the one BlueLightFilterService that AppStart.prepareDevice binds,
 * reading the overlay state straight from the service's layers and from the window manager's view
 * list. Each test launches the screen through AppStart.open, acts on its widgets the way a user
 * would, and checks both the views and what was saved. Timed waits are sized to outlast the
 * filter's fade-in and fade-out, so assertions about overlayShown only hold after the matching
 * idle.
 */
package com.talrator.hritik.bluelightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Recreated for every test by prepareDevice, so the statics and the bound instance start
     * fresh.
     */
    private ServiceController<BlueLightFilterService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = AppStart.prepareDevice();
    }

    private ActivityController<MainActivity> launch() {
        return AppStart.open(Robolectric.buildActivity(MainActivity.class), service);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int color(View layer) {
        // The layers are coloured through a ColorDrawable background whose alpha carries the
        // slider level.
        return ((ColorDrawable) layer.getBackground()).getColor();
    }

    private List<View> overlayViews() {
        WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        // The service adds its layers through its own window manager, so that manager's shadow
        // lists the overlay views.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** Switches the filter on and lets its one-second fade-in end. */
    private static MainActivity switchOn(MainActivity main) {
        ((SwitchCompat) main.findViewById(R.id.masterSwitch)).setChecked(true);
        idleFor(1100);
        return main;
    }

    /** A drag as the user makes it: touch, move, release. */
    private static void drag(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Both tracking callbacks are sent because the tests expect the level to be saved on
        // release.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void privacyPolicyOpensOnTheFirstLaunchOnly() {
        // Destroying the first screen before launching again shows that the first-launch record
        // outlives the screen.
        launch().pause().stop().destroy();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        launch();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permissionDialogAllowOpensOverlaySettingsAndDisallowStopsTheApp() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch().get();
        // Drops the privacy-policy start so that the next pop is the intent the Allow button made.
        shadowOf(app).getNextStartedActivity();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(main.isFinishing());

        // The permission is still off, so a second launch shows the same dialog for the Disallow
        // path.
        main = launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission not granted. Exiting...", ShadowToast.getTextOfLatestToast());
        assertEquals(BlueLightFilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void masterSwitchAddsAndRemovesBothLayersAndTogglesTheControls() {
        MainActivity main = launch().get();
        SeekBar brightness = main.findViewById(R.id.brightness_seekbar);
        assertFalse(brightness.isEnabled());

        switchOn(main);
        List<View> views = overlayViews();
        assertTrue(BlueLightFilterService.overlayShown);
        assertTrue(views.contains(service.get().filterLayer));
        assertTrue(views.contains(service.get().brightnessLayer));
        assertTrue(brightness.isEnabled());
        assertTrue(main.findViewById(R.id.filter_intensity_seekbar).isEnabled());
        assertTrue(main.findViewById(R.id.rb_dark).isEnabled());
        assertEquals("Blue Light Filter - ON", ((SwitchCompat) main.findViewById(R.id.masterSwitch)).getText().toString());

        ((SwitchCompat) main.findViewById(R.id.masterSwitch)).setChecked(false);
        // The controls turn off at once, while the overlay stays until its fade-out ends.
        assertFalse(brightness.isEnabled());
        assertFalse(main.findViewById(R.id.rb_dark).isEnabled());
        assertTrue(BlueLightFilterService.overlayShown);
        idleFor(1600);
        assertFalse(BlueLightFilterService.overlayShown);
        views = overlayViews();
        assertFalse(views.contains(service.get().filterLayer));
        assertFalse(views.contains(service.get().brightnessLayer));
    }

    @Test
    public void slidersSetTheLayersAlphaAndLabelsAndSaveOnRelease() {
        MainActivity main = switchOn(launch().get());

        drag(main.findViewById(R.id.brightness_seekbar), 117);
        assertEquals(117, Color.alpha(color(service.get().brightnessLayer)));
        // 117 of a 235 maximum shows as 49 %, since 11700 / 235 = 49.8 is cut down to 49.
        assertEquals("49 %", ((TextView) main.findViewById(R.id.brightness_percent)).getText().toString());
        assertEquals(117, ThemeHelper.getSavedBrightness(main));
        // Moving a slider by hand switches the preset group to Custom.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_custom)).isChecked());

        drag(main.findViewById(R.id.filter_intensity_seekbar), 90);
        assertEquals(90, Color.alpha(color(service.get().filterLayer)));
        // 90 of the default 120 maximum gives exactly 75 %.
        assertEquals("75 %", ((TextView) main.findViewById(R.id.filter_percent)).getText().toString());
        assertEquals(90, ThemeHelper.getSavedIntensity(main));
        assertEquals(R.id.rb_custom, App.presetId);
    }

    @Test
    public void slidersOpenAtTheSavedLevelsWithinTheStoredMaxima() {
        // The maximum is stored as a string, the way a text preference keeps it; the slider then
        // reads 200 instead of the default 120.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_intensity", "200").commit();
        ThemeHelper.saveBrightness(app, 206);
        ThemeHelper.saveIntensity(app, 180);
        MainActivity main = switchOn(launch().get());

        SeekBar intensity = main.findViewById(R.id.filter_intensity_seekbar);
        assertEquals(200, intensity.getMax());
        assertEquals(180, intensity.getProgress());
        assertEquals(206, ((SeekBar) main.findViewById(R.id.brightness_seekbar)).getProgress());
        // The layers take the saved levels as soon as the filter turns on.
        assertEquals(206, Color.alpha(color(service.get().brightnessLayer)));
        assertEquals(180, Color.alpha(color(service.get().filterLayer)));
    }

    @Test
    public void temperatureColoursTheFilterSavesOnReleaseAndDefaultReturnsTo1900K() {
        MainActivity main = switchOn(launch().get());
        SeekBar temperature = main.findViewById(R.id.temp_sb);
        TextView display = main.findViewById(R.id.temp_display);

        drag(temperature, 2000);
        // Slider progress 2000 stands for 3000 K, the same offset of 1000 by which the default
        // progress 900 shows as 1900 K.
        int[] rgb = ColorTemperature.kelvinToRgb(3000);
        int filter = color(service.get().filterLayer);
        // Forcing the alpha bits to full discards the intensity held in them, leaving only the RGB
        // to compare.
        assertEquals(Color.rgb(rgb[0], rgb[1], rgb[2]), filter | 0xff000000);
        assertEquals("3000K", display.getText().toString());
        SharedPreferences colors = main.getSharedPreferences("color", Context.MODE_PRIVATE);
        assertEquals(rgb[1], colors.getInt("green", -1));
        assertEquals(rgb[2], colors.getInt("blue", -1));

        main.findViewById(R.id.set_default_color).performClick();
        // The return to the default is animated, so the slider reaches 900 only after the wait.
        idleFor(1600);
        assertEquals(900, temperature.getProgress());
        assertEquals("1900K", display.getText().toString());
    }

    @Test
    public void presetAnimatesBothSlidersSavesThemAndIsCheckedAgainInANewScreen() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = switchOn(controller.get());

        main.findViewById(R.id.rb_darker).performClick();
        // 900 ms lets the preset's slider animation finish.
        idleFor(900);
        // Integer maths: 50 * 235 / 100 = 117 and 64 * 120 / 100 = 7680 / 100 = 76, the values
        // saved below.
        assertEquals(50 * 235 / 100, ((SeekBar) main.findViewById(R.id.brightness_seekbar)).getProgress());
        assertEquals(64 * 120 / 100, ((SeekBar) main.findViewById(R.id.filter_intensity_seekbar)).getProgress());
        assertEquals(117, ThemeHelper.getSavedBrightness(main));
        assertEquals(76, ThemeHelper.getSavedIntensity(main));
        assertEquals(R.id.rb_darker, App.presetId);

        // App.presetId is static, so it outlives the destroyed screen and the new screen checks
        // the same button.
        controller.pause().stop().destroy();
        assertTrue(((RadioButton) launch().get().findViewById(R.id.rb_darker)).isChecked());
    }

    @Test
    public void adTapDoesNothingAndCloseStopsTheServiceAndTheScreen() {
        MainActivity main = launch().get();
        shadowOf(app).getNextStartedActivity();

        main.findViewById(R.id.adContainer).performClick();
        // Tapping the ad area starts nothing and keeps the screen open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.closeButton).performClick();
        assertEquals(BlueLightFilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Close also unbinds, leaving no service connection behind.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void overlayChangedOutsideTheScreenTurnsTheSwitchToMatch() {
        MainActivity main = launch().get();
        SwitchCompat masterSwitch = main.findViewById(R.id.masterSwitch);

        // Called on the service directly, so the switch must follow an overlay change it did not
        // make.
        service.get().enableFilter(0, 35);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(masterSwitch.isChecked());

        service.get().disableFilter();
        // The switch only turns off once the fade-out has ended.
        idleFor(1600);
        assertFalse(masterSwitch.isChecked());
    }
}
