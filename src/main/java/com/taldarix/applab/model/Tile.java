/*
 * Holds one page of a fixed-layout article: its index, size, optional image and overlays.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.Overlay;

import java.util.Collections;
import java.util.List;

/**
 * One page of a fixed-layout article, as its manifest gives it: the page image and the overlays
 * placed on it.
 */
public class Tile
{
	/** The page's position in the article, from 0. */
	public final int index;
	public final Dimension size;
	/** The page's image; null for a page of overlays only. */
	public final Asset asset;
	public final List<Overlay> overlays;

	public Tile(int index, Dimension size, Asset asset, List<Overlay> overlays)
	{
		this.index = index;
		this.size = size;
		this.asset = asset;
		// An unmodifiable view, so changes to the caller's list still show through it; a null list
		// throws NullPointerException.
		this.overlays = Collections.unmodifiableList(overlays);
	}
}
