/*
 * Operation that sets a filtered collection to PIN_IN_PROGRESS_SILENT or PIN_IN_PROGRESS, chosen
 * by the silent flag, and persists it, unless the collection is already PINNED.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

public class SetPinInProgressOperation extends Operation<OperationProgress> {

    private final String _collectionId;
    private final FilteredCollection _collection;
    private final boolean _isSilent;

    public SetPinInProgressOperation(FilteredCollection collection, boolean isSilent) {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
        _isSilent = isSilent;
    }

    @Override
    protected void doWork() throws Throwable {
        // A PINNED collection is left unchanged. Any other state, including NONE or
        // PINNED_WITH_ERROR, is overwritten. For example, a collection with an error and the
        // silent flag set moves to PIN_IN_PROGRESS_SILENT.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            FilteredCollection.PinState pinState;
            if (_isSilent) {
                pinState = FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT;
            } else {
                pinState = FilteredCollection.PinState.PIN_IN_PROGRESS;
            }

            // set the collection as pin in progress.
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", pinState, _collectionId);
            _collection.setPinState(_key, this, pinState);
            // Persisting after the state change stores the new in-progress flag along with the
            // collection.
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
