/*
 * Reads device and package facts through the application context: the orientation rule, the
 * launcher label, the image size percent, the display size and the version name. Each call reads
 * them afresh, and nothing is cached.
 */
package com.taldarix.applab.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.articlemodel.Dimension;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts and rules that depend on the device.
 */
@Singleton
public class DeviceUtils
{
	@Inject
	public DeviceUtils()
	{
	}

	/**
	 * Phones keep the activity in portrait; on tablets it turns with the device.
	 */
	public void setOrientation(Activity activity)
	{
		// On tablets, unspecified lets the system and the sensor decide the orientation.
		activity.setRequestedOrientation(MainApplication.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * The app's name as the launcher shows it.
	 */
	public String getApplicationLabel()
	{
		Context context = MainApplication.getAppContext();
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	/**
	 * The percent of their shown size at which images are fetched: half on low-memory devices.
	 */
	public int getImageSizePercent()
	{
		ActivityManager activityManager = (ActivityManager) MainApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// isLowRamDevice is the system's own low-memory flag.
		return activityManager.isLowRamDevice() ? 50 : 100;
	}

	/**
	 * The size of the display in pixels.
	 */
	public Dimension getUsableScreenDimensions()
	{
		DisplayMetrics metrics = MainApplication.getAppContext().getResources().getDisplayMetrics();
		// Width and height follow the display metrics, so they reflect the current orientation.
		return new Dimension(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The app's version as the store shows it (the manifest's versionName).
	 */
	public String getMarketingVersion()
	{
		Context context = MainApplication.getAppContext();
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app's own package is always installed, so this case does not arise in practice
			// and is turned into an unchecked error.
			throw new IllegalStateException(e);
		}
	}
}
