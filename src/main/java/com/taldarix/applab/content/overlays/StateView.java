/*
 * Builds, for one state, a view per overlay through the overlay factory and places each one at its
 * bounds in article units, scaled to pixels by the shared layout helper. The views are kept by
 * overlay so setAnchorScale can work out their params again for a new scale. Their lifecycles are
 * grouped into one delegate, which the multi-state view adds to its own group.
 */
package com.taldarix.applab.content.overlays;

import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.articlemodel.MultiStateOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One state of a multi-state overlay: the overlays of the state, each at its bounds within the
 * multi-state overlay.
 */
public class StateView extends FrameLayout
{
	private final MultiStateOverlay.State _state;
	private final ArticleViewUtils _articleViewUtils;
	/**
	 * Insertion order follows state.overlays, so a relayout walks the overlays in the state's
	 * order.
	 */
	private final Map<Overlay, View> _overlayViews = new LinkedHashMap<>();
	private final LifecycleGroup _lifecycle = new LifecycleGroup();

	public StateView(CollectionContext collectionContext, DynamicContentContext contentContext, MultiStateOverlay.State state,
			float anchorScale, IOverlayDataStore dataStore, OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils,
			ThreadUtils threadUtils, SignalFactory signalFactory)
	{
		super(collectionContext.getActivity());
		_state = state;
		_articleViewUtils = articleViewUtils;
		for (Overlay overlay : state.overlays)
		{
			IOverlayView overlayView = overlayFactory.contentForOverlay(collectionContext, contentContext, overlay, anchorScale, dataStore);
			// An overlay for which the factory returns null is skipped entirely: it gets no view,
			// no layout entry and no lifecycle.
			if (overlayView != null)
			{
				addView(overlayView.getView(), articleViewUtils.createOverlayLayoutParams(overlay, anchorScale));
				_overlayViews.put(overlay, overlayView.getView());
				_lifecycle.add(overlayView.getLifecycleDelegate());
			}
		}
	}

	/**
	 * Places the state's overlays again for another scale from the article's units to pixels.
	 */
	public void setAnchorScale(float anchorScale)
	{
		for (Map.Entry<Overlay, View> entry : _overlayViews.entrySet())
		{
			// The same child views are kept; only their layout params are replaced.
			entry.getValue().setLayoutParams(_articleViewUtils.createOverlayLayoutParams(entry.getKey(), anchorScale));
		}
	}

	public MultiStateOverlay.State getState()
	{
		return _state;
	}

	/**
	 * The lifecycle of the state's overlays.
	 */
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycle;
	}
}
