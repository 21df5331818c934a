/*
 * Deletes a DynamicContent item's temp and final directories through the injected FileUtils and
 * keeps its stored download state in step. doWork persists PURGE_IN_PROGRESS, then removes both
 * roots while summing bytes into _bytesPurged. It persists NOTHING on success, or
 * DOWNLOAD_INITIATED when an Exception is raised.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class DynamicContentPurgeOperation extends AbstractPurgeOperation {
    private final DynamicContent _dynamicContent;
    /**
     * Assigned by DynamicContentPurgeOperation$$InjectAdapter, not the constructor, so it must be
     * injected before doWork runs.
     */
    @Inject FileUtils _fileUtils;

    private long _bytesPurged = 0;

    public DynamicContentPurgeOperation(DynamicContent dynamicContent) {
        super(true);

        _dynamicContent = dynamicContent;
    }

    @Override
    Purgeable getPurgeable() {
        return _dynamicContent;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());

        // An interruption here comes before any state change, so nothing is persisted.
        checkForInterruption();

        // Unlike the collection and shared-resource purges, setDownloaded here also receives the
        // operation itself.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PURGE_IN_PROGRESS);
        _dynamicContent.persist();

        try {
            //First, blow away the partial downloads
            File tempRoot = _dynamicContent.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            // If this throws an Exception, the catch below records DOWNLOAD_INITIATED even though
            // the temp root may already be gone.
            checkForInterruption();

            //Then blow away the downloads.  This might not do anything.
            File destRoot = _dynamicContent.getRoot();
            if (destRoot != null && destRoot.exists()) {
                // Example: 0 bytes from a missing temp root plus 512 here leaves _bytesPurged at
                // 512.
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.NOTHING);

        } catch (Exception e) {
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);

        } finally {
            _dynamicContent.persist();
        }

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());

        return super.cancel();
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }
}
