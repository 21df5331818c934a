package com.taldarix.applab.content.overlays.binding;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

/**
 * Runs the actions that bind overlays to each other in a collection context. The overlays come
 * with the articles; until then it only takes its context.
 */
public class OverlayBindingActionService
{
	private final BackgroundExecutor _executor;
	private final CollectionFragment _fragment;
	private CollectionContext _collectionContext;

	public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment)
	{
		_executor = executor;
		_fragment = fragment;
	}

	public void postConstruct(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
	}
}
