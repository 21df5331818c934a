/*
 * Common base for the purge operations: the constructor passes the state-changing flag up and
 * marks every purge cancelable, while subclasses expose their Purgeable and the bytes removed.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {
    protected AbstractPurgeOperation(boolean isStateChanging) {
        super(isStateChanging);

        _isCancelable = true;
    }

    abstract Purgeable getPurgeable();
    abstract long getBytesPurged();
}
