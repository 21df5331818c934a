/*
 * Wraps View calls so views reach them through an injected object that tests can replace.
 */
package com.taldarix.applab.utils;

import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * View operations that the views ask for through the graph.
 */
@Singleton
public class ViewUtils
{
	@Inject
	public ViewUtils()
	{
	}

	public boolean isAttachedToWindow(View view)
	{
		return view.isAttachedToWindow();
	}

	public void addView(ViewGroup parent, View child)
	{
		parent.addView(child);
	}
}
