package com.taldarix.applab.collectionview.pinning;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Pins collections for offline reading. Pinning comes with the downloads; the views are handed
 * this already.
 */
@Singleton
public class PinManager
{
	@Inject
	public PinManager()
	{
	}
}
