/*
 * Looks up an article's product ids by its name, sets them with the operation's key and persists
 * the article, so the article must accept that key while this runs.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.Article;

import javax.inject.Inject;

/**
 * Fetches the products that entitle to an article and stores them on it.
 */
public class RefreshProductIdsOperation extends Operation<OperationProgress>
{
	private final Article _article;
	@Inject EntitlementHelper _entitlementHelper;

	RefreshProductIdsOperation(Article article)
	{
		// State-changing, so a key exists; setProductIds is called with it, which the article
		// accepts only while the operation is registered with it.
		super(true);
		_article = article;
	}

	@Override
	protected void doWork() throws Throwable
	{
		_article.setProductIds(_key, _entitlementHelper.getArticleProductIds(_article.getName()));
		_article.persist();
	}

	@Override
	public String getThreadDescription()
	{
		// Names the worker thread after the article rather than the class.
		return _article.toString();
	}
}
