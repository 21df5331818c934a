/*
 * Asks the injected entitlement service to refresh offers for one content element, logging the
 * start and end in the performance category. The service field stays null until a members injector
 * fills it, so the operation must be injected before doWork runs.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress>
{
    private final ContentElement<?> _element;
    @Inject
    EntitlementService _entitlementService;

    public RefreshOffersOperation(ContentElement<?> element)
    {
        super(false);
        this._element = element;
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
        _entitlementService.refreshOffers(_element);
        // This line is logged only when refreshOffers returns without throwing.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
    }

}
