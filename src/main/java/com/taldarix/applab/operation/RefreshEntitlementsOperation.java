/*
 * Runs one entitlement refresh for the product ids of a content element on the operation's thread;
 * a failure of the refresh ends the operation FAILED with that throwable.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.ContentElement;

import javax.inject.Inject;

/**
 * Asks the entitlement service again whether the user holds the products of a content element.
 */
public class RefreshEntitlementsOperation extends Operation<OperationProgress>
{
	private final ContentElement<?> _element;
	@Inject EntitlementService _entitlementService;

	RefreshEntitlementsOperation(ContentElement<?> element)
	{
		// Not state-changing: the element is only read, never changed with a key.
		super(false);
		_element = element;
	}

	@Override
	protected void doWork() throws Throwable
	{
		_entitlementService.refreshEntitlements(_element.getProductIds());
	}
}
