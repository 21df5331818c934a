/*
 * Shows an article as a fixed-layout article, overriding only how large each page is drawn. It
 * passes false for the superclass's boolean flag and scales every page so that its width fills the
 * window. The window height plays no part, so a page taller than the window extends beyond it.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.signal.SignalFactory;

/**
 * Shows an article's pages like a fixed-layout article, each page fitted to the window's width and
 * the pages scrolled through.
 */
public class PdfFitWidthArticleContentViewController extends FixedLayoutArticleContentViewController
{
	public PdfFitWidthArticleContentViewController(CollectionContext collectionContext, DynamicContentContext contentContext,
			int distanceFromFocusElement, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(collectionContext, contentContext, distanceFromFocusElement, false, signalFactory, collectionEvents, articleEvents);
	}

	@Override
	protected float getScale(Dimension pageSize, WindowSize windowSize)
	{
		// The float cast avoids integer division. For example, a window 1000 wide and a page 600
		// wide give a scale of 1.667, where integer division would give 1.
		return windowSize.width / (float) pageSize.width;
	}
}
