/*
 * Decides only from the left index of two scroll positions, so a change that keeps the same left
 * index leaves the HUD as it is.
 */
package com.taldarix.applab.placeholder.peekaboo;

import com.taldarix.applab.collectionview.controller.HudViewController;
import com.taldarix.applab.model.CollectionScrollPosition;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hides the HUD while the user moves on through a collection, and shows it when they move back.
 */
@Singleton
public class PeekabooManager
{
	@Inject
	public PeekabooManager()
	{
	}

	public void onScrollPositionChanged(HudViewController hudViewController, CollectionScrollPosition oldPosition, CollectionScrollPosition newPosition)
	{
		// Without both positions no direction is known, so the change does nothing.
		if (oldPosition == null || newPosition == null)
		{
			return;
		}
		// For example, a left index going from 3 to 4 hides the HUD, 4 to 3 shows it, and 4 to 4
		// leaves it unchanged.
		if (newPosition.getLeftIndex() > oldPosition.getLeftIndex())
		{
			hudViewController.hide();
		}
		else if (newPosition.getLeftIndex() < oldPosition.getLeftIndex())
		{
			hudViewController.show();
		}
	}
}
