/*
 * Declares the callbacks a controller uses to move content between distance windows and to focus
 * or unfocus it, and the states these moves lead to.
 */
package com.taldarix.applab.content.delegates;

import com.taldarix.applab.collectionview.controller.WindowLocation;

/**
 * The lifecycle of content by its distance from what the user sees.
 */
public interface IContentLifecycle
{
	/**
	 * In order of load priority: what is in view loads first.
	 */
	enum LifecycleState
	{
		IN_VIEW,
		NEAR,
		FAR,
		/** Out of reach: nothing of it needs to be loaded. */
		NOT_LOADED
	}

	void onInView();

	/** Leaves the view but stays near. */
	void onExitInView();

	void onNear(int subPriority, WindowLocation location);

	void onFar(int subPriority, WindowLocation location);

	/** Leaves the far window: its resources may go. */
	void onExitFar();

	void onFocus();

	void onUnfocus();
}
