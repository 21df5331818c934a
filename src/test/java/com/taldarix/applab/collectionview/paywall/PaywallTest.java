/*
 * Drives the collection screen by touch and checks the paywall flow. The test taps the
 * "Subscribers" card and then the protected article card, which must come in that order because
 * the article card only appears once the sub-collection is open. It then checks the paywall
 * dialog's title, message and single offer, clicks sign in, signs in through OperationFactory, and
 * waits for the dialog to close and the article to install. waitFor advances the main looper
 * between polls so that results posted to it get run. tapCard uses waitFor to find a card that has
 * been laid out, then sends a down/up pair at its centre.
 */
package com.taldarix.applab.collectionview.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.browseview.view.BrowseView;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.operation.OperationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest
{
	/**
	 * Polls up to 200 times. Each miss advances the main looper's clock by 50 ms, running any
	 * tasks due, and sleeps 20 ms of real time so worker threads can progress. The final assert
	 * checks once more, so a condition that turns true on the last pass still passes and one that
	 * never does fails.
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

	/** Taps the card of that title once it shows. */
	private static void tapCard(final CollectionActivity activity, final String title) throws Exception
	{
		// A one-element array, because the lambda can only capture effectively final locals; it
		// keeps the match across polls.
		final View[] card = new View[1];
		waitFor(() -> {
			BrowseView browseView = (BrowseView) activity.findViewById(R.id.browse_view);
			for (int i = 0; browseView != null && i < browseView.getChildCount(); i++)
			{
				TextView cardTitle = (TextView) browseView.getChildAt(i).findViewById(R.id.card_title);
				// A pass with no match keeps the earlier card; if several children have the title,
				// the last one wins.
				card[0] = cardTitle != null && title.equals(cardTitle.getText().toString()) ? browseView.getChildAt(i) : card[0];
			}
			// A zero width means layout has not run yet, and the centre computed below would
			// collapse onto the view's origin.
			return card[0] != null && card[0].getWidth() > 0;
		});
		// A tap soon after the last one, where it was, would be a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
		// Screen position plus half the size gives the centre: a 300x400 card at (0, 200) is
		// tapped at (150, 400).
		int[] location = new int[2];
		card[0].getLocationOnScreen(location);
		long now = SystemClock.uptimeMillis();
		View decorView = activity.getWindow().getDecorView();
		// Sending the events to the decor view lets normal hit-testing route them to BrowseView's
		// touch handling; the up follows 10 ms after the down, a short press.
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, location[0] + card[0].getWidth() / 2f, location[1] + card[0].getHeight() / 2f, 0));
		decorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, location[0] + card[0].getWidth() / 2f, location[1] + card[0].getHeight() / 2f, 0));
	}

	@Test
	public void aProtectedArticleOpensThePaywallWhichClosesOnSigningInWithAnEntitledAccount() throws Exception
	{
		final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		tapCard(activity, "Subscribers");
		tapCard(activity, "Subscriber article");

		// The dialog is added asynchronously after the tap, so it is polled for by its tag.
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("PaywallDialog") != null);
		DialogFragment paywall = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PaywallDialog");
		ViewGroup content = (ViewGroup) paywall.getDialog().findViewById(android.R.id.content);
		// Relies on the PaywallView being the first child of the dialog's content frame.
		PaywallView view = (PaywallView) content.getChildAt(0);
		assertEquals("Subscribers", ((TextView) view.findViewById(R.id.paywall_title)).getText().toString());
		assertEquals(activity.getString(R.string.paywall_sign_in_or_buy), ((TextView) view.findViewById(R.id.paywall_message)).getText().toString());
		// The collection's offer, from the entitlement service.
		final LinearLayout offers = (LinearLayout) view.findViewById(R.id.paywall_offers);
		// The offer list fills only after the entitlement service answers, so the child count is
		// awaited.
		waitFor(() -> offers.getChildCount() == 1);
		assertEquals("Subscribers: $1.99", ((TextView) offers.getChildAt(0)).getText().toString());

		view.findViewById(R.id.paywall_sign_in).performClick();
		// Checked without waiting: the click adds the authentication fragment straight away.
		assertTrue(activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment") != null);

		// Signs in directly, not through the web view just opened; the paywall has to react to
		// that sign-in by dismissing itself.
		MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class).startSignIn("reader@example.com", "reader-pass");
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("PaywallDialog") == null);
		// The article on screen, refused before, is asked for again and downloads.
		final Article article = Article.getDao().queryForId("urn:applab-sample:article:a2;version=1");
		waitFor(article::isInstalled);
	}
}
