/*
 * Turns the controller's distance and focus callbacks into one lifecycle state plus a
 * sub-priority, and announces each change through a signal so the content can load or free what it
 * holds. Every positional callback goes through setState, which writes the sub-priority before the
 * state and dispatches only when either of them differs from before. The load priority is worked
 * out on each call from the content type, the current state and the sub-priority. Focus and
 * visibility blockers are kept beside the state but never change it or fire the signal.
 */
package com.taldarix.applab.content.delegates;

import com.taldarix.applab.collectionview.controller.WindowLocation;
import com.taldarix.applab.content.IContentView;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks a piece of content's lifecycle state, focus and visibility blockers, and the load
 * priority they give it. The content listens to the state changes: it loads when near or in view
 * and frees what it holds once NOT_LOADED.
 */
public class ContentLifecycleDelegate implements IContentLifecycle
{
	protected final IContentView _content;
	protected final LoadPriority.ContentType _contentType;
	// Read from other threads (delayed starts, render tasks).
	protected volatile IContentLifecycle.LifecycleState _state = IContentLifecycle.LifecycleState.NOT_LOADED;
	protected volatile boolean _isFocused = false;
	/**
	 * Backed by a ConcurrentHashMap, so blockers may be added and removed from any thread; entries
	 * follow the blocker's equals, so adding the same blocker twice keeps one entry and one
	 * removal clears it.
	 */
	protected final Set<Object> _visibilityBlockers = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
	/**
	 * Orders content within one state and is passed to LoadPriority.get; the in-view, exit-in-view
	 * and exit-far callbacks reset it to 0.
	 */
	private volatile int _subPriority = 0;
	private final SignalFactory.SignalImpl<IContentLifecycle.LifecycleState> _stateChangedSignal;

	public ContentLifecycleDelegate(IContentView content, LoadPriority.ContentType contentType, SignalFactory signalFactory)
	{
		_content = content;
		_contentType = contentType;
		_stateChangedSignal = signalFactory.createSignal();
	}

	@Override
	public void onInView()
	{
		setState(IContentLifecycle.LifecycleState.IN_VIEW, 0);
	}

	@Override
	public void onExitInView()
	{
		// Leaving the view lands on NEAR with sub-priority 0, not on the sub-priority that onNear
		// last gave.
		setState(IContentLifecycle.LifecycleState.NEAR, 0);
	}

	@Override
	public void onNear(int subPriority, WindowLocation location)
	{
		setState(IContentLifecycle.LifecycleState.NEAR, subPriority);
	}

	@Override
	public void onFar(int subPriority, WindowLocation location)
	{
		setState(IContentLifecycle.LifecycleState.FAR, subPriority);
	}

	@Override
	public void onExitFar()
	{
		setState(IContentLifecycle.LifecycleState.NOT_LOADED, 0);
	}

	@Override
	public void onFocus()
	{
		// Focus is only stored: it does not change the state or the load priority, and it does not
		// fire the signal.
		_isFocused = true;
	}

	@Override
	public void onUnfocus()
	{
		_isFocused = false;
	}

	/**
	 * While any blocker is held the content is not to be shown (e.g. until its image is loaded).
	 */
	public void addVisibilityBlocker(Object blocker)
	{
		_visibilityBlockers.add(blocker);
	}

	/**
	 * @return true when this removal left no blocker, so the content may be shown now.
	 */
	public boolean removeVisibilityBlocker(Object blocker)
	{
		// Example: with blockers {A, B}, removing A returns false and then removing B returns
		// true; removing B again returns false because remove fails, so true comes once for each
		// last removal.
		return _visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty();
	}

	public IContentLifecycle.LifecycleState getState()
	{
		return _state;
	}

	public LoadPriority getLoadPriority()
	{
		return LoadPriority.get(_contentType, _state, _subPriority);
	}

	/**
	 * Dispatches the new state on each change, on the thread that changed it.
	 */
	public Signal<IContentLifecycle.LifecycleState> getStateChangedSignal()
	{
		return _stateChangedSignal;
	}

	private void setState(IContentLifecycle.LifecycleState state, int subPriority)
	{
		// Example: at NEAR with sub-priority 2, onNear(3) dispatches NEAR again because only the
		// sub-priority changed; a repeated onInView dispatches nothing.
		boolean changed = state != _state || subPriority != _subPriority;
		_subPriority = subPriority;
		_state = state;
		if (changed)
		{
			// Handlers run after both fields are written, so getState and getLoadPriority already
			// report the new values inside them.
			_stateChangedSignal.dispatch(state);
		}
	}
}
