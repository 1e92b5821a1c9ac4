/*
 * Dialog-styled screen for tuning the overlay's dimming and filter strength while the filter
 * service runs. Each resume starts the service if it is not running, binds to it and registers for
 * OVERLAY_MODIFIED broadcasts. Once bound, refreshControls loads the saved values and the service
 * maxima into the sliders and enables them only while the overlay is shown. Slider moves go
 * straight to the bound service, and the final value is saved when the user lets go. onStart must
 * build the ServiceConnection before onResume binds with it, and onPause releases both the binding
 * and the receiver.
 */
package com.talrator.hritik.bluelightfilter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Show percent and allow adjusting filter intensity when Blue Light Filter is enabled
 */
public class AdjustActivity extends AppCompatActivity
{
	/**
	 * Static flag, true only between onResume and onPause; the overlay receiver ignores broadcasts
	 * while it is false.
	 */
	public static boolean visible;
	private BlueLightFilterService service;
	private boolean bound;
	private BroadcastReceiver receiver;
	
	// region Elements
	private SeekBar filterSeekBar;
	private SeekBar brightnessSeekBar;
	private TextView filterPercent;
	private TextView brightnessPercent;
	private TextView disabledText;
	// endregion
	
	private void attachSeekBarListeners()
	{
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Moves are ignored until onServiceConnected sets service, and again after onStop
				// clears it.
				if (service == null)
					return;

				service.setBrightness(progress);
				// Integer division truncates; for example, progress 117 with a maximum of 235
				// gives 11700 / 235 = 49 %.
				brightnessPercent.setText(String.valueOf(progress * 100 / BlueLightFilterService.brightnessMax) + " %");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The value is saved once, on release, rather than on every progress step;
				// presetId then becomes R.id.rb_custom.
				ThemeHelper.saveBrightness(AdjustActivity.this, brightnessSeekBar.getProgress());
				App.presetId = R.id.rb_custom;
			}
		});
		
		filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (service == null)
					return;

				service.setFilterAlpha(progress);
				// For example, 60 of a maximum of 120 shows 6000 / 120 = 50 %.
				filterPercent.setText(String.valueOf(progress * 100 / BlueLightFilterService.filterMax) + " %");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				ThemeHelper.saveIntensity(AdjustActivity.this, filterSeekBar.getProgress());
				App.presetId = R.id.rb_custom;
			}
		});
	}
	
	void findViews()
	{
		brightnessSeekBar = findViewById(R.id.adjust_brightness_seekbar);
		filterSeekBar = findViewById(R.id.adjust_filter_intensity_seekbar);
		brightnessPercent = findViewById(R.id.adjust_brightness_percent);
		filterPercent = findViewById(R.id.adjust_filter_percent);
		disabledText = findViewById(R.id.disabled);
	}
	
	void refreshControls()
	{
		int brightness = ThemeHelper.getSavedBrightness(this);
		int filterIntensity = ThemeHelper.getSavedIntensity(this);
		// The maxima are read here, after the bind, because a service that is not running yet
		// loads them only in onStartCommand; they are set before progress so it is not clamped.
		brightnessSeekBar.setMax(BlueLightFilterService.brightnessMax);
		filterSeekBar.setMax(BlueLightFilterService.filterMax);
		brightnessSeekBar.setProgress(brightness);
		filterSeekBar.setProgress(filterIntensity);
		brightnessPercent.setText(String.valueOf(brightness * 100 / BlueLightFilterService.brightnessMax) + " %");
		filterPercent.setText(String.valueOf(filterIntensity * 100 / BlueLightFilterService.filterMax) + " %");
		
		// overlayShown is read straight from the service's static field, so this also works after
		// a broadcast without asking the binder.
		if(BlueLightFilterService.overlayShown)
		{
			filterSeekBar.setEnabled(true);
			brightnessSeekBar.setEnabled(true);
			disabledText.setVisibility(View.GONE);
		}

		else
		{
			brightnessSeekBar.setEnabled(false);
			filterSeekBar.setEnabled(false);
			disabledText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ThemeHelper.applyAdjustDialogTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adjust);
		ThemeHelper.applyBackgroundColor(this, findViewById(R.id.adjust_text));
		
		findViews();
		attachSeekBarListeners();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// A new connection is built on every start because onStop drops it; the bind in onResume
		// uses this instance.
		serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				BlueLightFilterService.LocalBinder localBinder = (BlueLightFilterService.LocalBinder) binder;
				service = localBinder.getService();
				bound = true;
				refreshControls();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				bound = false;
			}
		};
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Clearing service turns both slider listeners into no-ops while the activity is stopped.
		service = null;
		serviceConnection = null;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		visible = false;
		
		// onResume always binds, so the binding is released even before onServiceConnected.
		unbindService(serviceConnection);
		
		unregisterReceiver(receiver);
		// A fresh receiver is created in the next onResume, so the old one is not kept.
		receiver = null;
	}
	
	ServiceConnection serviceConnection;
	private Intent serviceIntent;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(!visible)
					return;
				
				refreshControls();
			}
		};
		
		serviceIntent = new Intent(this, BlueLightFilterService.class);
		// The start runs only when the service's running flag is false, so onStartCommand, which
		// loads the maxima and colors, is not repeated while the service is alive.
		if(!BlueLightFilterService.running)
			startService(serviceIntent);
		
		// BIND_AUTO_CREATE keeps the service up while bound; onServiceConnected then calls
		// refreshControls.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		visible = true;
		registerOverlayReceiver();
		
	}
	
	private void registerOverlayReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// Same action string the service sends when it adds or removes its overlay views.
		filter.addAction("com.talrator.hritik.bluelightfilter.OVERLAY_MODIFIED");
		
		registerReceiver(receiver, filter);
	}
}
