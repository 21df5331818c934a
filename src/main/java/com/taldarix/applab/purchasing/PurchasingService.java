package com.taldarix.applab.purchasing;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Purchases in the store. Purchasing comes with the paywall; the views are handed this already.
 */
@Singleton
public class PurchasingService
{
	@Inject
	public PurchasingService()
	{
	}
}
