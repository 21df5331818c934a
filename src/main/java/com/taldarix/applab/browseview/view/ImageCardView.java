package com.taldarix.applab.browseview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldarix.applab.R;
import com.taldarix.applab.model.Card;

/**
 * The card of a collection or an article: its thumbnail in the template's image area and its
 * title along the bottom of the metadata group.
 */
public class ImageCardView extends CardView
{
	private ImageView _imageView;
	private TextView _titleView;

	public ImageCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		_imageView = (ImageView) findViewById(R.id.card_image);
		_titleView = (TextView) findViewById(R.id.card_title);
	}

	@Override
	public void setCard(Card card)
	{
		super.setCard(card);
		_titleView.setText(card == null ? null : card.getContentElement().getTitle());
		_imageView.setImageDrawable(null);
		setDownloadComplete(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (_distilledTemplate != null && _distilledTemplate.initialized)
		{
			_imageView.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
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
			layout(_titleView, _distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.bottom - _titleView.getMeasuredHeight());
		}
	}

	private static void layout(View view, int left, int top)
	{
		view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
	}
}
