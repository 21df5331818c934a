/*
 * Contract for taps dispatched by DpsGestureDetector; only single tap up is defined, and the
 * nested class provides a base that handles nothing.
 */
package com.taldarix.applab.collectionview.gesture;

import android.view.MotionEvent;

/**
 * Receives the gestures that the central DpsGestureDetector recognizes on a view.
 */
public interface OnGestureListener
{
	/**
	 * @param e the up event of the tap, in screen coordinates
	 * @return whether the tap was handled; an unhandled tap goes on to the enclosing views
	 */
	boolean onSingleTapUp(MotionEvent e);

	/**
	 * Handles no gesture; subclasses override what they handle.
	 */
	class SimpleOnGestureListener implements OnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Returning false lets the tap move on to the enclosing views.
			return false;
		}
	}
}
