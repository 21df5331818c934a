/*
 * Opens articles from the launcher's top collection and checks how they behave. A fixed-layout
 * article is checked for its overlay views, its slideshow that starts by itself, and a mailto
 * hyperlink. An HTML article is checked for its web view and JavaScript bridge, which route
 * gestures and links. The in-app browser is checked for serving shared resources from files.
 * openArticle launches CollectionActivity, taps the requested card and waits for an ArticleView.
 * Each test then finds views by class, drives them with touch events, bridge calls or
 * WebViewClient callbacks, and reads Analytics hits and started intents.
 */
package com.taldarix.applab.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import com.adobe.mobile.Analytics;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.webview.DpsSystemWebView;
import com.taldarix.applab.webview.DpsWebViewJavascriptInterface;
import com.taldarix.applab.webview.GestureTarget;
import com.taldarix.applab.webview.InAppBrowserFragment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.browseview.view.BrowseView;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.view.ArticleView;
import com.taldarix.applab.content.overlays.MultiStateOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ArticleViewControllerTest
{
	/**
	 * Up to 200 rounds, each advancing the main looper 50 ms so delayed tasks run, then sleeping
	 * 20 ms for background threads. The final assert fails the test if the condition never holds.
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

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type)
	{
		// Checks the view before its children, so the outermost match in depth-first order wins
		// and a view of the asked type is returned itself. The unchecked cast is guarded by
		// isInstance.
		if (type.isInstance(view))
		{
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static void tap(CollectionActivity activity, View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = location[0] + view.getWidth() / 2f;
		float y = location[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View decorView = activity.getWindow().getDecorView();
		// Sending the events to the decor view at the view's centre lets real touch routing choose
		// the target. The 10 ms between down and up keeps it a tap.
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Opens the article of the card from the launcher's collection; its files come through its
	 * download from the delivery stand-in.
	 */
	static CollectionActivity openArticle(int card) throws Exception
	{
		MainApplication application = MainApplication.getApplication();
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, launcher).setup().get();
		// The adapter must hold more than card items, so that position card exists before
		// scrolling to it.
		waitFor(() -> activity.findViewById(R.id.browse_view) != null
				&& ((BrowseView) activity.findViewById(R.id.browse_view)).getAdapter().getItemCount() > card);
		final BrowseView browseView = (BrowseView) activity.findViewById(R.id.browse_view);
		// findViewHolderForAdapterPosition returns null for items not laid out, so the card is
		// scrolled into view first.
		browseView.scrollToPosition(card);
		waitFor(() -> browseView.findViewHolderForAdapterPosition(card) != null);
		tap(activity, browseView.findViewHolderForAdapterPosition(card).itemView);
		// An ArticleView in the window means the tapped card opened its article.
		waitFor(() -> find(activity.getWindow().getDecorView(), ArticleView.class) != null);
		return activity;
	}

	@Test
	public void aFixedLayoutArticleShowsItsOverlaysAndAutoStartsItsSlideshowOnce() throws Exception
	{
		Analytics.clear();
		// Card 3 is the fixed-layout article, named "fixed" in the analytics below.
		final CollectionActivity activity = openArticle(3);
		final View decorView = activity.getWindow().getDecorView();
		waitFor(() -> find(decorView, MultiStateOverlayView.class) != null);

		// The page's image, then one view of each overlay of the page, from OverlayFactory.
		ViewGroup page = (ViewGroup) find(decorView, MultiStateOverlayView.class).getParent();
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < page.getChildCount(); i++)
		{
			kinds.add(page.getChildAt(i).getClass().getSimpleName());
		}
		assertEquals("[CrossfadeOverlayView, ImageOverlayView, ButtonOverlayView, ButtonOverlayView, MultiStateOverlayView]", kinds.toString());

		// In view and focused, the slideshow starts by itself; coming into view again starts no second one.
		final MultiStateOverlayView slides = find(decorView, MultiStateOverlayView.class);
		// Once in view and focused, the slideshow moves to state 1 by itself.
		waitFor(() -> slides.getStateIndex() == 1);
		// A second onInView followed by 2 s of looper time leaves the index at 0 and, as the count
		// below shows, adds no second start.
		slides.getLifecycleDelegate().onInView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, slides.getStateIndex());
		List<Map<String, Object>> starts = Analytics.getHits().stream().filter(hit -> hit.name.equals("OverlayStart"))
				.map(hit -> hit.contextData).collect(Collectors.toList());
		// Exactly one OverlayStart hit shows that the second onInView started nothing.
		assertEquals(1, starts.size());
		assertEquals("[slides, Auto Play, fixed, top]", List.of(starts.get(0).get("overlayId"), starts.get(0).get("overlayEngagement"),
				starts.get(0).get("articleName"), starts.get(0).get("collectionName")).toString());

		// The hyperlink's mailto link goes to the activity the system has for it, and is tracked by
		// its overlay (OverlayFactory makes a hyperlink a button).
		tap(activity, page.getChildAt(3));
		// Robolectric records the started intent instead of launching it, so the mailto target can
		// be read back.
		Intent intent = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
		assertEquals("mailto:reader@localhost", intent.getDataString());
		// The tap's click hit is the last one recorded.
		Map<String, Object> click = Analytics.getHits().get(Analytics.getHits().size() - 1).contextData;
		assertEquals("[link, ButtonOverlay, APPLICATION, fixed, top]", List.of(click.get("overlayId"), click.get("overlayType"),
				click.get("urlDestination"), click.get("articleName"), click.get("collectionName")).toString());
	}

	@Test
	public void anHtmlArticleLoadsItsPageWithTheBridgeWhichRoutesLinksAndGivesUnconsumedTouchesToTheCentralDetector() throws Exception
	{
		// Card 1 is the HTML article.
		final CollectionActivity activity = openArticle(1);
		final View decorView = activity.getWindow().getDecorView();
		waitFor(() -> find(decorView, DpsSystemWebView.class) != null);
		DpsSystemWebView webView = find(decorView, DpsSystemWebView.class);
		CollectionContext collectionContext = ((CollectionFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("CollectionFragment")).getCollectionViewController().getTopCollectionContext();
		// Element 1 of the leading chunk backs card 1, so its root holds the loaded index.html.
		Article article = collectionContext.getCollection().getLeadingChunk().getElementsClone().get(1).getContentElement();
		assertEquals(Uri.fromFile(new File(article.getRoot(), "index.html")).toString(), shadowOf(webView).getLastLoadedUrl());
		// A purge keeps the article on screen.
		MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class).purge(Long.MAX_VALUE);
		assertTrue(article.isInstalled());
		DpsWebViewJavascriptInterface bridge = (DpsWebViewJavascriptInterface) shadowOf(webView).getJavascriptInterface(DpsSystemWebView.JAVASCRIPT_INTERFACE);
		// The page loads: it gets its half of the bridge.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(DpsSystemWebView.JAVASCRIPT_INTERFACE + ".jsEvent("));

		// A sideways move the page does not take goes to the central gesture detector.
		int[] location = new int[2];
		webView.getLocationOnScreen(location);
		long now = SystemClock.uptimeMillis();
		// The down goes through the decor view, so the web view sees the start of the gesture
		// before the page's move arrives.
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, location[0] + 10, location[1] + 10, 0));
		// This move, with false as its last argument, is one the page does not take, and must hand
		// the gesture to the central detector.
		bridge.jsEvent("touchmove", 0, 0, 40, 2, false);
		waitFor(() -> webView.getGestureTarget() == GestureTarget.CENTRAL);
		// A move the page takes before the replay of the one before it runs keeps the gesture in the page.
		webView.dispatchTouchEvent(MotionEvent.obtain(now + 20, now + 20, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bridge.jsEvent("touchmove", 0, 0, 40, 2, false);
		bridge.jsEvent("touchmove", 0, 0, 40, 2, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GestureTarget.WEBVIEW, webView.getGestureTarget());

		// openInNewWindow with a mailto link starts the system's activity for it, not the in-app
		// browser.
		bridge.openInNewWindow("mailto:reader@localhost");
		assertEquals("mailto:reader@localhost", shadowOf(MainApplication.getApplication()).getNextStartedActivity().getDataString());
		// A web link tapped in the page opens in the in-app browser.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/page"));
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("InAppBrowser") != null);
		InAppBrowserFragment browser = (InAppBrowserFragment) activity.getFragmentManager().findFragmentByTag("InAppBrowser");
		assertEquals("http://localhost/page", shadowOf((WebView) browser.getView().findViewById(R.id.in_app_browser_web_view)).getLastLoadedUrl());
		// Dismissed so that the goto and navto links below act on the collection rather than on
		// the browser.
		browser.dismiss();
		bridge.openInNewWindow("goto://fixed");
		waitFor(() -> "fixed".equals(collectionContext.getCollectionElementInFocus().getContentElement().getName()));
		bridge.openInNewWindow("navto://fixed");
		waitFor(() -> find(decorView, MultiStateOverlayView.class) != null);
	}

	@Test
	public void anInAppBrowserLinkOpensTheInAppBrowserWhichServesSharedResourcesFromTheirFiles() throws Exception
	{
		final CollectionActivity activity = openArticle(3);
		final View decorView = activity.getWindow().getDecorView();
		waitFor(() -> find(decorView, MultiStateOverlayView.class) != null);
		ViewGroup page = (ViewGroup) find(decorView, MultiStateOverlayView.class).getParent();

		tap(activity, page.getChildAt(2));
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("InAppBrowser") != null);
		WebView browser = (WebView) activity.getFragmentManager().findFragmentByTag("InAppBrowser").getView().findViewById(R.id.in_app_browser_web_view);
		assertEquals("http://localhost/", shadowOf(browser).getLastLoadedUrl());

		// The article's page names the shared style sheet as a file of its own folder.
		CollectionContext collectionContext = ((CollectionFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("CollectionFragment")).getCollectionViewController().getTopCollectionContext();
		// Element 3 backs card 3, the article whose folder the file URL below points into.
		Article article = collectionContext.getCollection().getLeadingChunk().getElementsClone().get(3).getContentElement();
		// The browser's client answers the file URL of the article's styles.css with the shared
		// style sheet's contents.
		WebResourceResponse response = shadowOf(browser).getWebViewClient().shouldInterceptRequest(browser,
				Uri.fromFile(new File(article.getRoot(), "styles.css")).toString());
		assertEquals("p { color: #336699; }", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8).trim());
	}
}
