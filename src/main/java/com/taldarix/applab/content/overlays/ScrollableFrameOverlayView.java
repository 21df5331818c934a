/*
 * Puts a two-way scroll view over the whole overlay, holding one ImageOverlayView sized to the
 * asset at the given scale, so an image larger than the overlay can be panned inside it. The
 * public constructor takes the asset from the overlay data; the protected one lets a subclass pass
 * data and asset separately. Lifecycle calls go through a group that holds only the image's
 * delegate.
 */
package com.taldarix.applab.content.overlays;

import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.articlemodel.ScrollableFrameOverlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.content.RendererFactory;
import com.taldarix.applab.content.ScrollView2D;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * An image larger than the overlay, scrolled within the overlay's bounds in both directions.
 */
public class ScrollableFrameOverlayView extends FrameLayout implements IOverlayView
{
	@Inject ViewFactory _viewFactory;
	@Inject RendererFactory _rendererFactory;

	private final DynamicContentContext _contentContext;
	private final Overlay _data;
	protected final ScrollView2D _scrollView;
	protected final LifecycleGroup _lifecycle = new LifecycleGroup();

	public ScrollableFrameOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext,
			ScrollableFrameOverlay data, float anchorScale, SignalFactory signalFactory)
	{
		this(collectionContext, contentContext, data, data.asset, anchorScale, signalFactory);
	}

	protected ScrollableFrameOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext,
			Overlay data, Asset asset, float anchorScale, SignalFactory signalFactory)
	{
		super(collectionContext.getActivity());
		// This must run first, because _viewFactory and _rendererFactory are used just below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_contentContext = contentContext;
		_data = data;
		_scrollView = _viewFactory.createScrollView(collectionContext.getActivity());
		addView(_scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// With no asset or no asset size, the scroll view stays empty and the lifecycle group has
		// no members, so lifecycle calls do nothing.
		if (asset != null && asset.size != null)
		{
			// The inner image is an ImageOverlay built here from this overlay's id and the asset,
			// so the ordinary image view can render it.
			ImageOverlay image = new ImageOverlay(data.id);
			image.asset = asset;
			boolean isPdf = asset instanceof PdfAsset;
			// PDF assets get the PDF renderer and all others the general asset renderer; the last
			// argument is true only for assets that are not PDFs.
			ImageOverlayView imageView = new ImageOverlayView(collectionContext, contentContext, image, asset,
					isPdf ? _rendererFactory.rendererForPdfAsset((PdfAsset) asset, false, null) : _rendererFactory.rendererForAsset(asset),
					LoadPriority.ContentType.OVERLAY, anchorScale, signalFactory, !isPdf);
			// Pixel size is the asset size times the scale: a 2000 by 1500 asset at 0.5 gives a
			// 1000 by 750 child, which scrolls when it is larger than the frame.
			_scrollView.addView(imageView, new LayoutParams(Math.round(asset.size.width * anchorScale),
					Math.round(asset.size.height * anchorScale)));
			_lifecycle.add(imageView.getLifecycleDelegate());
		}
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
		return _lifecycle;
	}
}
