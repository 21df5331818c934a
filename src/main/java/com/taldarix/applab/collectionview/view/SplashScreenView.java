/*
 * A plain FrameLayout whose only addition is becoming clickable in postConstruct, which must be
 * called after inflation before it blocks touches.
 */
package com.taldarix.applab.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Covers the collection view until the first collection is ready to show.
 */
public class SplashScreenView extends FrameLayout
{
	public SplashScreenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Makes the splash take the touches, so that nothing under it is tapped while it shows.
	 */
	public void postConstruct()
	{
		setClickable(true);
	}
}
