/*
 * Updates a collection in place from a descriptor, but only when both the descriptor and the
 * collection are marked as shells; otherwise doWork does nothing.
 */
package com.taldarix.applab.operation.collection;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

public class CollectionShellInPlaceUpdateOperation extends Operation<OperationProgress>
{
    private final Collection _collection;
    private final CollectionDescriptor _descriptor;

    public CollectionShellInPlaceUpdateOperation(Collection collection, CollectionDescriptor descriptor)
    {
        super(true);
        this._collection = collection;
        this._descriptor = descriptor;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Both checks must pass; for example, a non-shell descriptor for a shell collection is
        // ignored here.
        if(_descriptor.isShell && _collection.isShell())
        {
            _collection.updateWith(_key, null, _descriptor, false);
        }
    }

}
