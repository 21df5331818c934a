/*
 * The card for collections and articles: setCard sets the title, cancels any earlier thumbnail
 * request on the image view, and starts a Glide load sized to the distilled image area. The card
 * stays faded until the Glide listener reports the load as done or failed. onMeasure and onLayout
 * place the image and the title from the same template, with the title laid upward from the bottom
 * of the metadata group.
 */
package com.taldarix.applab.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.glide.DpsGlideUrl;
import com.taldarix.applab.model.Card;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicThumbnailHref;
import com.taldarix.applab.utils.DeviceUtils;

import javax.inject.Inject;

/**
 * The card of a collection or an article: its thumbnail, fetched through Glide at the size of the
 * template's image area, and its title along the bottom of the metadata group. The card's download
 * is complete once the thumbnail has come or failed, or at once when there is none.
 */
public class ImageCardView extends CardView
{
	/**
	 * Filled by the injection in the constructor.
	 */
	@Inject SettingsService _settingsService;
	@Inject DeviceUtils _deviceUtils;

	private ImageView _imageView;
	private TextView _titleView;

	private final RequestListener<DpsGlideUrl, GlideDrawable> _thumbnailListener = new RequestListener<DpsGlideUrl, GlideDrawable>()
	{
		@Override
		public boolean onException(Exception e, DpsGlideUrl url, Target<GlideDrawable> target, boolean isFirstResource)
		{
			// Returning false lets Glide go on with its own failure handling; the card counts as
			// downloaded either way.
			setDownloadComplete(true);
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, DpsGlideUrl url, Target<GlideDrawable> target, boolean isFromMemoryCache,
				boolean isFirstResource)
		{
			// Returning false lets Glide put the drawable into the image view itself.
			setDownloadComplete(true);
			return false;
		}
	};

	public ImageCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injection runs in the constructor, so both services are set before setCard can use them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The child views exist only after inflation, and setCard, onMeasure and onLayout all need
		// them.
		_imageView = (ImageView) findViewById(R.id.card_image);
		_titleView = (TextView) findViewById(R.id.card_title);
	}

	@Override
	public void setCard(Card card)
	{
		super.setCard(card);
		ContentElement<?> content = card == null ? null : card.getContentElement();
		_titleView.setText(content == null ? null : content.getTitle());
		// A recycled view first drops the request of its previous card, so an old thumbnail cannot
		// arrive into it.
		Glide.clear(_imageView);
		DynamicThumbnailHref thumbnail = content == null ? null : content.getDynamicThumbnailHref();
		// This reads _distilledTemplate, so setDistilledTemplate must come before setCard, as it
		// does in BrowseView. The size asked for is the image area scaled by the device's image
		// size percent.
		String url = thumbnail == null ? null : _settingsService.createDeliveryUrlOnUiThread(thumbnail.getHrefForSize(
				_distilledTemplate.image.width, _distilledTemplate.image.height, _deviceUtils.getImageSizePercent()));
		if (url == null)
		{
			// With no card, no content, no thumbnail or no URL, the card is full at once.
			setDownloadComplete(true);
			return;
		}
		// Faded until one of the listener's callbacks marks the download complete.
		setDownloadComplete(false);
		// Uses the application context, so the request is not bound to this view's context.
		Glide.with(getContext().getApplicationContext())
				.load(new DpsGlideUrl(content, card.getCollectionElement().getCollection(), url, null))
				.listener(_thumbnailListener)
				.into(_imageView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent measures the card and its children first, then the template sizes override
		// the two children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (_distilledTemplate != null && _distilledTemplate.initialized)
		{
			_imageView.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
			// The title gets the full group width, but its height is at most the group's height.
			_titleView.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (_distilledTemplate != null && _distilledTemplate.initialized)
		{
			layout(_imageView, _distilledTemplate.image.left, _distilledTemplate.image.top);
			// Bottom-aligned in the metadata group. For example, a group bottom of 300 and a title
			// 40 high put the title's top at 260.
			layout(_titleView, _distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.bottom - _titleView.getMeasuredHeight());
		}
	}

	private static void layout(View view, int left, int top)
	{
		// The view is placed at its measured size, with its top left corner at the point given.
		view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
	}
}
