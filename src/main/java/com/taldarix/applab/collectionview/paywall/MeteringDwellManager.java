package com.taldarix.applab.collectionview.paywall;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;

/**
 * Times the reading of metered content in a collection context. Metering comes with the
 * paywall; until then it only takes its context.
 */
public class MeteringDwellManager
{
	private final CollectionContext _collectionContext;
	private final CollectionScrollPositionManager _scrollPositionManager;

	public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager)
	{
		_collectionContext = collectionContext;
		_scrollPositionManager = scrollPositionManager;
	}
}
