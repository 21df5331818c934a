/*
 * Sets the pin state of one FilteredCollection to NONE and then persists the collection, as an
 * Operation whose thread description is that collection's id.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress>{
    /**
     * a ClearPinFlagsOperation is always bound to a particular Collection.
     */
    private final FilteredCollection _collection;
    private final String _collectionId;

    public ClearPinFlagsOperation(final FilteredCollection collection){
        super(true);
        _collection = collection;
        // The id is read once here, so the log line and the thread description both use the id the
        // collection had at construction.
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable{
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        // Persisting comes after the state change, so the cleared pin state is what gets saved.
        _collection.persist();
    }

    @Override
    public String getThreadDescription(){
        return _collectionId;
    }
}
