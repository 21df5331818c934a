/*
 * Loads the pages of a collection's leading chunk one after another until that chunk reports
 * itself complete. Each page load is awaited, and its failure is rethrown as this operation's
 * failure. The operation is cancelable and pausable, with interruption checked between pages. A
 * chunk that is already complete causes no fetch, only the final log line.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.collection.CollectionLoadMoreElementsOperation;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

public class PinCollectionPagedChunksOperation extends Operation<OperationProgress> {

    /**
     * Captured at construction for the log lines and the thread description.
     */
    private final String _collectionId;
    private final Collection _collection;

    public PinCollectionPagedChunksOperation(Collection collection) {
        super(false);

        _isCancelable = true;
        _isPausable = true;

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        // download all pages of the collection until it is complete.

        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();
        while (!leadingChunk.isComplete()) {
            // Checked before each fetch, so a cancel or pause takes effect between pages rather
            // than during one.
            checkForInterruption();
            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
            CollectionLoadMoreElementsOperation loadMoreElements = _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);

            // load next page of Collection
            loadMoreElements.waitForCompletion();

            // Only the FAILED state stops the loop. If that failure has no throwable, a generic
            // exception naming the collection id is thrown instead.
            if (loadMoreElements.getState() == OperationState.FAILED) {
                Throwable throwable = loadMoreElements.getThrowable();
                if (throwable != null) {
                    throw throwable;
                } else {
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }
            }

            // Re-read after every page, so the loop tests whichever chunk the collection now
            // reports as leading rather than the one held before the load.
            leadingChunk = _collection.getLeadingChunk();
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s", leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
