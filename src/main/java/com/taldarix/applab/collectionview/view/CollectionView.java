/*
 * Links the injected gesture detector to this view's time in the window and mirrors every touch to
 * it in screen coordinates. It then lets the normal dispatch run, so the detector sees touches
 * whichever child takes them.
 */
package com.taldarix.applab.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.gesture.DpsGestureDetector;

import javax.inject.Inject;

/**
 * The view of a collection fragment: it holds the view of the entity shown, the splash screen and
 * the HUD's views, and feeds every touch to the central gesture detector before its children
 * get it.
 */
public class CollectionView extends FrameLayout
{
	@Inject DpsGestureDetector _gestureDetector;

	public CollectionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injection happens in the constructor, before onAttachedToWindow uses the detector.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		_gestureDetector.attach(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		_gestureDetector.detach(this);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		MotionEvent screenEvent = MotionEvent.obtain(event);
		// Raw coordinates make the detector's positions independent of where this view sits on
		// screen; the copy is recycled and the children get the untouched original.
		screenEvent.setLocation(event.getRawX(), event.getRawY());
		_gestureDetector.onTouchEvent(screenEvent);
		screenEvent.recycle();
		return super.dispatchTouchEvent(event);
	}
}
