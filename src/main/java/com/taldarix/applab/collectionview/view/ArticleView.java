/*
 * Stacks an article's content view under a spinning wheel in one frame. The wheel is added once in
 * the constructor, and content is always inserted beneath it. Callers swap the content with
 * setContentView and toggle the wheel with setContentReady. They learn the content area's size
 * through the listener: at once when it is registered after layout, and after each later size
 * change.
 */
package com.taldarix.applab.collectionview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.R;

/**
 * The view of an article in a collection view: the view of its content controller, with a
 * spinning wheel over it until the content is ready to be shown.
 */
public class ArticleView extends FrameLayout
{
	/**
	 * Told the size the content has to show in.
	 */
	public interface OnSizeChangedListener
	{
		void onSizeChanged(int width, int height);
	}

	private final View _spinningWheel;
	private View _contentView = null;
	private OnSizeChangedListener _onSizeChangedListener = null;

	public ArticleView(Context context)
	{
		super(context);
		_spinningWheel = LayoutInflater.from(context).inflate(R.layout.spinning_wheel, this, false);
		addView(_spinningWheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Shows the content's view in place of any shown before, under the spinning wheel.
	 */
	public void setContentView(View contentView)
	{
		if (_contentView != null)
		{
			removeView(_contentView);
		}
		_contentView = contentView;
		if (contentView != null)
		{
			// Index 0 places the content below the wheel, which stays the last child, so the wheel
			// draws on top.
			addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Hides the spinning wheel once the content is ready, and shows it again when it is not.
	 */
	public void setContentReady(boolean isReady)
	{
		_spinningWheel.setVisibility(isReady ? GONE : VISIBLE);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener)
	{
		_onSizeChangedListener = listener;
		// A listener set after layout would otherwise wait for the next size change, so it gets
		// the current size now; a width of 0 means no layout has happened yet.
		if (listener != null && getWidth() > 0)
		{
			listener.onSizeChanged(getWidth(), getHeight());
		}
	}

	/**
	 * The listener is told after the layout pass, so that it may lay out the content again.
	 */
	@Override
	protected void onSizeChanged(final int width, final int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Skipped if the size changed again before the post ran, so only the latest size
				// reaches the listener.
				if (_onSizeChangedListener != null && getWidth() == width && getHeight() == height)
				{
					_onSizeChangedListener.onSizeChanged(width, height);
				}
			}
		});
	}
}
