/*
 * Drives the app under Robolectric the way the platform would, and shares that setup with the
 * other tests. prepareDevice resets the app's static fields and wires one BlueLightFilterService
 * instance as the target of every bind. open moves a screen through its lifecycle, then hands any
 * services it started to deliverStartedServices, which runs their start commands and drains the
 * main looper after each. The start test follows the chain of activities from the launcher intent
 * until none is left to open, snapshotting each one.
 */
package com.talrator.hritik.bluelightfilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app in Robolectric, its host, doing only the system's part: it launches SplashScreen
 * as the launcher does on a device where the overlay permission is granted, opens each activity
 * the app starts, creates BlueLightFilterService, hands its binder to bindService and runs its
 * start command when the app starts it. It prints the screens that opened and writes a PNG of
 * each to target/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * A new process on a device where the overlay permission is granted: the app's static state
     * at its first values, and BlueLightFilterService created, its binder handed to every
     * bindService that names it.
     */
    static ServiceController<BlueLightFilterService> prepareDevice() {
        // Static fields keep what earlier tests in the same runner set, so each is put back before
        // a test begins.
        BlueLightFilterService.running = false;
        BlueLightFilterService.overlayShown = false;
        BlueLightFilterService.filterMax = 120;
        BlueLightFilterService.brightnessMax = 235;
        BlueLightFilterService.temperatureProgress = 900;
        App.presetId = -1;
        MainActivity.visible = false;
        AdjustActivity.visible = false;
        NotificationReceiver.isRunning = false;
        // With the overlay permission granted no permission dialog appears; tests that need the
        // dialog turn this off afterwards.
        ShadowSettings.setCanDrawOverlays(true);

        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started; its start command comes later, from
        // deliverStartedServices or from the test itself.
        ServiceController<BlueLightFilterService> service = Robolectric.buildService(BlueLightFilterService.class).create();
        // Binding this exact instance lets tests read, through service.get(), the layers that the
        // screens changed over the binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlueLightFilterService.class), service.get().onBind(null));
        return service;
    }

    /**
     * Runs the start commands that the app sent since the last call, as the system would.
     * Robolectric lists the intents of bindService among them too: the filter service gets a
     * start command only while it is not started yet.
     */
    static void deliverStartedServices(ServiceController<BlueLightFilterService> filterService) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Popping until null empties the queue, including starts that an earlier start command
        // queued while the looper ran.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(BlueLightFilterService.class.getName())) {
                if (!BlueLightFilterService.running) {
                    filterService.withIntent(intent).startCommand(0, 1);
                }
            } else {
                // Every other started service is taken to be NotificationReceiver, built fresh for
                // each intent.
                Robolectric.buildService(NotificationReceiver.class, intent).create().startCommand(0, 1);
            }
            // Idling after each start lets the callbacks it posted run, and may queue further
            // starts that this loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens a screen as the system does: a service that it starts runs its start command before
     * the bind connects.
     */
    static <T extends Activity> ActivityController<T> open(ActivityController<T> screen, ServiceController<BlueLightFilterService> filterService) {
        // Resume comes before the start commands so the screen has already asked to bind;
        // visible() runs only after them.
        screen.create().start().postCreate(null).resume();
        deliverStartedServices(filterService);
        return screen.visible();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BlueLightFilterService> filterService = prepareDevice();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = open(Robolectric.buildActivity(screen, intent), filterService).get();
            // Two seconds lets delayed posts, such as the splash screen's timed hand-off, fire
            // before the next screen is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("Opened " + screen.getSimpleName());
            writePng(activity, new File("target", screen.getSimpleName() + ".png"));
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Filter service running: " + BlueLightFilterService.running);
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A screen that was never laid out has zero size, and createBitmap rejects a zero width or
        // height, hence the floor of one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
