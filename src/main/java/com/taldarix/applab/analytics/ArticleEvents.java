/*
 * Builds the context data for a social-share action from a collection element. Article fields come
 * from ArticleMetrics, collection fields from CollectionMetrics, then the channel is added, and
 * AnalyticsTracker merges them in that order. The tracker is field-injected after the empty
 * @Inject constructor runs.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.ArticleMetrics;
import com.taldarix.applab.analytics.metrics.CollectionMetrics;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;

import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The analytics events of articles.
 */
@Singleton
public class ArticleEvents
{
	static final String SHARE_CHANNEL = "shareChannel";

	@Inject AnalyticsTracker _tracker;

	@Inject
	public ArticleEvents()
	{
	}

	/**
	 * Sends the action "SocialShare" for the element's content, with the channel it was shared to
	 * ("shareChannel"), its article and its collection.
	 */
	public void trackSocialShare(CollectionElement collectionElement, String channel)
	{
		ContentElement<?> content = collectionElement.getContentElement();
		// Content that is not an article gives an ArticleMetrics with no entries, so the action is
		// still sent, only without article keys.
		ArticleMetrics articleMetrics = new ArticleMetrics(content instanceof Article ? (Article) content : null);
		_tracker.trackAction("SocialShare",
				articleMetrics.getMapForObject(),
				new CollectionMetrics(collectionElement).getMapForObject(),
				Collections.<String, Object>singletonMap(SHARE_CHANNEL, channel));
	}
}
