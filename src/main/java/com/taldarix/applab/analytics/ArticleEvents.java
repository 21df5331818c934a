package com.taldarix.applab.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The analytics events of articles. The controllers are handed it; its events come with the
 * analytics work.
 */
@Singleton
public class ArticleEvents
{
	@Inject
	public ArticleEvents()
	{
	}
}
