/*
 * Renders assets from stubs/data/edge/articles/fixed to RefCountedBitmaps. The first test gives a
 * PrioritizedTaskScheduler an executor that only collects runnables, so the test decides when a
 * task runs. The second test uses the renderers RendererFactory makes for PDF pages.
 */
package com.taldarix.applab.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.articlemodel.RasterAsset;
import com.taldarix.applab.content.delegates.IContentLifecycle.LifecycleState;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.image.RefCountedBitmap;
import com.taldarix.applab.utils.BitmapUtils;
import com.taldarix.applab.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
	private static final File ARTICLE = new File("stubs/data/edge/articles/fixed");
	private static final BitmapFactory BITMAPS = new BitmapFactory(new BitmapUtils());

	/**
	 * Every priority in these tests is an overlay with 0 as the last argument, so they differ only
	 * by lifecycle state.
	 */
	private static LoadPriority priority(LifecycleState state)
	{
		return LoadPriority.get(LoadPriority.ContentType.OVERLAY, state, 0);
	}

	@Test
	public void rendersTheMostUrgentFirstAndOneTaskAtATime() throws Exception
	{
		List<Runnable> runs = new ArrayList<>();
		// runs::add is the executor: queued runnables wait in the list until the test runs them.
		PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler = new PrioritizedTaskScheduler<>(runs::add);
		RasterAsset photo = new RasterAsset(Uri.parse("photo.png"), ARTICLE, new Dimension(8, 6));
		RasterRenderer far = new RasterRenderer(scheduler, photo, BITMAPS);
		RasterRenderer near = new RasterRenderer(scheduler, photo, BITMAPS);
		try
		{
			// Rendering before any load priority is set throws IllegalStateException.
			far.renderAsync(null);
			fail("no priority");
		}
		catch (IllegalStateException expected)
		{
		}
		far.setLoadPriority(priority(LifecycleState.FAR));
		near.setLoadPriority(priority(LifecycleState.NEAR));
		ListenableFuture<RefCountedBitmap> farFuture = far.renderAsync(null);
		ListenableFuture<RefCountedBitmap> nearFuture = near.renderAsync(null);
		// A repeated request while one is pending returns the same future.
		assertSame(farFuture, far.renderAsync(null));
		// Raising far to IN_VIEW after both are queued makes it the most urgent, so the one run
		// below renders far and leaves near queued.
		far.setLoadPriority(priority(LifecycleState.IN_VIEW));

		runs.remove(0).run();
		assertTrue(farFuture.isDone());
		assertFalse(nearFuture.isDone());
		// Width 8 matches the Dimension the asset was given.
		assertEquals(8, farFuture.get().getBitmap().getWidth());
		// Once the render is done, a new request makes a new future.
		assertNotSame(farFuture, far.renderAsync(null));
	}

	@Test
	public void pdfPagesRenderWholeOrTheirViewport() throws Exception
	{
		RendererFactory factory = new RendererFactory(BITMAPS);
		PdfAsset page = new PdfAsset(Uri.parse("page.pdf"), ARTICLE, 0, new Dimension(768, 1024));

		// false selects rendering of the whole page.
		AbstractRenderer whole = factory.rendererForPdfAsset(page, false, null);
		whole.setScalingFactor(0.5f, 0.5f);
		whole.setLoadPriority(priority(LifecycleState.IN_VIEW));
		RefCountedBitmap bitmap = whole.renderAsync(null).get();
		assertEquals(256, bitmap.getBitmap().getHeight());
		assertEquals(Color.WHITE, bitmap.getBitmap().getPixel(10, 10));

		// true renders only the viewport set below, at the given scale.
		AbstractRenderer viewport = factory.rendererForPdfAsset(page, true, null);
		viewport.setScalingFactor(1f, 2f);
		viewport.setViewport(new Rect(0, 0, 100, 50));
		viewport.setLoadPriority(priority(LifecycleState.IN_VIEW));
		assertEquals(200, viewport.renderAsync(null).get().getBitmap().getWidth());

		// The asset names page index 1, which the file does not have; the failure comes from get
		// as an ExecutionException, not from renderAsync.
		AbstractRenderer missing = factory.rendererForAsset(new PdfAsset(Uri.parse("page.pdf"), ARTICLE, 1, new Dimension(768, 1024)));
		missing.setLoadPriority(priority(LifecycleState.IN_VIEW));
		try
		{
			missing.renderAsync(null).get();
			fail("no second page");
		}
		catch (ExecutionException expected)
		{
		}
	}
}
