/*
 * Foreground service that draws two full-screen overlay views: a colored filter layer and a black
 * brightness layer, whose alpha sets filter strength and dimming. onStartCommand posts the
 * notification, creates the layers, loads the maxima and filter color into static fields and sets
 * running. Clients bind through LocalBinder and call enableFilter, disableFilter, setBrightness
 * and setFilterAlpha. enableFilter and disableFilter fade the alpha in or out with ValueAnimators
 * and broadcast OVERLAY_MODIFIED when the views are added or removed. The static flags running and
 * overlayShown, the maxima and the color are read directly by other classes.
 */
package com.talrator.hritik.bluelightfilter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

/**
 * Class to run Blue Light Filter
 * Functions: Manage Filter colors and brightnesses
 */
public class BlueLightFilterService extends Service
{
	/**
	 * Alpha ceilings for the two layers; these defaults hold until onStartCommand replaces them
	 * from ThemeHelper. They feed Color.argb, whose alpha range is 0 to 255.
	 */
	public static int filterMax = 120;
	public static int brightnessMax = 235;
	public static int temperatureProgress = 900;
	/**
	 * Initial RGB of the filter layer; loadColorPrefs overwrites all three in onStartCommand.
	 */
	public static int filterRed = ColorTemperature.getKelvinChannel(0),
			filterGreen = ColorTemperature.getKelvinChannel(1),
			filterBlue = ColorTemperature.getKelvinChannel(2);
	
	public static boolean running;
	LinearLayout filterLayer, brightnessLayer;
	/**
	 * True from addView in enableFilter until the fade-out ends in disableFilter, so it stays true
	 * during the 1500 ms fade.
	 */
	public static boolean overlayShown;
	RemoteViews notificationViews;
	private final IBinder binder = new LocalBinder();
	/**
	 * Used both for the channel created in onCreate and by the notification builder on Android O
	 * and later.
	 */
	private final String channelId = "BLFCID98";
	
	private void loadColorPrefs()
	{
		SharedPreferences preferences = getSharedPreferences("color", MODE_PRIVATE);
		// When nothing has been saved yet, the color defaults to red 255, green 131, blue 0.
		filterRed = preferences.getInt("red", 255);
		filterGreen = preferences.getInt("green", 131);
		filterBlue = preferences.getInt("blue", 0);
	}
	
	/**
	 * Generate layout params on the basis of android version
	 * @return LayoutParams instance
	 */
	private WindowManager.LayoutParams createOverlayParams()
	{
		WindowManager.LayoutParams params;
		
		// Android O and later need TYPE_APPLICATION_OVERLAY; older versions use
		// TYPE_SYSTEM_OVERLAY.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			params = new WindowManager.LayoutParams();
			params.format = PixelFormat.TRANSLUCENT;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input reach the apps
			// beneath the overlay.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		}

		else
		{
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSLUCENT);
		}
		return params;
	}
	
	/**
	 * Register buttons for notification and create notification
	 */
	public void startForegroundNotification()
	{
		Intent showIntent = new Intent(this, MainActivity.class);
		// Tapping the notification body opens MainActivity.
		PendingIntent showPendingIntent = PendingIntent.getActivity(this, 0, showIntent, 0);
		notificationViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
		
		registerNotificationActions();
		
		Notification.Builder notificationBuilder = new Notification.Builder(this).setContent(notificationViews)
				.setContentIntent(showPendingIntent).setPriority(Notification.PRIORITY_MAX).setSmallIcon(R.drawable.launcher_foreground_icon);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationBuilder.setChannelId(channelId);
		
		// Putting the service in the foreground with this notification lets it keep running while
		// its overlays are shown.
		startForeground(982351, notificationBuilder.build());
	}
	
	/**
	 * Change only the brightness value
	 */
	public void setBrightness(int alpha)
	{
		// A no-op unless the views are attached. Higher alpha means darker; for example, 235
		// paints argb(235, 0, 0, 0).
		if(overlayShown && brightnessLayer != null)
			brightnessLayer.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}
	
	/**
	 * Start filters
	 * @param brightness Max brightness for animation
	 * @param filterAlpha Max alpha value for animation
	 */
	public void enableFilter(final int brightness, final int filterAlpha)
	{
		// Also returns while a disableFilter fade is in progress, because overlayShown is still
		// true then.
		if(overlayShown)
			return;
		
		final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		
		if(filterLayer == null || brightnessLayer == null)
		{
			createOverlayLayers();
		}
		
		assert windowManager != null;
		
		if(!overlayShown)
		{
			// The filter layer is added first and the brightness layer second, each with its own
			// params object.
			windowManager.addView(filterLayer, createOverlayParams());
			windowManager.addView(brightnessLayer, createOverlayParams());
			overlayShown = true;
			// Lets AdjustActivity re-run refreshControls and enable its sliders.
			sendBroadcast(new Intent("com.talrator.hritik.bluelightfilter.OVERLAY_MODIFIED"));
		}
		
		// Both layers fade in from 0 to the given targets over 1000 ms, with each frame writing
		// the animated alpha.
		ValueAnimator brightnessAnimator = ValueAnimator.ofInt(0, brightness);
		ValueAnimator filterAnimator = ValueAnimator.ofInt(0, filterAlpha);
		brightnessAnimator.setDuration(1000);
		filterAnimator.setDuration(1000);
		
		brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int value = (int) animation.getAnimatedValue();
				brightnessLayer.setBackgroundColor(Color.argb(value, 0, 0, 0));
			}
		});
		
		filterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int value = (int) animation.getAnimatedValue();
				filterLayer.setBackgroundColor(Color.argb(value, filterRed, filterGreen, filterBlue));
			}
		});
		
		brightnessAnimator.start();
		filterAnimator.start();
		// This sets the filter to the saved intensity at once; the running filterAnimator keeps
		// writing its own values on later frames until it reaches filterAlpha.
		applyFilterColor();
	}
	
	public void createOverlayLayers()
	{
		brightnessLayer = new LinearLayout(this);
		filterLayer = new LinearLayout(this);
	}
	
	/**
	 * Change only the filter alpha value
	 */
	public void setFilterAlpha(int alpha)
	{
		// Uses the current filterRed, filterGreen and filterBlue, so it picks up the color loaded
		// in onStartCommand.
		if(overlayShown && filterLayer != null)
			filterLayer.setBackgroundColor(Color.argb(alpha, filterRed, filterGreen, filterBlue));
	}
	
	/**
	 * Fade out the filters from the saved values and remove the overlay views
	 */
	public void disableFilter()
	{
		if(overlayShown)
		{
			final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			
			// The fade starts from the saved values, not from the layers' current alpha.
			ValueAnimator brightnessAnimator = ValueAnimator.ofInt(ThemeHelper.getSavedBrightness(this), 0);
			ValueAnimator filterAnimator = ValueAnimator.ofInt(ThemeHelper.getSavedIntensity(this), 0);
			brightnessAnimator.setDuration(1500);
			filterAnimator.setDuration(1500);
			
			// Only the filter animator gets an end listener; both fades last 1500 ms, and it
			// removes both views.
			filterAnimator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// The check ensures the views are removed and the broadcast sent only once,
					// even if the flag was already cleared.
					if(overlayShown)
					{
						windowManager.removeView(filterLayer);
						windowManager.removeView(brightnessLayer);
						overlayShown = false;
						sendBroadcast(new Intent("com.talrator.hritik.bluelightfilter.OVERLAY_MODIFIED"));
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animation)
				{
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation)
				{
				
				}
			});
			
			brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					int value = (int) animation.getAnimatedValue();
					brightnessLayer.setBackgroundColor(Color.argb(value, 0, 0, 0));
				}
			});
			
			filterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					int value = (int) animation.getAnimatedValue();
					filterLayer.setBackgroundColor(Color.argb(value, filterRed, filterGreen, filterBlue));
				}
			});
			
			brightnessAnimator.start();
			filterAnimator.start();
		}
	}
	
	public void applyFilterColor()
	{
		// Needs filterLayer to exist, which onStartCommand ensures by calling createOverlayLayers.
		filterLayer.setBackgroundColor(Color.argb(ThemeHelper.getSavedIntensity(this), filterRed, filterGreen, filterBlue));
	}
	
	/**
	 * Set pending intents for notification's action buttons
	 */
	public void registerNotificationActions()
	{
		Intent actionIntent = new Intent(this, NotificationReceiver.class);
		actionIntent.setAction("com.talrator.hritik.bluelightfilter.ENABLE_DISABLE");
		// All four use request code 0, but their intents differ by action, so each is a separate
		// PendingIntent.
		PendingIntent actionEnable = PendingIntent.getService(this, 0, actionIntent, 0);
		
		actionIntent = new Intent(this, NotificationReceiver.class);
		actionIntent.setAction("com.talrator.hritik.bluelightfilter.ADJUST");
		PendingIntent actionAdjust = PendingIntent.getService(this, 0, actionIntent, 0);
		
		actionIntent = new Intent(this, NotificationReceiver.class);
		actionIntent.setAction("com.talrator.hritik.bluelightfilter.OPEN_APP");
		PendingIntent actionOpenApp = PendingIntent.getService(this, 0, actionIntent, 0);
		
		actionIntent = new Intent(this, NotificationReceiver.class);
		actionIntent.setAction("com.talrator.hritik.bluelightfilter.STOP_APP");
		PendingIntent actionStopApp = PendingIntent.getService(this, 0, actionIntent, 0);
		
		notificationViews.setOnClickPendingIntent(R.id.enable_disable, actionEnable);
		notificationViews.setOnClickPendingIntent(R.id.adjust, actionAdjust);
		notificationViews.setOnClickPendingIntent(R.id.open_app, actionOpenApp);
		notificationViews.setOnClickPendingIntent(R.id.stop_app, actionStopApp);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// The same binder is returned for every bind, so clients share this instance.
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Notification channels exist only from Android O.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, "Notification Channel", importance);
			channel.setDescription("Blue Light Filter Notification Channel");
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			assert notificationManager != null;
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(overlayShown)
			disableFilter();
		
		running = false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForegroundNotification();
		// Fresh layer views are created on every start command.
		createOverlayLayers();
		running = true;
		// The maxima are loaded only here, so bound clients see the defaults until a start command
		// has run.
		filterMax = ThemeHelper.getMaxIntensity(this);
		brightnessMax = ThemeHelper.getMaxDim(this);
		loadColorPrefs();
		// START_NOT_STICKY: if the system kills the service, it is not recreated until something
		// starts it again.
		return Service.START_NOT_STICKY;
	}
	
	class LocalBinder extends Binder
	{
		/**
		 * Returns the running service object itself, so the binder is useful only to callers in
		 * the same process.
		 */
		BlueLightFilterService getService()
		{
			return BlueLightFilterService.this;
		}
	}
}
