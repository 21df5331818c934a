package com.taldarix.applab.collectionview.controller;

import android.view.View;

import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.SignalFactory;

/**
 * Shows an article as its HTML page. The content comes with the articles; until then the controller
 * has no view and nothing to load.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController
{
	private final DynamicContentContext _contentContext;

	public HtmlArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
			int distanceFromFocusElement, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(collectionContext, signalFactory);
		_contentContext = contentContext;
	}

	@Override
	View getView()
	{
		return null;
	}

	@Override
	void onLifecycleUpdateStarting()
	{
	}

	@Override
	void updateWindowSize(WindowSize size)
	{
	}

	@Override
	boolean addMemoryEstimate(WindowLocation location)
	{
		return false;
	}

	@Override
	void unloadController()
	{
	}

	@Override
	public void setContentScaleToDefault()
	{
	}

	@Override
	void setDistanceFromFocusArticle(int distance, boolean isFocusArticle)
	{
	}

	@Override
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState)
	{
	}

	@Override
	void setImmediateVisibility(boolean visibility)
	{
	}
}
