/*
 * Clears a shared resource's downloaded files and records the result in its persisted download
 * state. doWork stores PURGE_IN_PROGRESS, then deletes the temp root and the final root with the
 * injected FileUtils while counting bytes. It then stores NOTHING, or DOWNLOAD_INITIATED if an
 * Exception interrupts the deletes.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class SharedResourcePurgeOperation extends AbstractPurgeOperation {
    private final SharedResource _sharedResource;
    /**
     * Injected by SharedResourcePurgeOperation$$InjectAdapter; doWork dereferences it, so it must
     * be set first.
     */
    @Inject FileUtils _fileUtils;

    private long _bytesPurged = 0;

    public SharedResourcePurgeOperation(SharedResource sharedResource) {
        super(true);

        _sharedResource = sharedResource;
    }

    @Override
    Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of shared resource %s", _sharedResource.getId());

        checkForInterruption();

        // Persisted before deleting, so the stored state shows PURGE_IN_PROGRESS while files are
        // removed.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.PURGE_IN_PROGRESS);
        _sharedResource.persist();

        try {
            //First, blow away the partial downloads
            File tempRoot = _sharedResource.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // A null or absent root is skipped, so each delete adds bytes only when its
                // directory exists.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            checkForInterruption();

            //Then blow away the downloads.  This might not do anything.
            File destRoot = _sharedResource.getRoot();
            if (destRoot != null && destRoot.exists()) {
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.NOTHING);

        } catch (Exception e) {
            // Any Exception from the deletes or from the second interruption check lands here and
            // is swallowed, leaving DOWNLOAD_INITIATED to be saved by the finally block.
            _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.DOWNLOAD_INITIATED);

        } finally {
            _sharedResource.persist();

        }

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of shared resource %s", _sharedResource.getId());
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of shared resource %s", _sharedResource.getId());

        return super.cancel();
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
