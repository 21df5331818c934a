/*
 * Holds the single shared record of the last referral. Each setter overwrites both keys, so the
 * latest click, scroll or search wins.
 */
package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Where the user came from: the element of the last click or scroll with that gesture
 * ("referrer", "gesture"), or the last search term ("referrer" with gesture SEARCH). One instance
 * is shared by all the events.
 */
@Singleton
public class ReferralMetrics extends BaseMetrics
{
	static final String REFERRER = "referrer";
	static final String GESTURE = "gesture";

	public enum GestureType
	{
		CLICK,
		SCROLL,
		SEARCH
	}

	@Inject
	public ReferralMetrics()
	{
	}

	public void setMetrics(CollectionElement collectionElement, GestureType gesture)
	{
		// A null element still records the gesture, but with a null referrer.
		setData(REFERRER, collectionElement == null ? null : collectionElement.getContentElement().getName());
		setData(GESTURE, gesture);
	}

	public void setSearchTerm(String searchTerm)
	{
		setData(REFERRER, searchTerm);
		setData(GESTURE, GestureType.SEARCH);
	}
}
