/*
 * Decodes each image of the sequence on the AsyncTask thread pool, downsampled toward the view's
 * size or its bounds, and shows the frames in an ImageView. State changes from the lifecycle
 * delegate start decoding once the content is loaded, stop playback when it leaves the view, and
 * recycle every frame at NOT_LOADED. Playback posts a runnable on the view that moves one frame
 * per tick at the frame rate until the last frame, then reports a stop to the tracker. A play
 * asked for before decoding ends is remembered and started in onPostExecute.
 */
package com.taldarix.applab.content.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taldarix.applab.analytics.OverlayTracker;
import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.ImageSequenceOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.gesture.HasOnGestureListener;
import com.taldarix.applab.collectionview.gesture.OnGestureListener;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its images one after the other at its frame rate, once through, like a flip book: on a tap,
 * or with auto-start when it comes into view. The frames are decoded while it is near or in view,
 * at the size it is shown at, and freed once out of reach.
 */
public class ImageSequenceOverlayView extends ImageView implements IOverlayView, HasOnGestureListener
{
	static final int DEFAULT_FRAMES_PER_SECOND = 12;

	private final DynamicContentContext _contentContext;
	private final ImageSequenceOverlay _data;
	private final BitmapUtils _bitmapUtils;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final OverlayTracker _tracker;
	/** Set on the UI thread once the frames are decoded. */
	private List<Bitmap> _frames = null;
	private AsyncTask<Void, Void, List<Bitmap>> _decodeTask = null;
	/**
	 * Index of the frame on screen while playing; play resets it to 0.
	 */
	private int _frame = 0;
	private boolean _playWhenDecoded = false;

	private final Runnable _nextFrame = new Runnable()
	{
		@Override
		public void run()
		{
			// Example: three frames at 12 fps show frames 1 and 2 about 83 ms apart; at the last
			// index the else branch ends playback and tracks the stop.
			if (_frames != null && _frame < _frames.size() - 1)
			{
				setImageBitmap(_frames.get(++_frame));
				postDelayed(this, 1000 / framesPerSecond());
			}
			else
			{
				_tracker.trackStop();
			}
		}
	};

	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			if (_lifecycleDelegate.getState() != IContentLifecycle.LifecycleState.IN_VIEW)
			{
				// Outside the view the tap is declined, which reports it as unhandled.
				return false;
			}
			_lifecycleDelegate.manuallyStart();
			_tracker.trackStart(false);
			play();
			return true;
		}
	};

	public ImageSequenceOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext,
			ImageSequenceOverlay data, BitmapUtils bitmapUtils)
	{
		super(collectionContext.getActivity());
		_contentContext = contentContext;
		_data = data;
		_bitmapUtils = bitmapUtils;
		_tracker = new OverlayTracker(data, (Article) contentContext.getDynamicContent(), contentContext.getCollectionElement());
		setScaleType(ScaleType.FIT_XY);
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), data.autoStart,
				data.autoStartDelay, collectionContext, AsyncTask.THREAD_POOL_EXECUTOR, new SignalFactory())
		{
			@Override
			public void onAutoStart()
			{
				// Posted so that play runs on the view's UI thread, where the frame fields and the
				// image are changed.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						_tracker.trackStart(true);
						play();
					}
				});
			}
		};
		_lifecycleDelegate.getStateChangedSignal().add(new Signal.Handler<IContentLifecycle.LifecycleState>()
		{
			@Override
			public void onDispatch(IContentLifecycle.LifecycleState state)
			{
				onStateChanged(state);
			}
		});
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public Overlay getData()
	{
		return _data;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	private int framesPerSecond()
	{
		// A rate of zero or below falls back to 12, which also keeps the 1000 / fps delay from
		// dividing by zero.
		return _data.framesPerSecond > 0 ? _data.framesPerSecond : DEFAULT_FRAMES_PER_SECOND;
	}

	/**
	 * Plays from the first frame; before the frames are decoded, once they are.
	 */
	private void play()
	{
		// Removing a waiting tick first makes a replay restart from frame 0 instead of running two
		// tick chains at once.
		removeCallbacks(_nextFrame);
		if (_frames == null)
		{
			_playWhenDecoded = true;
			return;
		}
		_frame = 0;
		// If every image failed to decode, the list is empty and play shows nothing and tracks no
		// stop.
		if (!_frames.isEmpty())
		{
			setImageBitmap(_frames.get(0));
			postDelayed(_nextFrame, 1000 / framesPerSecond());
		}
	}

	private void onStateChanged(IContentLifecycle.LifecycleState state)
	{
		// Any state outside the view stops the frames from advancing and drops a waiting play; the
		// current frame stays shown.
		if (state != IContentLifecycle.LifecycleState.IN_VIEW)
		{
			removeCallbacks(_nextFrame);
			_playWhenDecoded = false;
		}
		if (state == IContentLifecycle.LifecycleState.NOT_LOADED)
		{
			unload();
		}
		else if (_frames == null && _decodeTask == null)
		{
			// The task field keeps a second decode from starting while one runs.
			decode();
		}
	}

	private void decode()
	{
		// Before layout the target size falls back to the overlay bounds, and to 0 without bounds;
		// what a 0 target gives is up to calculateInSampleSize.
		final int width = getWidth() > 0 ? getWidth() : _data.bounds == null ? 0 : _data.bounds.width();
		final int height = getHeight() > 0 ? getHeight() : _data.bounds == null ? 0 : _data.bounds.height();
		_decodeTask = new AsyncTask<Void, Void, List<Bitmap>>()
		{
			@Override
			protected List<Bitmap> doInBackground(Void... nothing)
			{
				List<Bitmap> frames = new ArrayList<>();
				for (Asset image : _data.images)
				{
					if (isCancelled())
					{
						break;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the dimensions, so the sample size is chosen
					// before any pixels are allocated.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(image.getFile().getPath(), options);
					options.inSampleSize = _bitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, width, height);
					options.inJustDecodeBounds = false;
					Bitmap frame = BitmapFactory.decodeFile(image.getFile().getPath(), options);
					// An image that fails to decode is logged and skipped, so the sequence just
					// gets shorter.
					if (frame == null)
					{
						DpsLog.w(DpsLogCategory.OVERLAYS, "Unable to decode %s of %s", image.uri, _data.id);
					}
					else
					{
						frames.add(frame);
					}
				}
				return frames;
			}

			@Override
			protected void onPostExecute(List<Bitmap> frames)
			{
				// Runs on the UI thread, and only when the task was not cancelled; the first frame
				// is shown as a still until played.
				_decodeTask = null;
				_frames = frames;
				if (!frames.isEmpty())
				{
					setImageBitmap(frames.get(0));
				}
				if (_playWhenDecoded)
				{
					_playWhenDecoded = false;
					play();
				}
			}

			@Override
			protected void onCancelled(List<Bitmap> frames)
			{
				// Runs instead of onPostExecute after a cancel; the frames decoded so far are
				// recycled, since only this task's list holds them.
				for (Bitmap frame : frames == null ? new ArrayList<Bitmap>() : frames)
				{
					frame.recycle();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void unload()
	{
		if (_decodeTask != null)
		{
			// cancel(false) lets the current image finish decoding; the loop's isCancelled check
			// stops the rest, and onCancelled recycles what was decoded.
			_decodeTask.cancel(false);
			_decodeTask = null;
		}
		// The drawable is cleared before the frames are recycled, so the ImageView is not left
		// showing a recycled bitmap.
		setImageDrawable(null);
		if (_frames != null)
		{
			for (Bitmap frame : _frames)
			{
				frame.recycle();
			}
			_frames = null;
		}
	}
}
