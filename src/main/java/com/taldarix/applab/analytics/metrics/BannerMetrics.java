/*
 * Unlike ArticleMetrics, fills its entries in setMetrics rather than the constructor. Because
 * setData removes a key on null, refilling for an element without a title drops the previous
 * title.
 */
package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * The banner of an event: its name ("bannerName") and title ("bannerTitle").
 */
public class BannerMetrics extends BaseMetrics
{
	static final String BANNER_NAME = "bannerName";
	static final String BANNER_TITLE = "bannerTitle";

	public void setMetrics(CollectionElement collectionElement)
	{
		ContentElement<?> content = collectionElement.getContentElement();
		setData(BANNER_NAME, content.getName());
		setData(BANNER_TITLE, content.getTitle());
	}
}
