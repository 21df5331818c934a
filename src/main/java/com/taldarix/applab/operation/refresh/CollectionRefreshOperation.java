/*
 * Refreshes a collection through the shared entity refresh flow, then passes the parsed collection
 * descriptor to the collection dependency helper.
 */
package com.taldarix.applab.operation.refresh;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/** This operation is responsible for refreshing Collections. */
public class CollectionRefreshOperation extends EntityRefreshOperation {
    private final Collection _collection;
    @Inject CollectionDependencyHelper _helper;

    public CollectionRefreshOperation(Collection collection) {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor)newDesc;
        // The refresh counts as clean when the response has no content-visibility data, because
        // either the response object or its map is null; the helper gets this flag with a fixed
        // false argument.
        boolean isCleanRefresh = cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null;
        _helper.updateDependencies(cd, _collection, false, isCleanRefresh);
    }
}
