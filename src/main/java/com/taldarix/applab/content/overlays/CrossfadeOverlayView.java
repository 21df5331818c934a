/*
 * Stacks up to three image overlay views of one image in a frame, background at the bottom and
 * viewport on top, each filling the frame. One shared handler on every layer's rendered signal
 * restarts that layer's fade from transparent to opaque, so a new rendering fades in over what
 * lies beneath it. The layers' lifecycle delegates are grouped, so one lifecycle call reaches
 * every layer.
 */
package com.taldarix.applab.content.overlays;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

/**
 * Stacks the renderings of one image overlay, a quick background under the image and the sharp
 * viewport over it, and fades each in as it is rendered.
 */
public class CrossfadeOverlayView extends FrameLayout implements IOverlayView
{
	private final DynamicContentContext _contentContext;
	private final ImageOverlay _data;
	private final int _fadeDuration;
	/**
	 * Empty until the constructor adds the delegate of each layer that is not null.
	 */
	private final LifecycleGroup _lifecycle = new LifecycleGroup();

	/**
	 * @param fadeDuration in milliseconds; negative for the platform's short animation time
	 */
	public CrossfadeOverlayView(Activity activity, LoadPriority.ContentType contentType, ImageOverlayView background,
			ImageOverlayView normal, ImageOverlayView viewport, SignalFactory signalFactory,
			DynamicContentContext contentContext, ImageOverlay data, int fadeDuration)
	{
		super(activity);
		_contentContext = contentContext;
		_data = data;
		// Example: -1 takes the platform's config_shortAnimTime integer; 0 is kept and makes the
		// fade immediate.
		_fadeDuration = fadeDuration >= 0 ? fadeDuration : getResources().getInteger(android.R.integer.config_shortAnimTime);

		Signal.Handler<ImageOverlayView> fadeIn = new Signal.Handler<ImageOverlayView>()
		{
			@Override
			public void onDispatch(ImageOverlayView layer)
			{
				// Cancels any fade still running on this layer, so a new rendering starts again
				// from alpha 0 instead of mixing with the old animation.
				layer.animate().cancel();
				layer.setAlpha(0f);
				layer.animate().alpha(1f).setDuration(_fadeDuration);
			}
		};
		// Later children of a frame draw over earlier ones, so this order sets the stacking; a
		// null layer is skipped.
		for (ImageOverlayView layer : new ImageOverlayView[]{background, normal, viewport})
		{
			if (layer != null)
			{
				addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				layer.getRenderedSignal().add(fadeIn);
				_lifecycle.add(layer.getLifecycleDelegate());
			}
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
