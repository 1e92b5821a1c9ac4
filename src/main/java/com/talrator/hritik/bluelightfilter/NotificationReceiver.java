/*
 * Handles notification action intents by binding to BlueLightFilterService and acting once the
 * binder arrives. The actions toggle the filter, open AdjustActivity or MainActivity, or stop the
 * filter service. Every start builds a fresh connection whose callback runs the action for that
 * start's intent, collapses the notification shade, then unbinds and stops this service. The
 * static isRunning flag tracks whether this service is between a start command and its
 * destruction.
 */
package com.talrator.hritik.bluelightfilter;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class NotificationReceiver extends Service {
    /**
     * Set on each start command and cleared in onDestroy. Being static, it is shared across
     * instances and can be read without a reference to the service.
     */
    public static boolean isRunning;

    ServiceConnection connection;
    Intent serviceIntent;
    BlueLightFilterService filterService;
    Context context;
    boolean bound;

    public NotificationReceiver() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        serviceIntent = new Intent(this, BlueLightFilterService.class);
        context = this;
        isRunning = true;

        // The action is handled later in onServiceConnected. Each connection reads its own start
        // intent and releases itself, so a second tap before the bind completes loses neither.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds because the bind targets BlueLightFilterService, whose binder is
                // a LocalBinder.
                BlueLightFilterService.LocalBinder binder = (BlueLightFilterService.LocalBinder)service;
                filterService = binder.getService();
                bound = true;

                switch (intent.getAction()) {
                    case "com.talrator.hritik.bluelightfilter.ENABLE_DISABLE":
                        // The service's static overlayShown flag picks the direction. If the
                        // overlay is shown, the filter is disabled. Otherwise it is enabled with
                        // the last saved brightness and intensity from ThemeHelper, and then the
                        // colour is applied.
                        if(BlueLightFilterService.overlayShown) {
                            filterService.disableFilter();
                        } else {
                            filterService.enableFilter(ThemeHelper.getSavedBrightness(getApplicationContext()), ThemeHelper.getSavedIntensity(getApplicationContext()));
                            filterService.applyFilterColor();
                        }
                        // Collapses the notification shade so the result of the tap is visible.
                        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ThemeHelper.logEvent("Notif_Enable_Disable");
                        break;

                    case "com.talrator.hritik.bluelightfilter.ADJUST":
                         Intent adjustActivityIntent = new Intent(context, AdjustActivity.class);
                         // A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
                         // needed to start an activity from it.
                         adjustActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                         startActivity(adjustActivityIntent);
                         context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ThemeHelper.logEvent("Notif_Adjust");
                        break;

                    case "com.talrator.hritik.bluelightfilter.OPEN_APP":
                        // Skipped when MainActivity reports itself visible, so a tap does not
                        // relaunch an activity already on screen.
                        if(!MainActivity.visible) {
                            Intent mainActivityIntent = new Intent(context, MainActivity.class);
                            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainActivityIntent);
                        }
                        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ThemeHelper.logEvent("Notif_OpenApp");
                        break;

                    case "com.talrator.hritik.bluelightfilter.STOP_APP":
                        if(BlueLightFilterService.running)
                            stopService(new Intent(context, BlueLightFilterService.class));
                        // A visible MainActivity is told to stop through the STOP_APP broadcast that
                        // it registers for.
                        if(MainActivity.visible)
                            sendBroadcast(new Intent("com.example.bluelightfilter.STOP_APP"));
                        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ThemeHelper.logEvent("Notif_StopApp");
                        break;

                    default:
                        return;
                }

                // Releases this connection and ends this helper service, since its only job was
                // the one action.
                unbindService(this);
                stopSelf();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bound = false;
            }
        };
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        // START_NOT_STICKY means that if the process is killed, the system does not recreate this
        // service, so a lost tap is not replayed.
        return START_NOT_STICKY;
    }
}
