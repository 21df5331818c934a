/*
 * Scrolls in two phases. onInterceptTouchEvent watches touches bound for the child and claims the
 * gesture once it passes the touch slop. onTouchEvent then scrolls by each move's delta and, on
 * release, flings with the tracked velocity, which computeScroll steps through frame by frame.
 * Every position passes through the clamping scrollTo, so drags and flings both stop at the
 * content's edges.
 */
package com.taldarix.applab.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * Scrolls its content in both directions: it is dragged and flung within the content's bounds. The
 * content is measured at its own size, not the view's.
 */
public class ScrollView2D extends FrameLayout
{
	@Inject
	ScrollerFactory _scrollerFactory;

	private final OverScroller _scroller;
	private final int _touchSlop;
	private final int _minimumFlingVelocity;
	private final int _maximumFlingVelocity;
	private VelocityTracker _velocityTracker = null;
	private boolean _isDragging = false;
	private float _lastX;
	private float _lastY;

	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injected first, since the scroller below comes from the injected factory.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_scroller = _scrollerFactory.createOverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		_touchSlop = configuration.getScaledTouchSlop();
		_minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		_maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
	{
		LayoutParams params = (LayoutParams) child.getLayoutParams();
		// Margins and the parent's spec are ignored: a set size is exact and anything else is
		// unbounded, so the child can grow larger than the view.
		child.measure(childSpec(params.width), childSpec(params.height));
	}

	private static int childSpec(int size)
	{
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_lastX = event.getX();
				_lastY = event.getY();
				// A touch during a fling stops it and takes over.
				_isDragging = !_scroller.isFinished();
				_scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Crossing the slop on either axis starts a drag, and the last position resets
				// there so the first scroll step leaves out the slop distance.
				if (Math.abs(event.getX() - _lastX) > _touchSlop || Math.abs(event.getY() - _lastY) > _touchSlop)
				{
					_isDragging = true;
					_lastX = event.getX();
					_lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_isDragging = false;
				break;
			default:
				break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent and cancels it for the
		// child.
		return _isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (_velocityTracker == null)
		{
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_scroller.forceFinished(true);
				_lastX = event.getX();
				_lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving 10 px left gives scrollBy(10, 0), so the content follows the
				// finger.
				scrollBy(Math.round(_lastX - event.getX()), Math.round(_lastY - event.getY()));
				_lastX = event.getX();
				_lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Velocity in pixels per second, capped at the system maximum, and negated for the
				// fling like the drag delta.
				_velocityTracker.computeCurrentVelocity(1000, _maximumFlingVelocity);
				int velocityX = (int) _velocityTracker.getXVelocity();
				int velocityY = (int) _velocityTracker.getYVelocity();
				if (Math.abs(velocityX) > _minimumFlingVelocity || Math.abs(velocityY) > _minimumFlingVelocity)
				{
					// Bounds of 0 to the maximum scroll keep the fling inside the content, and
					// postInvalidateOnAnimation starts the computeScroll frames.
					_scroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
					postInvalidateOnAnimation();
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
			default:
				break;
		}
		return true;
	}

	private void endDrag()
	{
		_isDragging = false;
		_velocityTracker.recycle();
		_velocityTracker = null;
	}

	@Override
	public void computeScroll()
	{
		if (_scroller.computeScrollOffset())
		{
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Keeps the scroll position within the content.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		// Clamped to 0..max on each axis; for example, a child 1500 wide in a 1000-wide view with
		// 20 px padding on each side gives a maximum of 540.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	private int getMaxScrollX()
	{
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getMaxScrollY()
	{
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}
}
