/*
 * Runs the store's purchase flow for one product on the operation's thread and, only when the
 * store answers OK, refreshes entitlements for that single product. Every other answer becomes an
 * EntitlementException with a matching code, which run records as the throwable of a FAILED
 * operation. A failure of the refresh also ends the operation FAILED.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.entitlement.EntitlementException;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.utils.DpsActivity;

import java.util.Collections;

import javax.inject.Inject;

import standin.store.StoreStandIn;

/**
 * Buys a product in the store, over the activity, then asks the entitlement service what the user
 * now holds: the store's answer alone entitles to nothing. A purchase that does not end paid fails
 * with an EntitlementException that tells why.
 */
public class PurchaseOperation extends Operation<Void>
{
	private final DpsActivity _activity;
	private final String _productId;

	@Inject EntitlementService _entitlementService;

	PurchaseOperation(DpsActivity activity, String productId)
	{
		// Not state-changing, so the operation has no key and is kept by no owner's delegate.
		super(false);
		_activity = activity;
		_productId = productId;
	}

	@Override
	protected void doWork() throws Throwable
	{
		StoreStandIn.Response response = StoreStandIn.launchPurchaseFlow(_activity, _productId);
		switch (response)
		{
			case OK:
				break;
			case USER_CANCELED:
				throw new EntitlementException(ViewerExceptionCode.PAYMENT_CANCELLED, "Purchase of " + _productId + " cancelled");
			case ITEM_UNAVAILABLE:
				throw new EntitlementException(ViewerExceptionCode.PRODUCT_NOT_AVAILABLE, _productId + " is not for sale");
			// Any answer not named above falls to STORE_ERROR, with the answer itself in the
			// message.
			default:
				throw new EntitlementException(ViewerExceptionCode.STORE_ERROR, "The store failed to sell " + _productId + ": " + response);
		}
		// Reached only after OK, and only this product's entitlements are refreshed.
		_entitlementService.refreshEntitlements(Collections.singletonList(_productId));
	}
}
