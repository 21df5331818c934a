/*
 * Pins a FilteredCollection by asking a CollectionDownloadManager to download every Article
 * element across all of the collection's chunks. Each Article is registered with the PurgeManager
 * as a purge blocker, and then the operation blocks until every requested download is done. One
 * shared handler is attached to each download's removed signal and is also called once directly.
 * It logs state changes, copies a failure onto this operation, counts the latch down for each
 * finished download and reports progress. The handler reads _latch and _pinProgress, which doWork
 * creates only after the full set of pending downloads is known.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.collectionview.pinning.PinUtils;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.download.CollectionDownloadManager;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class PinCollectionArticlesOperation extends Operation<OperationProgress> {

    @Inject
    ExceptionUtils _exceptionUtils;
    @Inject
    PinUtils _pinUtils;

    @Inject PurgeManager _purgeManager;

    private final FilteredCollection _collection;
    private final String _collectionId;
    private final CollectionDownloadManager _downloadManager;
    /**
     * Maps each requested download operation to its Article for logging. The concurrent map lets
     * the handler remove entries while doWork is still iterating keySet, which happens when the
     * direct dispatch finds an operation already done.
     */
    private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<Operation, Article>();
    /**
     * Null until doWork has queued every download; volatile because the handler reads it from the
     * thread that dispatches the removed signal.
     */
    private volatile CountDownLatch _latch = null;
    private PinOperationProgress _pinProgress = null;
    /**
     * Set by the first recoverable DistributionException, so purgeAndDestroy runs at most once;
     * the object is also the lock for the failure path.
     */
    private AtomicBoolean _aborted = new AtomicBoolean(false);

    private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            final OperationState state = operation.getState();
            switch (state) {
                case FAILED:
                    Throwable throwable = operation.getThrowable();
                    if (throwable instanceof IOException) {
                        throwable = _exceptionUtils.convertIOException((IOException) throwable);
                    }

                    // The lock makes the abort check and the state check-and-set one step when
                    // several downloads fail together, so the first failure's Throwable is the one
                    // kept.
                    synchronized (_aborted) {
                        if (throwable instanceof DistributionException && _pinUtils.isRecoverableException((DistributionException) throwable)) {

                            if (!_aborted.getAndSet(true)) {
                                _downloadManager.purgeAndDestroy();
                            }
                        }

                        if (getState() != OperationState.FAILED) {//don't blindly overwrite the Throwable
                            setState(OperationState.FAILED, throwable);
                        }
                    }
                    // fall through to log the state change
                case COMPLETED:
                case CANCELLED:
                case ACTIVE:
                case PAUSED:
                    Article article = _pendingDownloadOperations.get(operation);
                    DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s", state, article.getId());
            }

            // Counting down on isDone rather than on COMPLETED alone means a download that ends in
            // a failed state still releases doWork's wait.
            if (operation.isDone()) {    //if the Operation is finished...
                _pendingDownloadOperations.remove(operation);
                _latch.countDown();

                if (operation.getState() == OperationState.COMPLETED) {
                    // Progress is derived from the latch: with 5 downloads and 3 still counted,
                    // progress becomes 5 - 3 = 2, and that 2 includes any failed download that has
                    // already counted down.
                    _pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
                    updateProgress(_pinProgress);
                }
            }
        }
    };

    public PinCollectionArticlesOperation(CollectionElement collectionElement, final FilteredCollection collection, SignalFactory signalFactory) {
        super(false);
        // Cancel and pause are enabled here; the overrides below extend both to the download
        // manager.
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = _collection.getId();
        final CollectionScrollPositionManager collectionScrollPositionManager =
                collectionElement != null ?
                        new CollectionScrollPositionManager(collectionElement, collection, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING, signalFactory, false) :
                        null;
        _downloadManager = new CollectionDownloadManager(_collection, false, collectionScrollPositionManager, signalFactory);
    }

    @Override
    protected void doWork() throws Throwable {
        final List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        // Downloads for these chunks stay blocked while requests are made and handlers attached;
        // the blocker is lifted only after every handler is in place.
        _downloadManager.addDownloadBlocker(chunks, false);

        for (final ISignalingPagedChunk chunk : chunks) {
            final List<CollectionElement> collectionElements = chunk.getElementsClone();
            // Starting at -1 gives the first viewable element index 0, and a non-viewable element
            // reuses the last viewable index: viewable, hidden, viewable yields 0, 0, 1.
            int i = -1;
            for (final CollectionElement collectionElement : collectionElements) {
                checkForInterruption();

                if (collectionElement.isViewable()) {
                    i += 1;//we only count viewable CollectionElements
                }

                final ContentElement contentElement = collectionElement.getContentElement();
                if (contentElement instanceof Article) {
                    final Article article = (Article) contentElement;
                    _purgeManager.registerPurgeBlocker(article, _collection, true);
                    final Operation downloadOperation = _downloadManager.requestArticleDownload(_collection, collectionElement, article, i, true);

                    _pendingDownloadOperations.put(downloadOperation, article);
                }
            }
        }

        checkForInterruption();

        // The latch and the progress maximum are both sized to the number of requested downloads;
        // with none, the await below returns at once.
        _latch = new CountDownLatch(_pendingDownloadOperations.size());
        _pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
        updateProgress(_pinProgress);
        for (final Operation operation : _pendingDownloadOperations.keySet()) {
            operation.getRemovedSignal().add(_downloadOperationRemovedHandler);
            // The direct call handles an operation that is already done, counting it down now
            // instead of relying on a later signal.
            _downloadOperationRemovedHandler.onDispatch(operation);
        }

        _downloadManager.removeDownloadBlocker(chunks);

        // Blocks until every requested download is done; a failure is recorded in this operation's
        // state but does not end the wait early.
        _latch.await();
    }

    @Override
    public boolean cancel() {
        if (super.cancel()) {
            // Downloads are purged only when the base class accepts the cancel.
            _downloadManager.purgeAndDestroy();
            return true;
        }

        return false;
    }

    @Override
    public boolean pause() {
        if(super.pause()) {
            // This operation itself is the blocker key, so resume removes exactly this blocker.
            _downloadManager.addDownloadBlocker(this, false);
            return true;
        }

        return false;
    }

    @Override
    public boolean resume() {
        if(super.resume()) {
            _downloadManager.removeDownloadBlocker(this);
            return true;
        }

        return false;
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}
