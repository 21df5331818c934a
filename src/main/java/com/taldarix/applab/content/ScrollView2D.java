package com.taldarix.applab.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that scrolls an article page in two directions. Its scrolling comes with the articles.
 */
public class ScrollView2D extends FrameLayout
{
	public ScrollView2D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
