/*
 * Renders an asset through an AbstractRenderer and draws the resulting bitmap, with loading driven
 * by its own lifecycle delegate. Each state change either unloads, or updates the renderer's
 * priority and starts a render when no bitmap is held. A render works out the zoom from the
 * laid-out width, narrows a viewport renderer to the visible rectangle, and tracks the returned
 * future so that only the latest render's bitmap is shown and stale ones are released. A size
 * change restarts a held or pending render, and the rendered signal lets containers react when a
 * bitmap appears.
 */
package com.taldarix.applab.content.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.AbstractRenderer;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.content.delegates.ContentLifecycleDelegate;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.image.RefCountedBitmap;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import java.util.concurrent.CancellationException;

/**
 * Draws one rendering of an image overlay's asset: it renders while near or in view, at the
 * priority of its lifecycle, and frees the bitmap once out of reach. A viewport renderer renders
 * only the part of the asset in view, and only while in view.
 */
public class ImageOverlayView extends View implements IOverlayView
{
	private final DynamicContentContext _contentContext;
	private final ImageOverlay _data;
	private final Asset _asset;
	private final AbstractRenderer _renderer;
	private final float _anchorScale;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final SignalFactory.SignalImpl<ImageOverlayView> _renderedSignal;
	/**
	 * Render results are posted here, so the bitmap and the pending future are set from the main
	 * looper.
	 */
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	private final Paint _paint = new Paint();
	/** Where the bitmap is drawn, in this view's pixels. */
	private final Rect _destination = new Rect();
	/**
	 * Holds one reference while shown; setBitmap releases it before taking another.
	 */
	private RefCountedBitmap _bitmap = null;
	/**
	 * The future whose result is still wanted; clearing it makes a late result get released
	 * instead of shown.
	 */
	private ListenableFuture<RefCountedBitmap> _pendingRender = null;

	/**
	 * @param isRaster whether the asset is a bitmap image, which is drawn filtered as it is scaled;
	 *                 a PDF page is rendered at the size it is drawn
	 */
	public ImageOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ImageOverlay data,
			Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType, float anchorScale,
			SignalFactory signalFactory, boolean isRaster)
	{
		super(collectionContext.getActivity());
		_contentContext = contentContext;
		_data = data;
		_asset = asset;
		_renderer = renderer;
		_anchorScale = anchorScale;
		_renderedSignal = signalFactory.createSignal();
		_paint.setFilterBitmap(isRaster);
		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory);
		_lifecycleDelegate.getStateChangedSignal().add(new Signal.Handler<IContentLifecycle.LifecycleState>()
		{
			@Override
			public void onDispatch(IContentLifecycle.LifecycleState state)
			{
				onStateChanged(state);
			}
		});
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public DynamicContentContext getContentContext()
	{
		return _contentContext;
	}

	@Override
	public Overlay getData()
	{
		return _data;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	/**
	 * Dispatches on the UI thread each time a rendering is shown.
	 */
	public Signal<ImageOverlayView> getRenderedSignal()
	{
		return _renderedSignal;
	}

	public boolean isRendered()
	{
		return _bitmap != null;
	}

	private void onStateChanged(IContentLifecycle.LifecycleState state)
	{
		// Example: a viewport renderer at NEAR unloads, since its visible area exists only in
		// view; a plain renderer keeps its bitmap through NEAR and FAR and unloads at NOT_LOADED.
		boolean wanted = _renderer.isViewportScalable() ? state == IContentLifecycle.LifecycleState.IN_VIEW
				: state != IContentLifecycle.LifecycleState.NOT_LOADED;
		if (!wanted)
		{
			unload();
			return;
		}
		// The renderer's priority follows every kept state, even when a bitmap is already held.
		_renderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
		if (_bitmap == null)
		{
			render();
		}
	}

	private void render()
	{
		// The view's own size over the asset's laid-out size is the zoom beyond the anchor scale.
		float scaling = getWidth() > 0 && _asset.size != null && _asset.size.width > 0
				? getWidth() / (_asset.size.width * _anchorScale) : 1f;
		_renderer.setScalingFactor(_anchorScale, scaling);
		final Rect area = new Rect(0, 0, getWidth(), getHeight());
		if (_renderer.isViewportScalable())
		{
			// Nothing renders while no part of the view is on screen; getLocalVisibleRect narrows
			// area to the visible part.
			if (!getLocalVisibleRect(area))
			{
				return;
			}
			// Maps view pixels to asset units: with toAsset 1.5, a visible 0..300 becomes 0..200;
			// the far edges round up so no partial asset pixel is cut off.
			float toAsset = _anchorScale * scaling;
			_renderer.setViewport(new Rect((int) (area.left / toAsset), (int) (area.top / toAsset),
					(int) Math.ceil(area.right / toAsset), (int) Math.ceil(area.bottom / toAsset)));
		}

		// A render already pending hands back its own future, with the callback it was made with.
		final ListenableFuture<RefCountedBitmap> future = _renderer.renderAsync(null);
		// Getting the same future means its callback is already attached, and a second callback
		// would handle the same bitmap twice.
		if (future == _pendingRender)
		{
			return;
		}
		_pendingRender = future;
		Futures.addCallback(future, new FutureCallback<RefCountedBitmap>()
		{
			@Override
			public void onSuccess(final RefCountedBitmap bitmap)
			{
				_uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A result whose future is no longer pending, after a cancel, an unload or
						// a newer render, is released without being shown.
						if (_pendingRender != future)
						{
							bitmap.release();
							return;
						}
						_pendingRender = null;
						// area is the rectangle captured when this render was asked for, so a
						// viewport bitmap is drawn where its viewport lay.
						setBitmap(bitmap, area);
						_renderedSignal.dispatch(ImageOverlayView.this);
					}
				});
			}

			@Override
			public void onFailure(Throwable throwable)
			{
				// Cancellation comes from the cancel on size change and on unload, so only other
				// failures are logged.
				if (!(throwable instanceof CancellationException))
				{
					DpsLog.w(DpsLogCategory.OVERLAYS, "Unable to render %s of %s: %s", _asset.uri, _data.id, throwable);
				}
			}
		});
	}

	/**
	 * A rendering made or asked for at another size is made again at the new one; the old one is
	 * shown until then.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (_bitmap != null || _pendingRender != null)
		{
			// Clearing the pending future makes the cancelled render's late result fail the check
			// in the callback and get released.
			_renderer.cancel();
			_pendingRender = null;
			render();
		}
	}

	private void unload()
	{
		_renderer.cancel();
		_pendingRender = null;
		// The shown bitmap is released before the renderer unloads its own resources; the
		// destination rectangle is left as it was.
		setBitmap(null, null);
		_renderer.unload();
	}

	private void setBitmap(RefCountedBitmap bitmap, Rect destination)
	{
		if (_bitmap != null)
		{
			_bitmap.release();
		}
		_bitmap = bitmap;
		if (destination != null)
		{
			_destination.set(destination);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (_bitmap != null)
		{
			// A viewport bitmap covers only the part that was visible at render time; a whole
			// rendering is stretched over the full view, and an old one is scaled until the new
			// render arrives.
			Rect destination = _renderer.isViewportScalable() ? _destination : new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(_bitmap.getBitmap(), null, destination, _paint);
		}
	}
}
