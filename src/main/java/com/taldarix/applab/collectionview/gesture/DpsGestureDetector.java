/*
 * One shared detector feeds touch events to a platform GestureDetector and routes single taps
 * through the view tree under the attached root. The root is set by attach, and the platform
 * detector is created on the first event. A tap is matched against each view's on-screen
 * rectangle, using the raw screen coordinates of the event, not the view's local ones. The search
 * goes depth-first, trying the children of a group from last to first before the group itself.
 * isDpsHandlingPointer lets other code see whether a touch sequence is in progress.
 */
package com.taldarix.applab.collectionview.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one central gesture detector of the collection views. It takes touch events in screen
 * coordinates, from the collection view and from web views that give a gesture up, recognizes the
 * gestures and hands each to the deepest view under it that has an OnGestureListener, then to the
 * views around that one until a listener handles it.
 */
@Singleton
public class DpsGestureDetector
{
	private final Context _context;
	private GestureDetector _gestureDetector;
	private View _rootView;
	/**
	 * Volatile so that a read from another thread sees the latest down or up.
	 */
	private volatile boolean _isHandlingPointer = false;

	@Inject
	public DpsGestureDetector(Context context)
	{
		_context = context;
	}

	/**
	 * Makes the view the one whose views receive the gestures, until it detaches.
	 */
	public void attach(View rootView)
	{
		_rootView = rootView;
	}

	public void detach(View rootView)
	{
		// Only the root that is currently attached is cleared; detaching an older root after a
		// newer one attached leaves the newer one in place.
		if (_rootView == rootView)
		{
			_rootView = null;
		}
	}

	/**
	 * Whether a pointer went down and is not yet up or cancelled.
	 */
	public boolean isDpsHandlingPointer()
	{
		return _isHandlingPointer;
	}

	/**
	 * @param event a touch event in screen coordinates; called on the UI thread
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (_gestureDetector == null)
		{
			// The listener reads _rootView at tap time, so a root attached after creation still
			// receives taps.
			_gestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					return dispatchSingleTapUp(_rootView, e);
				}
			});
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
		{
			// The flag is set before the detector runs and cleared after it, so it is true during
			// the detector's callbacks for the up event.
			_isHandlingPointer = true;
		}
		boolean handled = _gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			_isHandlingPointer = false;
		}
		return handled;
	}

	private boolean dispatchSingleTapUp(View view, MotionEvent e)
	{
		// Returns false when nothing is attached, and for views that are invisible, gone, or
		// outside the tap.
		if (view == null || view.getVisibility() != View.VISIBLE || !contains(view, e.getRawX(), e.getRawY()))
		{
			return false;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			// The last child is drawn on top, so it is offered the tap first.
			for (int i = group.getChildCount() - 1; i >= 0; i--)
			{
				if (dispatchSingleTapUp(group.getChildAt(i), e))
				{
					return true;
				}
			}
		}
		// A view that takes clicks itself, such as the update pill, ends the dispatch.
		return view instanceof HasOnGestureListener ? ((HasOnGestureListener) view).getOnGestureListener().onSingleTapUp(e) : view.isClickable();
	}

	private static boolean contains(View view, float x, float y)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The right and bottom edges are exclusive; for example, a view at x 100 with width 50
		// covers x from 100 up to but not including 150.
		return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
	}
}
