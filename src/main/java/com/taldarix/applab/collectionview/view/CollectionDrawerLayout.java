/*
 * Adds nothing to DrawerLayout but a reference to its activity, stored by setActivity; opening,
 * closing and laying out the drawer are all inherited unchanged.
 */
package com.taldarix.applab.collectionview.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The content view of the collection activity: the container of the collection fragment, in a
 * drawer layout.
 */
public class CollectionDrawerLayout extends DrawerLayout
{
	private Activity _activity;

	public CollectionDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setActivity(Activity activity)
	{
		_activity = activity;
	}
}
