package com.taldarix.applab.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
		activity.setRequestedOrientation(MainApplication.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * The size of the screen in pixels that the app may draw on.
	 */
	public Dimension getUsableScreenDimensions()
	{
		DisplayMetrics metrics = MainApplication.getAppContext().getResources().getDisplayMetrics();
		return new Dimension(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The share of full image resolution to ask for, in percent: full from extra-high density on,
	 * less on coarser screens.
	 */
	public int getImageSizePercent()
	{
		float density = MainApplication.getAppContext().getResources().getDisplayMetrics().density;
		return Math.round(Math.min(1f, density / 2f) * 100);
	}
}
