/*
 * Immutable value naming an element by its entity name; the name is not checked here.
 */
package com.taldarix.applab.collectionview.controller;

/**
 * The element around which a collection's elements are loaded, by the name of its entity.
 */
public class LoadAtTarget
{
	public final String entityName;

	public LoadAtTarget(String entityName)
	{
		this.entityName = entityName;
	}
}
