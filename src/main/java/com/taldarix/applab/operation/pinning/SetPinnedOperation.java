/*
 * Operation that sets a filtered collection's pin state to PINNED and persists it. When the state
 * is already PINNED it does nothing.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

public class SetPinnedOperation extends Operation<OperationProgress> {

    private final String _collectionId;
    private final FilteredCollection _collection;

    public SetPinnedOperation(FilteredCollection collection) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // The guard makes a repeat run a no-op, so an already pinned collection is neither
        // rewritten nor persisted again.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            // set the collection as pinned.
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED, _collectionId);
            // Called with the operation's key and the operation itself, and followed by persist so
            // the PINNED state is stored.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
