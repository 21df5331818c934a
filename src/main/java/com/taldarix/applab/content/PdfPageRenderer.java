/*
 * Rasterizes a PDF page into a ref-counted bitmap. The scale and the viewport are set by other
 * calls and may change while render runs, so both are volatile and render reads each one into a
 * local. render picks the area (the viewport or the whole laid-out page), sizes the bitmap from
 * it, turns the area into page fractions and passes both to the PdfRasterizer.
 */
package com.taldarix.applab.content;

import android.graphics.Rect;
import android.graphics.RectF;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.image.RefCountedBitmap;
import com.taldarix.applab.utils.concurrent.PrioritizedTaskScheduler;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Renders a PDF page: the whole page, or for a viewport renderer the part of it in view (its
 * viewport, in the page's laid-out units) at the current zoom.
 */
public class PdfPageRenderer extends AbstractRenderer
{
	private final PdfAsset _asset;
	private final boolean _isViewport;
	private final Dimension _renderSize;
	private final PdfRasterizer _rasterizer;
	private final BitmapFactory _bitmapFactory;
	private volatile float _scale = 1f;
	private volatile Rect _viewport = null;

	/**
	 * @param renderSize the bitmap size of a whole-page render; null for the page's laid-out size
	 *                   times the scaling
	 */
	public PdfPageRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler, PdfAsset asset,
	                       boolean isViewport, Dimension renderSize, PdfRasterizer rasterizer, BitmapFactory bitmapFactory)
	{
		super(taskScheduler);
		_asset = asset;
		_isViewport = isViewport;
		_renderSize = renderSize;
		_rasterizer = rasterizer;
		_bitmapFactory = bitmapFactory;
	}

	@Override
	public boolean isViewportScalable()
	{
		return _isViewport;
	}

	@Override
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor)
	{
		_scale = anchorScalingFactor * scalingFactor;
	}

	@Override
	public void setViewport(Rect viewport)
	{
		// Copied, so later changes to the caller's Rect do not move the area being rendered.
		_viewport = viewport == null ? null : new Rect(viewport);
	}

	@Override
	public Rect getViewport()
	{
		return _viewport;
	}

	@Override
	public RefCountedBitmap render() throws InterruptedException, ExecutionException
	{
		Dimension pageSize = _asset.size;
		// Read once, so the area and the size use the same viewport even if setViewport runs
		// meanwhile.
		Rect viewport = _viewport;
		Rect area = _isViewport && viewport != null ? viewport : new Rect(0, 0, pageSize.width, pageSize.height);
		// For example, a 300x200 viewport at scale 2 gives a 600x400 bitmap.
		int width = Math.round(area.width() * _scale);
		int height = Math.round(area.height() * _scale);
		// A fixed render size replaces the scaled size only for whole-page renders; viewport
		// renders always follow the zoom.
		if (!_isViewport && _renderSize != null)
		{
			width = _renderSize.width;
			height = _renderSize.height;
		}
		// Zero sizes, as from an empty viewport or a small scale rounding to 0, fail the task
		// instead of creating an empty bitmap; a zero page size would also leave the fractions
		// below undefined.
		if (width <= 0 || height <= 0 || pageSize.width <= 0 || pageSize.height <= 0)
		{
			throw new ExecutionException(new IllegalStateException("Nothing to render of " + _asset.uri));
		}
		if (Thread.interrupted())
		{
			throw new InterruptedException();
		}

		RefCountedBitmap bitmap = _bitmapFactory.createBitmap(width, height);
		// For example, viewport (100,50)-(400,250) on a 1000x500 page gives fractions 0.1, 0.1,
		// 0.4, 0.5.
		RectF fraction = new RectF(area.left / (float) pageSize.width, area.top / (float) pageSize.height,
				area.right / (float) pageSize.width, area.bottom / (float) pageSize.height);
		try
		{
			_rasterizer.renderPage(_asset.getFile(), _asset.pageIndex, bitmap.getBitmap(), fraction);
		}
		catch (IOException e)
		{
			// Released on failure because the caller never receives the bitmap.
			bitmap.release();
			throw new ExecutionException(e);
		}
		return bitmap;
	}
}
