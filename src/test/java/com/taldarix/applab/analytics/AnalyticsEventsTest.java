/*
 * Drives the viewer under Robolectric and reads the hits that Analytics records, to check what
 * each analytics event sends. waitFor advances the main looper and gives background threads time
 * until a condition holds, and last finds a hit's context data by name, newest first. Both tests
 * clear the recorded hits first, so lookups and indexes see only their own hits.
 */
package com.taldarix.applab.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.browseview.view.BrowseView;
import com.taldarix.applab.browseview.view.CardView;
import com.taldarix.applab.analytics.metrics.CollectionMetrics;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.vo.CollectionDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest
{
	/**
	 * The graph of the running TestMainApplication, so tests get the same singletons the app uses.
	 */
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// At most 200 rounds: 10 s of looper time and at least 4 s of real sleep. The final
		// assertTrue fails the test when the condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++)
		{
			// Runs main-thread work due within the next 50 ms, and the sleep lets other threads
			// make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** The context data of the last hit of that name, or null. */
	private static Map<String, Object> last(String name)
	{
		List<Analytics.Hit> hits = Analytics.getHits();
		// Walks backwards so that the newest hit with that name wins.
		for (int i = hits.size() - 1; i >= 0; i--)
		{
			if (hits.get(i).name.equals(name))
			{
				return hits.get(i).contextData;
			}
		}
		return null;
	}

	@Test
	public void theViewerOpensAndViewsCollectionsAndClicksBannersWhichCarryTheirContext() throws Exception
	{
		Analytics.clear();
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		CollectionFragment fragment = (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("CollectionFragment");
		// Waits for both the view hit and the four elements of the leading chunk, so the later
		// steps find the top collection loaded.
		waitFor(() -> last("CollectionView") != null && fragment.getCollectionViewController().getTopCollectionContext().getCollection().getLeadingChunk().currentSize() == 4);
		Map<String, Object> open = last("CollectionOpen");
		assertEquals("urn:applab-sample:collection:top", open.get("collectionId"));
		assertEquals("Top", open.get("pageName"));
		// The first open of this collection in the test.
		assertEquals(1, open.get("openCount"));
		assertEquals(CollectionMetrics.CollectionType.STATIC, open.get("type"));

		// The browse page shows the banner's card.
		waitFor(() -> last("BannerImpression") != null);
		Map<String, Object> impression = last("BannerImpression");
		assertEquals("promo", impression.get("bannerName"));
		assertEquals("top", impression.get("collectionName"));

		// The user drags the page.
		BrowseView browseView = (BrowseView) activity.findViewById(R.id.browse_view);
		long now = SystemClock.uptimeMillis();
		// All three events share the down time now: a press at (100, 300) moves to (100, 260), a
		// 40 px upward drag, then lifts at that point.
		browseView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		browseView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 260, 0));
		browseView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 260, 0));
		// Read without waiting, so the scroll hit must be recorded during dispatch.
		assertEquals("top", last("CollectionScroll").get("collectionName"));

		// A tap on the Subscribers card.
		((CardView) browseView.getChildAt(0)).getOnGestureListener().onSingleTapUp(null);
		Map<String, Object> click = last("CollectionClick");
		assertEquals("sub", click.get("nestedName"));
		assertEquals("top", click.get("collectionName"));
		// The referrer is the collection the card was tapped in.
		assertEquals("top", click.get("referrer"));

		// The first element of the drawer collection is the home collection.
		waitFor(() -> "sub".equals(last("CollectionView").get("collectionName")));
		assertEquals(CollectionMetrics.CollectionType.HOME, last("CollectionOpen").get("type"));
	}

	@Test
	public void searchesSendTheirTermTheTermTheyRefineAndTheirResultCount() throws Exception
	{
		// Describes a shell search collection whose self href carries the query article.
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		desc.entityId = "urn:applab-sample:collection:search";
		desc.selfHref = "/publication/applab-sample/search?q=article";
		desc.isShell = true;
		desc.isSearch = true;
		EntityFactory factory = _graph.get(EntityFactory.class);
		Collection search = factory.getOrCreateEntity(desc);
		// Blocks until the refresh ends, so the leading chunk holds results for the lines below.
		search.refresh().waitForCompletion();
		CollectionElement searchElement = factory.getOrCreateTopLevelElement(search);
		SearchEvents searchEvents = _graph.get(SearchEvents.class);

		// Cleared after setup, so the two executions are hits 0 and 1 and the results view is hit
		// 2.
		Analytics.clear();
		searchEvents.setSearchTerm("article");
		searchEvents.trackSearchExecution(searchElement);
		searchEvents.setSearchTerm("welcome");
		searchEvents.trackSearchExecution(searchElement);
		Map<String, Object> execution = last("SearchExecution");
		assertEquals("welcome", execution.get("searchTerm"));
		// refining carries the term searched before, article, not the current one.
		assertEquals("article", execution.get("refining"));

		searchEvents.trackSearchViewResults(search.getLeadingChunk().getElementsClone().get(0), 2);
		// Index 2 is the third hit since the clear, the results view.
		Analytics.Hit results = Analytics.getHits().get(2);
		// A state hit, as a page view is, rather than an action.
		assertTrue(results.isState);
		assertEquals("SearchResultsView", results.name);
		assertEquals(2, results.contextData.get("searchResultCount"));
		assertEquals("Search Results", results.contextData.get("pageName"));
	}
}
