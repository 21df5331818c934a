package com.taldarix.applab.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArticleViewControllerTest
{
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
		waitFor(() -> activity.findViewById(R.id.browse_view) != null
				&& ((BrowseView) activity.findViewById(R.id.browse_view)).getAdapter().getItemCount() > card);
		final BrowseView browseView = (BrowseView) activity.findViewById(R.id.browse_view);
		browseView.scrollToPosition(card);
		waitFor(() -> browseView.findViewHolderForAdapterPosition(card) != null);
		tap(activity, browseView.findViewHolderForAdapterPosition(card).itemView);
		waitFor(() -> find(activity.getWindow().getDecorView(), ArticleView.class) != null);
		return activity;
	}

	@Test
	public void aFixedLayoutArticleShowsItsOverlaysAndAutoStartsItsSlideshowOnce() throws Exception
	{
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
		waitFor(() -> slides.getStateIndex() == 1);
		slides.getLifecycleDelegate().onInView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, slides.getStateIndex());

		// The hyperlink's mailto link goes to the activity the system has for it.
		tap(activity, page.getChildAt(3));
		Intent intent = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
		assertEquals("mailto:reader@localhost", intent.getDataString());
	}
}
