/*
 * Operation that sets a filtered collection's pin state to PINNED_WITH_ERROR and persists it. When
 * that state is already set it does nothing.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress> {

    private final String _collectionId;
    private final FilteredCollection _collection;

    public SetPinnedWithErrorOperation(FilteredCollection collection) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // The guard skips both the write and the persist when the error state is already set, so
        // running this operation twice changes nothing.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR, _collectionId);
            // Replaces whatever state was set before, including in-progress states, and is
            // followed by persist so the error state is stored.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
