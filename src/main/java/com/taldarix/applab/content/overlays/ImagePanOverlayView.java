/*
 * Adds automatic panning to a scrollable frame overlay: an overlay lifecycle delegate joins the
 * inherited lifecycle group, and its auto-start callback posts a pan to the UI thread. A pan is
 * one ObjectAnimator that moves the scroll view's scrollX and scrollY from the top left to the far
 * corner of its content. Leaving the view or the far window cancels the pan, and a touch cancels
 * it and marks the overlay as started by hand.
 */
package com.taldarix.applab.content.overlays;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.taldarix.applab.articlemodel.ImagePanOverlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.SignalFactory;

/**
 * An image larger than the overlay that the reader pans within its bounds; with auto-start it pans
 * once from its top left to its bottom right when it comes into view.
 */
public class ImagePanOverlayView extends ScrollableFrameOverlayView
{
	/**
	 * In milliseconds, the length of one pan.
	 */
	static final int PAN_DURATION = 4000;

	private final OverlayLifecycleDelegate _overlayLifecycle;
	private ObjectAnimator _panAnimator = null;

	public ImagePanOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImagePanOverlay data,
			float anchorScale, SignalFactory signalFactory)
	{
		super(collectionContext, contentContext, data, data.asset, anchorScale, signalFactory);
		_overlayLifecycle = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), data.autoStart,
				data.autoStartDelay, collectionContext, AsyncTask.THREAD_POOL_EXECUTOR, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						pan();
					}
				});
			}

			@Override
			public void onExitInView()
			{
				super.onExitInView();
				stopPan();
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				stopPan();
			}
		};
		_lifecycle.add(_overlayLifecycle);
	}

	private void pan()
	{
		// With no content child there is nothing to measure, so nothing to pan.
		if (_scrollView.getChildCount() == 0)
		{
			return;
		}
		stopPan();
		// Reset to the origin so a repeated auto-start pans from the top left without a jump when
		// the animator starts.
		_scrollView.scrollTo(0, 0);
		// Example: content 2000×1500 in a 1000×750 scroller pans scrollX from 0 to 1000 and
		// scrollY from 0 to 750 over four seconds.
		_panAnimator = ObjectAnimator.ofPropertyValuesHolder(_scrollView,
				PropertyValuesHolder.ofInt("scrollX", 0, _scrollView.getChildAt(0).getWidth() - _scrollView.getWidth()),
				PropertyValuesHolder.ofInt("scrollY", 0, _scrollView.getChildAt(0).getHeight() - _scrollView.getHeight()));
		_panAnimator.setDuration(PAN_DURATION);
		_panAnimator.start();
	}

	private void stopPan()
	{
		if (_panAnimator != null)
		{
			_panAnimator.cancel();
			_panAnimator = null;
		}
	}

	/**
	 * The reader's own panning stops the automatic one, or keeps it from starting.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			stopPan();
			if (_overlayLifecycle.getState() == IContentLifecycle.LifecycleState.IN_VIEW)
			{
				_overlayLifecycle.manuallyStart();
			}
		}
		// The touch is passed on unchanged, so the reader's drag still scrolls.
		return super.onInterceptTouchEvent(event);
	}
}
