/*
 * Base view of the browse page cards: it sizes itself to its distilled card template and draws
 * itself faded until setDownloadComplete(true). BrowseView hands it the context, template, card
 * and event trackers on each bind, and the tap listener reads these to track the click and then
 * navigate. The download flag can be set from any thread, but the alpha is changed only in a
 * runnable posted to the view.
 */
package com.taldarix.applab.browseview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.gesture.HasOnGestureListener;
import com.taldarix.applab.collectionview.gesture.OnGestureListener;
import com.taldarix.applab.model.Card;
import com.taldarix.applab.model.DistilledCardTemplate;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * A card of a browse page, sized and placed by its distilled card template. It is drawn faded
 * until its content has downloaded. A tap is tracked and navigates to the card's element.
 */
public abstract class CardView extends ViewGroup implements HasOnGestureListener
{
	/**
	 * The alpha used while the content downloads; a card starts at this value.
	 */
	static final float LOADING_ALPHA = 0.5f;

	DistilledCardTemplate _distilledTemplate;
	Card _card;
	CollectionContext _collectionContext;
	private CollectionEvents _collectionEvents;
	private BannerEvents _bannerEvents;

	/**
	 * Written by any caller of setDownloadComplete and read on the UI thread in the posted
	 * runnable.
	 */
	private volatile boolean _isDownloadComplete = false;

	private final OnGestureListener _tapListener = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Before the first bind there is nothing to open, so the tap is not consumed.
			if (_card == null || _collectionContext == null)
			{
				return false;
			}
			CollectionElement parent = _collectionContext.getCollectionElement();
			if (_card.getContentElement() instanceof DynamicBanner)
			{
				_bannerEvents.trackClick(_card.getCollectionElement(), parent);
			}
			else
			{
				_collectionEvents.trackClick(_card.getCollectionElement(), parent);
			}
			// The click is tracked first, against the element of the context as parent, and then
			// the app navigates.
			_collectionContext.getNavigationController().navigateToElement(_card.getCollectionElement());
			return true;
		}
	};

	public CardView(Context context)
	{
		super(context);
		setAlpha(LOADING_ALPHA);
	}

	public CardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAlpha(LOADING_ALPHA);
	}

	public void setCollectionContext(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
	}

	/**
	 * The events a tap on the card sends.
	 */
	public void setEvents(CollectionEvents collectionEvents, BannerEvents bannerEvents)
	{
		_collectionEvents = collectionEvents;
		_bannerEvents = bannerEvents;
	}

	public void setCard(Card card)
	{
		_card = card;
	}

	/**
	 * Applies the template's margins and background once it is distilled.
	 */
	public void setDistilledTemplate(DistilledCardTemplate distilledTemplate)
	{
		_distilledTemplate = distilledTemplate;
		// A template that is not yet initialized is still stored, but margins and background stay
		// as they were and onMeasure keeps the parent's specs.
		if (distilledTemplate.initialized)
		{
			// The cast needs the view to be laid out by a RecyclerView, as BrowseView's grid does.
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
			lp.setMargins(distilledTemplate.marginLeft, distilledTemplate.marginTop, distilledTemplate.marginRight, distilledTemplate.marginBottom);
			setLayoutParams(lp);
			setBackgroundColor(distilledTemplate.backgroundColor);
		}
	}

	/**
	 * Marks whether the card's content has downloaded; may be called from any thread.
	 */
	public void setDownloadComplete(final boolean isDownloadComplete)
	{
		_isDownloadComplete = isDownloadComplete;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// The field is read instead of the parameter, so when calls overlap the alpha
				// follows the latest value written.
				setAlpha(_isDownloadComplete ? 1f : LOADING_ALPHA);
			}
		});
	}

	/**
	 * Takes the template's size once it is distilled, whatever the parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (_distilledTemplate != null && _distilledTemplate.initialized)
		{
			// The template size wins over the parent's specs, exactly.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY);
		}
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Without an initialized template, the view takes whatever sizes the parent's specs carry.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public OnGestureListener getOnGestureListener()
	{
		return _tapListener;
	}
}
