/*
 * Control screen for a screen-tinting overlay run by BlueLightFilterService, with a master switch,
 * brightness and intensity sliders, a colour-temperature slider and preset radio buttons. onStart
 * builds mConnection, onResume starts and binds the service, onPause unbinds, and onStop drops
 * mService and mConnection, so every service call is guarded by a null check on mService and often
 * by mBound. Slider moves go to the service as they happen and are saved through ThemeHelper when
 * a drag ends. Presets animate the sliders toward scaled targets. A receiver registered while
 * resumed keeps the switch in step with overlay changes made elsewhere, and updateUI redraws every
 * control from the saved levels and the service's static fields.
 */
package com.talrator.hritik.bluelightfilter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so the receiver can read it. It is true from onStart until onStop or onDestroy, and
     * the receiver only resyncs the switch while it is true.
     */
    public static boolean visible;
    /**
     * onActivityResult matches this code to re-check the overlay permission, so the dialog comes
     * back until the permission is granted.
     */
    private final int requestCode = 12345;
    private final String onText = "Blue Light Filter - ON";
    private final String offText = "Blue Light Filter - OFF";
    private final String logTag = "MainActivity";
    /**
     * Set true in onServiceConnected and false only in onServiceDisconnected.
     */
    private boolean mBound;
    /**
     * Read from preferences and incremented once per onCreate.
     */
    private int launchCount;
    private Intent serviceIntent;
    private SwitchCompat masterSwitch;
    private TextView filterPercent;
    private TextView brightnessPercent;
    private TextView tempDisplay;
    private SeekBar filterSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar tempSeekBar;
    /**
     * Assigned in onServiceConnected and cleared in onStop and stopApp. The listeners return early
     * while it is null.
     */
    private BlueLightFilterService mService;
    private RadioGroup presetGroup;
    private BroadcastReceiver overlayReceiver;
    /**
     * Built in onStart and bound in onResume. It is null after onStop or after stopApp has unbound
     * it, which makes onPause skip its unbind.
     */
    private ServiceConnection mConnection;
    private String adText = "";

    private String adLabel = "";

    /**
     * onClick ignores taps on the ad container while this is empty.
     */
    private String adUrl = "";

    /**
     * Takes percentages and converts them to slider units. For example, with a maximum of 200,
     * brightness 50 becomes 50 * 200 / 100 = 100. The multiplication comes before the division so
     * integer division does not round small percentages down to zero.
     */
    private void applyFilterLevels(final int brightness, final int intensity) {
        final int actualBrightness = brightness * BlueLightFilterService.brightnessMax / 100,
                actualIntensity = intensity * BlueLightFilterService.filterMax / 100;

        // With the switch off or no service yet, a preset changes nothing here; only App.presetId
        // is recorded by the caller.
        if (masterSwitch.isChecked() && mService != null) {
            // The animations start from the saved levels, not from the current slider positions.
            // Each frame calls setProgress, which fires the slider listeners, so the service
            // follows the animation step by step.
            ValueAnimator brightnessAnimator = ValueAnimator.ofInt(ThemeHelper.getSavedBrightness(this), actualBrightness);
            ValueAnimator intensityAnimator = ValueAnimator.ofInt(ThemeHelper.getSavedIntensity(this), actualIntensity);

            // Both animators use the same duration so brightness and intensity arrive together.
            brightnessAnimator.setDuration(800);
            intensityAnimator.setDuration(800);

            brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (int) valueAnimator.getAnimatedValue();
                    brightnessSeekBar.setProgress(animatedValue);
                }
            });

            intensityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    filterSeekBar.setProgress(animatedValue);
                }
            });

            brightnessAnimator.start();
            intensityAnimator.start();

            // The targets are saved as soon as the animations start. Programmatic setProgress
            // never fires onStopTrackingTouch, so this is the only place preset levels are
            // persisted.
            ThemeHelper.saveBrightness(this, actualBrightness);
            ThemeHelper.saveIntensity(this, actualIntensity);


        }
    }

    /**
     * Converts kelvin to an RGB triple (index 0 red, 1 green, 2 blue) and stores it in the private
     * "color" preferences file.
     */
    private void saveColorPrefs(int kelvin) {
        int[] rgb = ColorTemperature.kelvinToRgb(kelvin);
        SharedPreferences savedColors = getSharedPreferences("color", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedColors.edit();
        editor.putInt("red", rgb[0]);
        editor.putInt("green", rgb[1]);
        editor.putInt("blue", rgb[2]);
        editor.apply();
    }

    /**
     * Only the five fixed presets are toggled; rb_custom is left as it is.
     */
    private void setPresetButtonsEnabled(boolean enabled) {
        findViewById(R.id.rb_brightest).setEnabled(enabled);
        findViewById(R.id.rb_bright).setEnabled(enabled);
        findViewById(R.id.rb_dark).setEnabled(enabled);
        findViewById(R.id.rb_darker).setEnabled(enabled);
        findViewById(R.id.rb_noLights).setEnabled(enabled);
    }

    /**
     * Runs on every onResume, so the content fades in each time the screen returns.
     */
    private void fadeInContent() {
        Animation an = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        findViewById(R.id.mainContent).setAnimation(an);
        an.start();
    }

    /**
     * Called once from onCreate after setMasterSwitchState, so the first setChecked and
     * setProgress calls there reach no listener.
     */
    private void setListeners() {
        masterSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i(logTag, "MasterSwitchChangeListener.onCheckChanged");

                // Before the service connects, a toggle changes only the checked state and not the
                // label.
                if (mService == null) {
                    return;
                }

                if (isChecked) {
                    // The receiver checks the switch when the overlay is already shown. In that
                    // case overlayShown is true, so enableFilter is skipped instead of being
                    // called twice.
                    if (!BlueLightFilterService.overlayShown && mBound) {
                        // The levels are passed as raw slider progress, in service units.
                        mService.enableFilter(brightnessSeekBar.getProgress(), filterSeekBar.getProgress());
                    }
                    masterSwitch.setText(onText);
                } else {
                    // Turning off while the overlay is already hidden only sets the label; the
                    // receiver that unchecks the switch runs updateUI itself.
                    if (!BlueLightFilterService.overlayShown) {
                        masterSwitch.setText(offText);
                        return;
                    }

                    // When the overlay is shown but the service is not bound, the method returns
                    // before the label changes.
                    if (!mBound) {
                        return;
                    }
                    mService.disableFilter();
                    masterSwitch.setText(offText);
                }
                // Redraws the controls and enables or disables the sliders and presets for the new
                // switch state.
                updateUI();
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(logTag, "Brightness.onProgressChanged");
                // Without a service, the percent label also stays stale.
                if (mService == null) {
                    return;
                }

                if (mBound) {
                    mService.setBrightness(progress);
                }
                // For example, progress 50 with a maximum of 200 shows 25 %. Integer division
                // truncates the result.
                int percent = progress * 100 / BlueLightFilterService.brightnessMax;
                brightnessPercent.setText(percent + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching either slider selects the custom preset. Its group listener applies no
                // levels but records rb_custom in App.presetId.
                RadioButton customButton = findViewById(R.id.rb_custom);
                customButton.setChecked(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends; positions reached during the drag are not
                // persisted.
                ThemeHelper.saveBrightness(MainActivity.this, brightnessSeekBar.getProgress());
            }
        });

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(logTag, "Filter.onProgressChanged");
                if (mService == null) {
                    return;
                }

                if (mBound) {
                    mService.setFilterAlpha(progress);
                }
                int percent = progress * 100 / BlueLightFilterService.filterMax;
                filterPercent.setText(percent + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                RadioButton customButton = findViewById(R.id.rb_custom);
                customButton.setChecked(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ThemeHelper.saveIntensity(MainActivity.this, filterSeekBar.getProgress());
            }
        });

        tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mService == null)
                    return;

                // The slider range of 0 to 3000 (set in bindViews) maps to 1000 to 4000 K. For
                // example, progress 900 gives 1900 K.
                int kelvin = progress + 1000;
                int[] rgb = ColorTemperature.kelvinToRgb(kelvin);

                // The colour reaches the service through its static fields, which must be written
                // before applyFilterColor is called.
                BlueLightFilterService.filterRed = rgb[0];
                BlueLightFilterService.filterGreen = rgb[1];
                BlueLightFilterService.filterBlue = rgb[2];

                mService.applyFilterColor();

                tempDisplay.setText(Integer.toString(kelvin) + "K");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Colour preferences are written only at the end of a touch drag. Animated changes
                // from onClick never pass through here.
                int progress = seekBar.getProgress();
                int kelvin = progress + 1000;

                saveColorPrefs(kelvin);

                // Kept as slider progress, not kelvin. updateUI and onClick read it back as progress
                // and add 1000 for display.
                BlueLightFilterService.temperatureProgress = progress;
            }
        });

        presetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each preset passes brightness and intensity percentages. For example, rb_darker
                // asks for 50 % brightness and 64 % intensity.
                switch (checkedId) {
                    case R.id.rb_brightest:
                        applyFilterLevels(0, 8);
                        ThemeHelper.logEvent("PresetUsed");
                        break;
                    case R.id.rb_bright:
                        applyFilterLevels(10, 20);
                        ThemeHelper.logEvent("PresetUsed");
                        break;
                    case R.id.rb_dark:
                        applyFilterLevels(20, 30);
                        ThemeHelper.logEvent("PresetUsed");
                        break;
                    case R.id.rb_darker:
                        applyFilterLevels(50, 64);
                        ThemeHelper.logEvent("PresetUsed");
                        break;
                    case R.id.rb_noLights:
                        applyFilterLevels(88, 75);
                        ThemeHelper.logEvent("PresetUsed");
                        break;
                    case R.id.rb_custom:
                        break;

                }

                // Recorded for every choice, even while the switch is off, so checkSelectedPreset
                // can restore it in updateUI.
                App.presetId = checkedId;

                Log.i(logTag, Integer.toString(checkedId));
            }
        });
    }

    /**
     * The switch shows on only when the service is running and its overlay is shown. Every other
     * combination shows off.
     */
    private void setMasterSwitchState() {
        if (BlueLightFilterService.running) {
            if (BlueLightFilterService.overlayShown) {
                masterSwitch.setChecked(true);
                masterSwitch.setText(onText);
            } else {
                masterSwitch.setChecked(false);
                masterSwitch.setText(offText);
            }
        } else {
            masterSwitch.setChecked(false);
            masterSwitch.setText(offText);
        }
        // Redraws the sliders and their enabled state to match the switch that was just set.
        updateUI();
        Log.i(logTag, "setMasterSwitchState");
    }

    /**
     * Must run before any other method that touches these fields.
     */
    private void bindViews() {
        masterSwitch = findViewById(R.id.masterSwitch);
        filterSeekBar = findViewById(R.id.filter_intensity_seekbar);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        filterPercent = findViewById(R.id.filter_percent);
        brightnessPercent = findViewById(R.id.brightness_percent);
        presetGroup = findViewById(R.id.rg_presets);
        tempSeekBar = findViewById(R.id.temp_sb);
        // A maximum of 3000 gives the 1000 to 4000 K range used by the temperature listener.
        tempSeekBar.setMax(3000);
        tempDisplay = findViewById(R.id.temp_display);
    }

    private void checkOverlayPermission() {
        // Only checked from API 23 onward; on older versions the overlay permission is granted
        // when the app is installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this).setTitle("Grant Permission")
                .setMessage("This app requires the permission to draw over other apps, and won't work without it.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system overlay-permission screen for this package.
                        // onActivityResult re-checks the permission when the user comes back.
                        Intent manageOverlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(manageOverlayIntent, requestCode);
                    }
                })
                .setNegativeButton("Disallow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(MainActivity.this, "Permission not granted. Exiting...", Toast.LENGTH_SHORT).show();
                        stopApp();
                        finish();
                    }
                })
                .setIcon(R.drawable.alert_dialog_icon).create().show();

        ThemeHelper.logEvent("ShowPermissionDialog");

    }

    /**
     * Reads the levels saved through ThemeHelper and the temperature from the service's static
     * field, and never queries the bound service.
     */
    private void updateUI() {
        int brightness = ThemeHelper.getSavedBrightness(this);
        int intensity = ThemeHelper.getSavedIntensity(this);
        // The temperature is kept as slider progress, so 1000 is added to show kelvin.
        int tempProgress = BlueLightFilterService.temperatureProgress;

        // The maximums are set before progress, so saved levels above the layout's range are not
        // clamped.
        filterSeekBar.setMax(BlueLightFilterService.filterMax);
        brightnessSeekBar.setMax(BlueLightFilterService.brightnessMax);
        // The progress is set after setMax above, so the saved value fits the new range.
        brightnessSeekBar.setProgress(brightness);
        filterSeekBar.setProgress(intensity);
        tempSeekBar.setProgress(tempProgress);
        tempDisplay.setText(Integer.toString(tempProgress + 1000) + "K");

        // Shows the percentage with the same truncating formula as the slider listeners.
        brightnessPercent.setText(Integer.toString(brightness * 100 / BlueLightFilterService.brightnessMax) + " %");
        filterPercent.setText(Integer.toString(intensity * 100 / BlueLightFilterService.filterMax) + " %");

        checkSelectedPreset();

        //enable/disable the seekbars and preset buttons.
        boolean enabled = masterSwitch.isChecked();
        brightnessSeekBar.setEnabled(enabled);
        filterSeekBar.setEnabled(enabled);
        tempSeekBar.setEnabled(enabled);
        setPresetButtonsEnabled(enabled);
        Log.i(logTag, "updateUI");
    }

    /**
     * Called on every onResume. A new receiver is created each time, and onPause unregisters it.
     */
    private void registerOverlayReceiver() {

        overlayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents that carry no action are ignored.
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "com.talrator.hritik.bluelightfilter.OVERLAY_MODIFIED":
                            if (visible) {
                                // On requires both the running and overlayShown flags. setChecked
                                // fires the master switch listener: on the on path it skips
                                // enableFilter because the overlay is shown, and on the off path
                                // it only changes the label, so updateUI below does the redraw.
                                if (BlueLightFilterService.running && BlueLightFilterService.overlayShown) {
                                    if (!masterSwitch.isChecked()) {
                                        masterSwitch.setChecked(true);
                                    }
                                } else {
                                    if (masterSwitch.isChecked()) {
                                        masterSwitch.setChecked(false);
                                    }
                                }
                                // Called only while the screen is visible.
                                updateUI();
                            }
                            break;
                        case "com.example.bluelightfilter.STOP_APP":
                            stopApp();
                            break;
                    }
                }
            }
        };

        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.talrator.hritik.bluelightfilter.OVERLAY_MODIFIED");
        broadcastFilter.addAction("com.example.bluelightfilter.STOP_APP");
        registerReceiver(overlayReceiver, broadcastFilter);
    }

    /**
     * Unbinds before stopping, because a bound service keeps running after stopService until its
     * clients unbind. Clearing mConnection makes onPause skip a second unbind.
     */
    private void stopApp() {
        if (mBound && mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }

        if (BlueLightFilterService.running) {
            stopService(serviceIntent);
            mService = null;
        }

        // NotificationReceiver is stopped as a service, and only when its static flag says it is
        // running.
        if (NotificationReceiver.isRunning) {
            Intent intent = new Intent(this, NotificationReceiver.class);
            stopService(intent);
        }

        Log.i(logTag, "stopApp");
        finish();
    }

    /**
     * Static and takes any Activity, so other screens can use it. It tries the market: URI first
     * and falls back to the web store page when no app handles it.
     */
    static void rateApp(Activity activity) {
        ThemeHelper.logEvent("ThanksActivity_rate");
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The store opens in its own task and is not kept in this app's back stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Checks the radio button matching App.presetId. An id matching none of the cases
     * leaves every button untouched.
     */
    private void checkSelectedPreset() {
        RadioButton selectedButton = null;

        switch (App.presetId) {
            case R.id.rb_brightest:
                selectedButton = findViewById(R.id.rb_brightest);
                break;
            case R.id.rb_bright:
                selectedButton = findViewById(R.id.rb_bright);
                break;
            case R.id.rb_dark:
                selectedButton = findViewById(R.id.rb_dark);
                break;
            case R.id.rb_darker:
                selectedButton = findViewById(R.id.rb_darker);
                break;
            case R.id.rb_noLights:
                selectedButton = findViewById(R.id.rb_noLights);
                break;
            case R.id.rb_custom:
                selectedButton = findViewById(R.id.rb_custom);
                break;

        }

        if (selectedButton != null) {
            selectedButton.setChecked(true);
        }
    }

    private boolean isPrivacyPolicyShown() {
        // getPreferences uses this activity's own private preferences file.
        return getPreferences(Context.MODE_PRIVATE).getBoolean("ppShown", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored because the permission itself is re-checked.
        if (requestCode == this.requestCode) {
            checkOverlayPermission();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.set_default_color) {
            // Animates the temperature slider from its stored progress to 900 (1900 K) over 1500
            // ms. Each frame fires the slider listener, which recolours the overlay.
            ValueAnimator tempPickerAnimator = ValueAnimator.ofInt(BlueLightFilterService.temperatureProgress, 900);
            tempPickerAnimator.setDuration(1500);

            tempPickerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    tempSeekBar.setProgress(animatedValue);
                }
            });

            tempPickerAnimator.start();
            // Set at once, so a redraw during the animation shows the target value.
            BlueLightFilterService.temperatureProgress = 900;
        }

        if (view.getId() == R.id.closeButton) {
            stopApp();
        }

        if (view.getId() == R.id.adContainer) {
            // Without an ad URL, the tap does nothing.
            if (adUrl.isEmpty())
                return;
            Intent openAdUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
            startActivity(openAdUrl);
            ThemeHelper.logEvent("CustomAdClicked");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the inflated views pick it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Shown once. The flag is written when the policy screen is launched, not when it is
        // accepted.
        if (!isPrivacyPolicyShown()) {
            Intent ppIntent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(ppIntent);
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putBoolean("ppShown", true);
            editor.apply();
        }

        launchCount = getPreferences(Context.MODE_PRIVATE).getInt("launchCount", 0) + 1;
        getPreferences(Context.MODE_PRIVATE).edit().putInt("launchCount", launchCount).apply();
        // Only the 15th onCreate opens ThanksActivity. Recreations such as rotation also count
        // toward that number.
        if (launchCount == 15) {
            Intent intent = new Intent(this, ThanksActivity.class);
            startActivity(intent);
        }

        // bindViews must come first. setMasterSwitchState runs before setListeners so its initial
        // setChecked fires no listener.
        bindViews();
        checkOverlayPermission();
        setMasterSwitchState();
        setListeners();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        getSupportActionBar().setIcon(R.drawable.launcher_foreground_icon);

        // With readAgain set to false, the XML defaults are applied only if they have never been
        // set before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy");
        // Stops the receiver from resyncing the switch for a destroyed screen.
        visible = false;
        if (overlayReceiver != null) {
            overlayReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.stop_app:
                stopApp();
                break;
            case R.id.tips:
                intent = new Intent(this, StartupInstructions.class);
                startActivity(intent);
                break;
            case R.id.pp:
                ThemeHelper.logEvent("ExplicitPrivacyPolicy");
                intent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                ThemeHelper.logEvent("MainActivity_share");
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, "Blue Light Filter")
                        .putExtra(Intent.EXTRA_TEXT, "Blue Light Filter is an app designed to protect your eyes from stress and strain by limiting the amount of blue light emitting from your device's screen." + "\n" + "\n" + "https://play.google.com/store/apps/details?id=com.example.bluelightfilter");
                Intent shareIntent = Intent.createChooser(intent, "Share App Via:");
                startActivity(shareIntent);
                break;
            case R.id.rate:
                rateApp(this);
                break;
            case R.id.send_feedback:
                ThemeHelper.logEvent("MainActivity_sendFeedback");
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
                Intent feedbackIntent = Intent.createChooser(intent, "Send Feedback:");
                startActivity(feedbackIntent);
                break;
        }


        // Every case, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(logTag, "onPause");
        // onResume always binds, so the binding is released even before onServiceConnected.
        if (mConnection != null) {
            unbindService(mConnection);
        }
        // Pairs with the registration in onResume; unregistering it twice would throw.
        unregisterReceiver(overlayReceiver);
        overlayReceiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
        // Rebuilt on every resume; stopApp uses it to stop the service.
        serviceIntent = new Intent(this, BlueLightFilterService.class);

        if (!BlueLightFilterService.running) {
            // Started before it is bound, so the service outlives the binding until stopApp stops
            // it.
            startService(serviceIntent);
        }

        // BIND_AUTO_CREATE creates the service if needed. The connection is asynchronous, so
        // mService is still null during setMasterSwitchState below.
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
        registerOverlayReceiver();
        setMasterSwitchState();
        fadeInContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        Log.i(logTag, "onStart");
        // A fresh connection is made on every start, and onResume binds with it.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                BlueLightFilterService.LocalBinder lb = (BlueLightFilterService.LocalBinder) iBinder;
                mService = lb.getService();
                mBound = true;
                // A service started by this screen loads its maximums only in onStartCommand.
                updateUI();
                Log.i(logTag, "ServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // After the service is lost, the listeners stop forwarding values but still update
                // their labels.
                mBound = false;
                Log.i(logTag, "ServiceDisconnected");

            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
        // onPause has already unbound the service; these are cleared so the listeners return early
        // until the next onStart and onServiceConnected.
        mService = null;
        mConnection = null;
        Log.i(logTag, "onStop");
    }
}
