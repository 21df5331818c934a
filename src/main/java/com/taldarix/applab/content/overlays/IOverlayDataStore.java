/*
 * Declares a store that holds one integer per overlay id and is read with a default that the
 * caller supplies.
 */
package com.taldarix.applab.content.overlays;

/**
 * Keeps the state of an article's overlays while their views come and go, such as the state a
 * multi-state overlay shows. Overlays are named by id.
 */
public interface IOverlayDataStore
{
	int getStateIndex(String overlayId, int defaultIndex);

	void setStateIndex(String overlayId, int index);
}
