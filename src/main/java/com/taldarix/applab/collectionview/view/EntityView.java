/*
 * Adds no behaviour to FrameLayout; only its type and its inflation constructor set it apart.
 */
package com.taldarix.applab.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container of the view of one entity (a collection's browse page) in the collection view.
 */
public class EntityView extends FrameLayout
{
	public EntityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
