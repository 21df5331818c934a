/*
 * Deletes a collection's temp and final directories through the injected FileUtils, totalling the
 * bytes removed in _bytesPurged. doWork persists PURGE_IN_PROGRESS first, then NOTHING on success,
 * or DOWNLOAD_INITIATED if an Exception escapes the deletes.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {
    private final FilteredCollection _collection;
    private long _bytesPurged = 0;

    /**
     * Set by the inject adapter rather than the constructor; doWork needs it, so injection must
     * come before running.
     */
    @Inject FileUtils _fileUtils;

    public CollectionPurgeOperation(FilteredCollection collection) {
        super(true);

        _collection = collection;
    }

    @Override
    Purgeable getPurgeable() {
        return _collection;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

        // Checked before any state change, so an interruption here leaves the collection's stored
        // state untouched.
        checkForInterruption();

        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
        _collection.persist();

        try {
            //First, blow away the partial downloads
            File tempRoot = _collection.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // Starts the total; it stays 0 when no temp root exists.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            checkForInterruption();

            //Then blow away the downloads.  This might not do anything.
            File destRoot = _collection.getRoot();
            if (destRoot != null && destRoot.exists()) {
                // Adds to the temp count: for example, 300 bytes from the temp root plus 700 here
                // gives getBytesPurged() 1000.
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            _collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);

        } catch (Exception e) {
            //If anything happens, at least make sure the collection still thinks something is downloaded.
            _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);

        } finally {
            // Persists after both success and a caught Exception; the Exception is not rethrown,
            // so completion is still logged.
            _collection.persist();
        }

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());

        return super.cancel();
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
