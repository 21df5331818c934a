package com.taldarix.applab.collectionview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of an article in a collection view. Its content comes with the articles.
 */
public class ArticleView extends FrameLayout
{
	public ArticleView(Context context)
	{
		super(context);
	}
}
