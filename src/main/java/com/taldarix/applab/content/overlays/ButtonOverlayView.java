/*
 * Builds a button from up to two image overlay views that each fill the frame: the normal image
 * under a down image that stays hidden until a finger is down. Both images' lifecycle delegates
 * join the button's own overlay delegate in one group, so each controller callback reaches all of
 * them. Touch handling only toggles the down image and claims the gesture. The tap itself arrives
 * through the gesture listener, which runs every click binding through the collection's binding
 * action service.
 */
package com.taldarix.applab.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.ButtonOverlay;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.OnEventOverlayBinding;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.gesture.HasOnGestureListener;
import com.taldarix.applab.collectionview.gesture.OnGestureListener;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.content.RendererFactory;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.BitmapUtils;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

/**
 * A button: its normal image, its down image while it is pressed, and on a tap the actions of its
 * click bindings, run by the collection's binding service.
 */
public class ButtonOverlayView extends FrameLayout implements IOverlayView, HasOnGestureListener
{
	private final CollectionContext _collectionContext;
	private final DynamicContentContext _contentContext;
	private final ButtonOverlay _data;
	private final ImageOverlayView _downView;
	private final LifecycleGroup _lifecycle;

	private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			return click();
		}
	};

	public ButtonOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ButtonOverlay data,
			IOverlayDataStore dataStore, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
			BitmapUtils bitmapUtils)
	{
		super(collectionContext.getActivity());
		_collectionContext = collectionContext;
		_contentContext = contentContext;
		_data = data;
		// The group starts with the button's own delegate; addImage adds each image's delegate
		// after it.
		_lifecycle = new LifecycleGroup(new OverlayLifecycleDelegate(this, collectionContext.getOverlayBindingActionService(), signalFactory));

		// Added first so it is drawn under the down image; its view is not kept because only the
		// down image changes visibility.
		addImage(data.normalAsset, collectionContext, rendererFactory, signalFactory);
		_downView = addImage(data.downAsset, collectionContext, rendererFactory, signalFactory);
		if (_downView != null)
		{
			// INVISIBLE rather than GONE keeps the view laid out at full size, so it has a width
			// to render at before the first press.
			_downView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * An image of the button, laid out at its size and rendered at the scale it is laid out at.
	 */
	private ImageOverlayView addImage(Asset asset, CollectionContext collectionContext, RendererFactory rendererFactory,
			SignalFactory signalFactory)
	{
		if (asset == null)
		{
			return null;
		}
		// A new image overlay under the button's id wraps the asset, so the image view's logs name
		// the button's id.
		ImageOverlay image = new ImageOverlay(_data.id);
		image.asset = asset;
		boolean isPdf = asset instanceof PdfAsset;
		// A PDF asset gets a PDF renderer and unfiltered drawing, any other asset the generic
		// renderer with filtering; with an anchor scale of 1, the view width over the asset width
		// is the whole scaling.
		ImageOverlayView view = new ImageOverlayView(collectionContext, _contentContext, image, asset,
				isPdf ? rendererFactory.rendererForPdfAsset((PdfAsset) asset, false, null) : rendererFactory.rendererForAsset(asset),
				LoadPriority.ContentType.OVERLAY, 1f, signalFactory, !isPdf);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_lifecycle.add(view.getLifecycleDelegate());
		return view;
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

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _gestureListener;
	}

	/**
	 * Shows the down image while pressed; the tap itself comes from the central gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (_downView != null)
		{
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN)
			{
				_downView.setVisibility(VISIBLE);
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				_downView.setVisibility(INVISIBLE);
			}
		}
		// Always true so the view keeps getting the move, up and cancel events of a gesture it
		// started; if it returned false, the down image would stay visible after the first press.
		return true;
	}

	/**
	 * @return whether a click binding was run
	 */
	private boolean click()
	{
		boolean handled = false;
		// Every click binding that has an action runs, in list order; a binding with a null action
		// is skipped.
		for (OnEventOverlayBinding binding : _data.bindings)
		{
			if (binding.type == OnEventOverlayBinding.Type.CLICK && binding.action != null)
			{
				_collectionContext.getOverlayBindingActionService().executeAction(this, binding.action);
				handled = true;
			}
		}
		// False when no click binding ran, which reports the tap as unhandled to the gesture
		// detector.
		return handled;
	}
}
