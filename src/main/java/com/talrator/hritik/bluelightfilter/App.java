/*
 * Application subclass holding process-wide static fields; AdjustActivity sets presetId to
 * R.id.rb_custom after a manual slider change.
 */
package com.talrator.hritik.bluelightfilter;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class App extends Application
{
	private static int defaultValue = 35;
	private static int cachedValue;
	public static int presetId = -1;
	public static FirebaseAnalytics analytics;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
