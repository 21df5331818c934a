/*
 * Stacks one StateView per state to fill the frame and makes only the current one visible. The
 * current index is read from and written to the data store under the overlay's id, so it outlasts
 * this view. While a slideshow plays, a runnable on a main-looper handler reposts itself to step
 * through the states. The overlay's own delegate starts the slideshow on auto-start and stops it
 * on unfocus or on any state other than IN_VIEW. A LifecycleGroup sends each lifecycle call to
 * that delegate first, then to the overlays of every state.
 */
package com.taldarix.applab.content.overlays;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.analytics.OverlayTracker;
import com.taldarix.applab.articlemodel.MultiStateOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one state of a multi-state overlay at a time; the state shown is kept in the article's
 * overlay data store. With auto-start, the states play as a slideshow while the overlay is in view
 * and focused, one state each slideshow interval.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView
{
	/**
	 * Makes the task that a slideshow runs at each interval.
	 */
	public static class PlaySlideshowTaskFactory
	{
		/**
		 * The constructor calls this once per view. The task steps to the next state and wraps:
		 * with 3 states at index 2, (2 + 1) % 3 gives 0. It runs only while a slideshow plays,
		 * which needs more than one state, so the modulo never sees a size of zero.
		 */
		public Runnable createTask(final MultiStateOverlayView view)
		{
			return new Runnable()
			{
				@Override
				public void run()
				{
					view.showState((view.getStateIndex() + 1) % view._stateViews.size());
				}
			};
		}
	}

	private final DynamicContentContext _contentContext;
	private final MultiStateOverlay _data;
	private final IOverlayDataStore _dataStore;
	private final ThreadUtils _threadUtils;
	private final List<StateView> _stateViews = new ArrayList<>();
	private final OverlayLifecycleDelegate _overlayLifecycle;
	private final OverlayTracker _tracker;
	private final LifecycleGroup _lifecycle;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final Runnable _slideshowTask;
	private boolean _isPlaying = false;

	/**
	 * Runs the task, then schedules itself again one interval later; the chain goes on until
	 * stopSlideshow removes it from the handler.
	 */
	private final Runnable _slideshowStep = new Runnable()
	{
		@Override
		public void run()
		{
			_slideshowTask.run();
			_handler.postDelayed(this, _data.slideshowInterval);
		}
	};

	public MultiStateOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay data,
			IOverlayDataStore dataStore, OverlayFactory overlayFactory, PlaySlideshowTaskFactory taskFactory,
			SignalFactory signalFactory, ThreadUtils threadUtils)
	{
		super(collectionContext.getActivity());
		_contentContext = contentContext;
		_data = data;
		_dataStore = dataStore;
		_threadUtils = threadUtils;
		_tracker = new OverlayTracker(data, (Article) contentContext.getDynamicContent(), contentContext.getCollectionElement());
		_slideshowTask = taskFactory.createTask(this);

		// The states fill the overlay; their overlays are placed within it once its size is known.
		for (MultiStateOverlay.State state : data.states)
		{
			// Built at scale 1; onSizeChanged rescales them once the real width is known.
			StateView stateView = overlayFactory.createStateView(collectionContext, contentContext, state, 1f, dataStore);
			_stateViews.add(stateView);
			addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		_overlayLifecycle = new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), data.autoStart,
				data.autoStartDelay, collectionContext, AsyncTask.THREAD_POOL_EXECUTOR, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				// The delegate is given a thread-pool executor, so the start is moved to the UI
				// thread before it touches the handler and the views.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						startSlideshow();
					}
				});
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				stopSlideshow();
			}
		};
		_overlayLifecycle.getStateChangedSignal().add(new Signal.Handler<IContentLifecycle.LifecycleState>()
		{
			@Override
			public void onDispatch(IContentLifecycle.LifecycleState state)
			{
				// Any state other than IN_VIEW ends a running slideshow, so no step fires while
				// the overlay is out of view.
				if (state != IContentLifecycle.LifecycleState.IN_VIEW)
				{
					stopSlideshow();
				}
			}
		});
		// The overlay's delegate goes first, so it gets each event before the states' overlays do;
		// every state is in the group, whether shown or not.
		_lifecycle = new LifecycleGroup(_overlayLifecycle);
		for (StateView stateView : _stateViews)
		{
			_lifecycle.add(stateView.getLifecycleDelegate());
		}
		// Shows the stored state and writes it back, which turns an out-of-range stored index into
		// 0.
		showState(getStateIndex());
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
		return _lifecycle;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (width > 0 && _data.bounds != null && _data.bounds.width() > 0)
		{
			// Ratio of pixel width to the overlay's width in article units: a 1080-pixel view of a
			// 540-unit overlay gives 2.0. The change is posted so the children's layout params are
			// replaced after the layout pass that reported the size.
			final float anchorScale = width / (float) _data.bounds.width();
			post(new Runnable()
			{
				@Override
				public void run()
				{
					for (StateView stateView : _stateViews)
					{
						stateView.setAnchorScale(anchorScale);
					}
				}
			});
		}
	}

	public int getStateIndex()
	{
		int index = _dataStore.getStateIndex(_data.id, 0);
		// Falls back to 0 when nothing is stored or the index is outside the states: a stored 5
		// with 3 states gives 0.
		return index >= 0 && index < _stateViews.size() ? index : 0;
	}

	/**
	 * Shows the state at the index and keeps it as the overlay's state.
	 */
	public void showState(int index)
	{
		for (int i = 0; i < _stateViews.size(); i++)
		{
			_stateViews.get(i).setVisibility(i == index ? VISIBLE : INVISIBLE);
		}
		_dataStore.setStateIndex(_data.id, index);
	}

	private void startSlideshow()
	{
		// These checks stop a second chain from being posted while one runs, and skip overlays
		// with one state, intervals that are not positive, and overlays not in view; the first
		// step comes one full interval after the start.
		if (!_isPlaying && _stateViews.size() > 1 && _data.slideshowInterval > 0
				&& _overlayLifecycle.getState() == IContentLifecycle.LifecycleState.IN_VIEW)
		{
			_isPlaying = true;
			_tracker.trackStart(true);
			_handler.postDelayed(_slideshowStep, _data.slideshowInterval);
		}
	}

	private void stopSlideshow()
	{
		// A stop is tracked only for a slideshow that was started; the callback removal runs every
		// time, so repeated calls do no harm.
		if (_isPlaying)
		{
			_tracker.trackStop();
		}
		_isPlaying = false;
		_handler.removeCallbacks(_slideshowStep);
	}
}
