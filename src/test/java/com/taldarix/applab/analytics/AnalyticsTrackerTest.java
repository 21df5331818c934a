package com.taldarix.applab.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest
{
	@Test
	public void contextMapsMergeInOrderAndStatesCarryTheirPageName()
	{
		Analytics.clear();
		AnalyticsTracker tracker = MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class);
		Map<String, Object> first = new HashMap<String, Object>();
		first.put("name", "Home");
		first.put("type", "STATIC");
		Map<String, Object> second = Collections.<String, Object>singletonMap("type", "HOME");

		tracker.trackAction("CollectionClick", first, second);
		tracker.trackState("CollectionView", "Home", first);
		tracker.trackURLClick("http://example.com", AnalyticsTracker.UrlDestination.EXTERNAL_BROWSER, first);

		Analytics.Hit action = Analytics.getHits().get(0);
		assertEquals("CollectionClick", action.name);
		assertEquals("Home", action.contextData.get("name"));
		assertEquals("HOME", action.contextData.get("type"));
		Analytics.Hit state = Analytics.getHits().get(1);
		assertTrue(state.isState);
		assertEquals("Home", state.contextData.get("pageName"));
		Analytics.Hit click = Analytics.getHits().get(2);
		assertEquals("URLClick", click.name);
		assertEquals("EXTERNAL_BROWSER", click.contextData.get("urlDestination"));
		assertEquals("STATIC", click.contextData.get("type"));
	}
}
