/*
 * Records a new last-accessed time on a Purgeable and persists it; the log line reports the class,
 * the time and the id.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {
    private final Purgeable _purgeable;
    private final long _lastAccessedTime;

    public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime) {
        super(true);

        _purgeable = purgeable;
        _lastAccessedTime = lastAccessedTime;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
                _purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());

        // Set before persist so the saved record carries the new time; a Throwable from either
        // call propagates out of doWork.
        _purgeable.setLastAccessedTime(_key, _lastAccessedTime);
        _purgeable.persist();
    }

    @Override
    public String getThreadDescription() {
        return _purgeable.getId();
    }
}
