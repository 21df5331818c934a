/*
 * A singleton that owns the render thread pool and the scheduler that orders work by LoadPriority.
 * It picks a renderer for each asset: a PdfPageRenderer over the chosen rasterizer for PDF pages,
 * and a RasterRenderer for everything else. Every renderer gets the same scheduler, bitmap factory
 * and rasterizer.
 */
package com.taldarix.applab.content;

import android.os.Build;

import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

import standin.pdf.PlainPdfRasterizer;

/**
 * Makes the renderers of article images. They all share one scheduler, so what is in view renders
 * first.
 */
@Singleton
public class RendererFactory
{
	/**
	 * At most two renders run at once; further tasks wait for a free thread.
	 */
	private static final int RENDER_THREADS = 2;

	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
	private final BitmapFactory _bitmapFactory;
	private final PdfRasterizer _pdfRasterizer;

	@Inject
	public RendererFactory(BitmapFactory bitmapFactory)
	{
		_bitmapFactory = bitmapFactory;
		_taskScheduler = new PrioritizedTaskScheduler<>(Executors.newFixedThreadPool(RENDER_THREADS, new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable runnable)
			{
				Thread thread = new Thread(runnable, "Renderer");
				// Daemon threads do not keep the JVM alive on their own.
				thread.setDaemon(true);
				return thread;
			}
		}));
		// The platform's PDF renderer draws nothing under Robolectric.
		_pdfRasterizer = "robolectric".equals(Build.FINGERPRINT) ? new PlainPdfRasterizer() : new PlatformPdfRasterizer();
	}

	public AbstractRenderer rendererForAsset(Asset asset)
	{
		if (asset instanceof PdfAsset)
		{
			// Plain asset lookups get whole-page PDF renders at the laid-out size.
			return rendererForPdfAsset((PdfAsset) asset, false, null);
		}
		return new RasterRenderer(_taskScheduler, asset, _bitmapFactory);
	}

	/**
	 * @param isViewport  whether the renderer renders the part of the page in view at the zoom
	 * @param renderSize  the bitmap size of a whole-page render; null for the laid-out size
	 */
	public AbstractRenderer rendererForPdfAsset(PdfAsset asset, boolean isViewport, Dimension renderSize)
	{
		return new PdfPageRenderer(_taskScheduler, asset, isViewport, renderSize, _pdfRasterizer, _bitmapFactory);
	}
}
