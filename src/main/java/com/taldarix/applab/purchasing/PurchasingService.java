/*
 * A singleton front for starting store purchases. It passes the activity and product id to the
 * operation factory and returns the purchase operation that the factory starts, so callers follow
 * the purchase through that operation.
 */
package com.taldarix.applab.purchasing;

import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.PurchaseOperation;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.utils.DpsActivity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Purchases of products in the store.
 */
@Singleton
public class PurchasingService
{
	@Inject OperationFactory _operationFactory;

	@Inject
	public PurchasingService()
	{
	}

	/**
	 * Starts the purchase flow of the product over the activity.
	 *
	 * @return the running purchase; it completes once the product is paid for
	 */
	public PurchaseOperation purchase(DpsActivity activity, String productId) throws OperationException
	{
		// Failures to start the purchase reach the caller as the OperationException the factory
		// throws.
		return _operationFactory.startPurchase(activity, productId);
	}
}
