/*
 * Ties a collection's pin button to the collection's pin state and to the pin manager's operation
 * for that collection. postConstruct must run before setCollection and before any tap, because the
 * handler and onClick use the services it stores. setCollection moves the change handler from the
 * old collection to the new one. On each pinState change the handler records analytics and then
 * works out the selected state again on the UI thread. A tap either starts a pin at once or opens
 * the pin dialog, and leaving the window unhooks the handler.
 */
package com.taldarix.applab.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.pinning.PinCollectionOperationList;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * The pin button of a collection: shown selected while the collection is pinned or being pinned.
 * A tap pins an unpinned collection; otherwise it opens the dialog that unpins, cancels or pins
 * again.
 */
public class PinView extends ImageButton implements View.OnClickListener
{
	private PinManager _pinManager;
	private ThreadUtils _threadUtils;
	private CollectionEvents _collectionEvents;
	private CollectionElement _collectionElement;
	private FilteredCollection _collection;

	/**
	 * The signal may dispatch off the UI thread, so only the analytics calls run here and the view
	 * update is posted to the UI thread.
	 */
	private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Collection>> changes)
		{
			for (PropertyChange<Collection> change : changes)
			{
				// Other property changes are ignored, and one dispatch may carry several changes,
				// each pinState change posting its own update.
				if ("pinState".equals(change.getPropertyName()))
				{
					if (change.getNewValue() == FilteredCollection.PinState.PINNED)
					{
						_collectionEvents.trackDownloadCompleteByPinning(_collection);
					}
					else if (change.getNewValue() == FilteredCollection.PinState.PINNED_WITH_ERROR)
					{
						_collectionEvents.trackDownloadTerminatedByError(_collection);
					}
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updatePinState();
						}
					});
				}
			}
		}
	};

	public PinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Takes the services and the navigation bar's style, whose primary color tints the button.
	 */
	public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents, ChromeStyleDescriptor navBarStyle)
	{
		_pinManager = pinManager;
		_threadUtils = threadUtils;
		_collectionEvents = collectionEvents;
		if (navBarStyle != null && navBarStyle.primaryColor != null)
		{
			setColorFilter(navBarStyle.primaryColor);
		}
		setOnClickListener(this);
	}

	/**
	 * The collection the button pins, and its element in its parent.
	 */
	public void setCollection(CollectionElement collectionElement, FilteredCollection collection)
	{
		// Unhooks the previous collection first, so a reused button stops reacting to its old
		// collection's changes.
		if (_collection != null)
		{
			_collection.getChangedSignal().remove(_collectionChangedHandler);
		}
		_collectionElement = collectionElement;
		_collection = collection;
		_collection.getChangedSignal().add(_collectionChangedHandler);
		updatePinState();
	}

	private void updatePinState()
	{
		// Selected for any pin state but NONE, for example PINNED or PINNED_WITH_ERROR, and never
		// while no collection is set.
		setSelected(_collection != null && !_collection.isPinStateSet(FilteredCollection.PinState.NONE));
	}

	@Override
	public void onClick(View view)
	{
		if (_collection == null)
		{
			return;
		}
		PinCollectionOperationList pinOperation = _pinManager.getPinOperation(_collection);
		boolean isPinFailed = pinOperation != null && pinOperation.getState() == OperationState.FAILED;
		// Pins straight away only when the collection is unpinned and has no operation, or one
		// that is done without failing; a failed or still running operation opens the dialog
		// instead.
		if (_collection.isPinStateSet(FilteredCollection.PinState.NONE) && (pinOperation == null || (pinOperation.isDone() && !isPinFailed)))
		{
			_collectionEvents.trackDownloadStart(_collection);
			_pinManager.pinCollection(_collectionElement, _collection, false);
			// Selects at once rather than waiting for a pinState change to update the button.
			setSelected(true);
		}
		else
		{
			PinCollectionDialogFragment.showDialog((Activity) getContext(), _collectionElement, _collection);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (_collection != null)
		{
			_collection.getChangedSignal().remove(_collectionChangedHandler);
		}
	}
}
