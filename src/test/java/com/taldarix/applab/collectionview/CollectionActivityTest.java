/*
 * Launches CollectionActivity from the package's launch intent and checks the browse pages it
 * builds from the delivery service's data. The tests cover the top collection's cards, the HTML
 * banner card, opening a collection card and going back, the update pill for a newer publication
 * version, keyword search with its analytics, and the scroll position after recreation. Helpers
 * poll the main looper until background loads settle, read card titles, and tap by sending touch
 * events to the decor view at a view's centre. Tests that change served data put entries in
 * EdgeStandIn.CHANGED and clear them in finally, so other tests see the file's data again.
 */
package com.taldarix.applab.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.browseview.view.BrowseView;
import com.adobe.mobile.Analytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.taldarix.applab.browseview.view.HtmlCardView;
import com.taldarix.applab.browseview.view.UpdatePill;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.DynamicBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.EdgeStandIn;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest
{
	/**
	 * Each of up to 200 rounds advances the main looper's clock by 50 ms, so tasks posted with a
	 * delay also run, and then sleeps 20 ms for background threads. That allows about 10 s of
	 * looper time before the final assert fails.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/**
	 * First proves that the app's launch intent targets CollectionActivity. Then setup() takes the
	 * activity through create, start and resume with that intent.
	 */
	private static ActivityController<CollectionActivity> launch() throws Exception
	{
		MainApplication application = MainApplication.getApplication();
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		assertEquals(CollectionActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(CollectionActivity.class, launcher).setup();
	}

	private static BrowseView browseView(CollectionActivity activity)
	{
		return (BrowseView) activity.findViewById(R.id.browse_view);
	}

	/** The titles of the cards shown, "html" for an HTML card. */
	private static List<String> cards(CollectionActivity activity)
	{
		// Returns an empty list while there is no browse view, so waitFor can poll before the page
		// exists. A card without a card_title view shows as "?".
		List<String> titles = new ArrayList<>();
		BrowseView browseView = browseView(activity);
		for (int i = 0; browseView != null && i < browseView.getChildCount(); i++)
		{
			View card = browseView.getChildAt(i);
			TextView title = (TextView) card.findViewById(R.id.card_title);
			titles.add(card instanceof HtmlCardView ? "html" : title == null ? "?" : title.getText().toString());
		}
		return titles;
	}

	private static void tap(CollectionActivity activity, View view)
	{
		// The tap goes through the decor view at the view's on-screen centre, so real hit-testing
		// picks the target. For example, a 200 by 100 view at (0, 50) is tapped at (100, 100). The
		// up event follows the down by 10 ms, which keeps it a tap.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = location[0] + view.getWidth() / 2f;
		float y = location[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View decorView = activity.getWindow().getDecorView();
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theLauncherShowsTheTopCollectionsCardsFromTheDeliveryService() throws Exception
	{
		final CollectionActivity activity = launch().get();

		// The HTML card is last in the expected list, so waiting for it waits for the whole list.
		waitFor(() -> cards(activity).contains("html"));
		assertEquals("[Subscribers, Welcome article, html]", cards(activity).toString());
		assertEquals("Top", activity.getSupportActionBar().getTitle());
		// The thumbnail comes through Glide from the delivery service.
		final ImageView thumbnail = (ImageView) browseView(activity).getChildAt(1).findViewById(R.id.card_image);
		waitFor(() -> thumbnail.getDrawable() != null);
	}

	/**
	 * The card downloads its banner from the delivery service, then shows the banner's page in its
	 * web view.
	 */
	@Test
	public void anHtmlBannerIsDownloadedAndShownInItsWebView() throws Exception
	{
		final CollectionActivity activity = launch().get();
		waitFor(() -> cards(activity).contains("html"));
		final HtmlCardView card = (HtmlCardView) browseView(activity).getChildAt(2);
		// The card adds its single web view only once the banner is downloaded and installed.
		waitFor(() -> card.getChildCount() == 1);
		DynamicBanner banner = DynamicBanner.getDao().queryForId("urn:applab-sample:dynamicBanner:promo;version=1");
		assertTrue(banner.isInstalled());
		WebView webView = (WebView) card.getChildAt(0);
		assertEquals(Uri.fromFile(new File(banner.getRoot(), "index.html")).toString(), shadowOf(webView).getLastLoadedUrl());
		// The page's style sheet is a shared resource, served from its own files.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A non-null response means the client serves the style sheet itself rather than leaving
		// the file load to the web view.
		assertNotNull(client.shouldInterceptRequest(webView, Uri.fromFile(new File(banner.getRoot(), "styles.css")).toString()));

		// A web link opens in the in-app browser, and is the banner's click.
		Analytics.clear();
		// True means the web view does not load the link itself but hands it to the app.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://localhost/offer"));
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("InAppBrowser") != null);
		// Hits were cleared just before the link, so hit 0 is the banner's click.
		assertEquals("promo", Analytics.getHits().get(0).contextData.get("bannerName"));
	}

	@Test
	public void tappingACollectionCardOpensItAndBackReturns() throws Exception
	{
		final CollectionActivity activity = launch().get();
		waitFor(() -> cards(activity).contains("html"));

		// Child 0 is the "Subscribers" collection card; tapping it replaces the page with that
		// collection's cards.
		tap(activity, browseView(activity).getChildAt(0));
		waitFor(() -> cards(activity).equals(Collections.singletonList("Subscriber article")));
		assertEquals("Subscribers", activity.getSupportActionBar().getTitle());

		activity.onBackPressed();
		waitFor(() -> cards(activity).contains("html"));
		assertEquals("Top", activity.getSupportActionBar().getTitle());
		// Back returns to the top collection instead of finishing the activity.
		assertFalse(activity.isFinishing());
	}

	/**
	 * A depth-first search in child order that tries children before the view itself. A match
	 * nested inside another match therefore wins over the outer one. Returns null when nothing
	 * matches.
	 */
	private static <T extends View> T find(View view, Class<T> type)
	{
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	/**
	 * The next start offers a new publication version's top collection; one tap on the pill
	 * shows it and opens nothing under the pill.
	 */
	@Test
	public void aNewPublicationVersionIsOfferedByThePillAndOneTapTakesIt() throws Exception
	{
		final CollectionActivity first = launch().get();
		waitFor(() -> cards(first).contains("html"));
		// Starts from the file's served data and makes version 2 of the publication, its
		// topCollection link and the top collection, retitled "Top 2". These versions go into
		// EdgeStandIn.CHANGED, which the second launch reads from.
		ObjectNode data = (ObjectNode) new ObjectMapper().readTree(new File("stubs/data/edge/publication.json"));
		String top = "/publication/applab-sample/collection/top";
		ObjectNode publication = ((ObjectNode) data.get("/publication/applab-sample")).put("version", "2");
		((ObjectNode) publication.get("links").get("topCollection")).put("version", "2");
		EdgeStandIn.CHANGED.put("/publication/applab-sample", publication);
		EdgeStandIn.CHANGED.put(top, ((ObjectNode) data.get(top)).put("version", "2").put("title", "Top 2"));
		try
		{
			final CollectionActivity activity = launch().get();
			waitFor(() -> find(activity.getWindow().getDecorView(), UpdatePill.class) != null);
			// The pill is offered while the old top collection is still on screen.
			assertEquals("Top", activity.getSupportActionBar().getTitle());

			tap(activity, find(activity.getWindow().getDecorView(), UpdatePill.class));
			// After the single tap, the title is the new version's and the cards are again the top
			// ones, so nothing under the pill was opened.
			waitFor(() -> "Top 2".equals(activity.getSupportActionBar().getTitle()) && cards(activity).contains("html"));
			// The old version's sub collection must now report isShell.
			assertTrue(FilteredCollection.getDao().queryForId("urn:applab-sample:collection:sub;version=1").isShell());
		}
		finally
		{
			// Cleared in finally, so a failed assertion cannot leave the changed data for later
			// tests.
			EdgeStandIn.CHANGED.clear();
		}
	}

	private static void search(CollectionActivity activity, String keyword) throws Exception
	{
		// The search view is polled for because it exists only once the action bar's menu is
		// built.
		waitFor(() -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
		// Submitting with true runs the search as if the user had confirmed the query.
		find(activity.getWindow().getDecorView(), SearchView.class).setQuery(keyword, true);
	}

	/**
	 * Returns the context data of the most recent hit with this name. If there is none,
	 * hits.get(-1) throws.
	 */
	private static Map<String, Object> last(String event)
	{
		List<Analytics.Hit> hits = Analytics.getHits().stream().filter(hit -> hit.name.equals(event)).collect(Collectors.toList());
		return hits.get(hits.size() - 1).contextData;
	}

	/**
	 * The action bar's search field opens the publication's search collection for a keyword as a
	 * browse page, and tells when nothing is found.
	 */
	@Test
	public void theSearchFieldShowsTheResultsOfAKeywordAndTellsWhenNothingIsFound() throws Exception
	{
		final CollectionActivity activity = launch().get();
		waitFor(() -> cards(activity).contains("html"));
		Analytics.clear();
		search(activity, "article");
		// "article" matches two articles, which are shown as a browse page titled "Search".
		waitFor(() -> cards(activity).equals(List.of("Welcome article", "Subscriber article")));
		assertEquals("Search", activity.getSupportActionBar().getTitle());
		assertEquals(2, last("SearchResultsView").get("searchResultCount"));

		search(activity, "welcome");
		waitFor(() -> cards(activity).equals(List.of("Welcome article")));
		// Searching again while results are shown refines them: searchTerm is the new keyword and
		// refining is the previous one.
		assertEquals("[welcome, article]", List.of(last("SearchExecution").get("searchTerm"), last("SearchExecution").get("refining")).toString());

		search(activity, "zzz");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With nothing found, a toast names the keyword, the result count 0 is still tracked, and
		// the earlier results stay on screen.
		assertEquals("Nothing found for “zzz”", ShadowToast.getTextOfLatestToast());
		assertEquals(0, last("SearchResultsView").get("searchResultCount"));
		assertEquals(List.of("Welcome article"), cards(activity));
		// Each search that found something opened its own page, so two backs pass the "welcome"
		// and "article" pages and reach Top.
		activity.onBackPressed();
		activity.onBackPressed();
		waitFor(() -> "Top".equals(activity.getSupportActionBar().getTitle()));
	}

	/** The focus is found by name past a card whose element has no name. */
	@Test
	public void theScrollPositionComesBackWhenTheActivityIsRecreated() throws Exception
	{
		// Removes the first element's name, so restoring the focus by name has to get past a card
		// whose element has no name.
		ObjectNode data = (ObjectNode) new ObjectMapper().readTree(new File("stubs/data/edge/publication.json"));
		String elements = "/publication/applab-sample/collection/top/elements";
		((ObjectNode) data.get(elements).get("elements").get(0)).remove("name");
		EdgeStandIn.CHANGED.put(elements, data.get(elements));
		try
		{
			ActivityController<CollectionActivity> controller = launch();
			final CollectionActivity activity = controller.get();
			waitFor(() -> cards(activity).contains("html"));

			// Scrolling 1000 px down must make item 2 the first completely visible item, the
			// position recreation has to restore.
			browseView(activity).scrollBy(0, 1000);
			GridLayoutManager layoutManager = (GridLayoutManager) browseView(activity).getLayoutManager();
			assertEquals(2, layoutManager.findFirstCompletelyVisibleItemPosition());

			// recreate() destroys the activity and rebuilds it from its saved state, so the
			// position must come back through that state.
			final CollectionActivity recreated = controller.recreate().get();
			waitFor(() -> browseView(recreated) != null && browseView(recreated).getChildCount() > 0);
			assertEquals(2, ((GridLayoutManager) browseView(recreated).getLayoutManager()).findFirstCompletelyVisibleItemPosition());
		}
		finally
		{
			EdgeStandIn.CHANGED.clear();
		}
	}
}
