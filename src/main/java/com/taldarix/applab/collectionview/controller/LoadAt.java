/*
 * Immutable holder for one LoadAtTarget; the target is final, and nothing here checks it for null.
 */
package com.taldarix.applab.collectionview.controller;

/**
 * Where a collection view opens the publication's top collection: at the element the target
 * names, or, with no target, at the collection's stored scroll position.
 */
public class LoadAt
{
	public final LoadAtTarget target;

	public LoadAt(LoadAtTarget target)
	{
		this.target = target;
	}
}
