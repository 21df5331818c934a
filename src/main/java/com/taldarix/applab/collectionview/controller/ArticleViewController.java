package com.taldarix.applab.collectionview.controller;

import android.view.View;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.view.ArticleView;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

/**
 * Shows an article of a collection context in an ArticleView. The article's content comes with
 * the articles; until then the view stays empty.
 */
public class ArticleViewController extends AbstractEntityViewController
{
	private final Article _article;
	private final ArticleView _articleView;

	public ArticleViewController(CollectionContext collectionContext, CollectionElement collectionElement, Article article,
			int distanceFromFocusElement, int viewableElementIndex, boolean visibleToUser, boolean preventNewDownloads,
			ViewFactory viewFactory, BackgroundExecutor executor, ThreadUtils threadUtils, DeviceUtils deviceUtils,
			SignalFactory signalFactory, ArticleViewUtils articleViewUtils)
	{
		super(collectionContext, collectionElement, distanceFromFocusElement, viewableElementIndex, preventNewDownloads);
		_article = article;
		_articleView = viewFactory.createArticleView(collectionContext.getActivity());
	}

	@Override
	public View getView()
	{
		return _articleView;
	}

	@Override
	public void onDestroy()
	{
	}
}
