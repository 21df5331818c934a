/*
 * Fills its three entries once, in the constructor, through setData, which drops null values. An
 * article with no title therefore sends no "articleTitle" key.
 */
package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.model.Article;

/**
 * The article of an event: its name ("articleName"), id ("articleId") and title ("articleTitle").
 * Content that is not an article (null) has none.
 */
public class ArticleMetrics extends BaseMetrics
{
	static final String ARTICLE_NAME = "articleName";
	static final String ARTICLE_ID = "articleId";
	static final String ARTICLE_TITLE = "articleTitle";

	public ArticleMetrics(Article article)
	{
		if (article != null)
		{
			setData(ARTICLE_NAME, article.getName());
			setData(ARTICLE_ID, article.getEntityId());
			setData(ARTICLE_TITLE, article.getTitle());
		}
	}
}
