/*
 * Pins a filtered collection by returning an ordered set of items. First come clear-flag items for
 * other versions that are already pinned. Then come set-pin-in-progress, paged chunk download,
 * element download and set-pinned items. Last come unpin items for those prior versions. The
 * collection's pin state is the shared state: every item decides whether it is needed from the
 * state it reads when asked, so a state written by an earlier item enables the later ones.
 * Failures of the two download items route to this list's onFailure. There, an unrecoverable
 * DistributionException marks the collection PINNED_WITH_ERROR.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.collectionview.pinning.PinUtils;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationList;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/*
* Attempts to pin a collection.
* */
public class PinCollectionOperationList extends OperationList {

    /**
     * Used only to create the element download bucket.
     */
    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;

    /**
     * Passed to the set-pin-in-progress operation, which chooses PIN_IN_PROGRESS_SILENT instead of
     * PIN_IN_PROGRESS when this is true.
     */
    private final boolean _isSilent;

    @Inject OperationFactory _operationFactory;
    @Inject PinUtils _pinUtils;
    @Inject PinManager _pinManager;
    @Inject DatabaseUtils _databaseUtils;

    /**
     * Null until the first call to priorPinnedVersions. Both item builders then read the same
     * cached list, so the clear items and the unpin items cover the same versions.
     */
    private List<FilteredCollection> _priorPinnedVersions;

    public PinCollectionOperationList(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent) {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    public Collection getCollection(){
        return _collection;
    }

    private List<FilteredCollection> priorPinnedVersions() {
        if (_priorPinnedVersions == null) {
            // get any other versions of this collection.
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());

            // filter out versions that are not pinned
            for (Iterator<FilteredCollection> iterator = _priorPinnedVersions.iterator(); iterator.hasNext();) {
                FilteredCollection collection = iterator.next();
                if (collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
                    iterator.remove();
                }
            }
        }

        return _priorPinnedVersions;
    }

    /**
     * One item per prior version. Each item always reports itself as needed, and its onFailure
     * body is empty.
     */
    private List<OperationListItem> clearPinFlagsOnPriorVersions() {
        List<OperationListItem> ops = new ArrayList<>();

        for (final FilteredCollection priorVersion: priorPinnedVersions()) {
            OperationListItem item = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    // The prior version's clear operation is fetched or created and then resumed
                    // rather than started.
                    Operation<OperationProgress> operation = priorVersion.getOrCreateClearPinFlagsOperation();
                    operation.resume();
                    return operation;
                }

                @Override
                public void onFailure(Operation operation) throws Exception {
                    // no-op
                }
            };

            ops.add(item);
        }

        return ops;
    }

    /**
     * These items run after setPinned. Each one re-checks the state at run time: the clear step
     * left the prior versions NONE, so a prior version pinned again by then is skipped.
     */
    private List<OperationListItem> unpinPriorVersions() {
        List<OperationListItem> ops = new ArrayList<>();

        for (final FilteredCollection priorVersion: priorPinnedVersions()) {
            OperationListItem item = new OperationListItem() {
                @Override
                public boolean needsToPerformOperation() {
                    return priorVersion.isPinStateSet(FilteredCollection.PinState.NONE);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception {
                    // The pin manager's operation is returned as is; this item neither starts nor
                    // resumes it.
                    return _pinManager.unpinCollection(priorVersion);
                }

                @Override
                public void onFailure(Operation operation) throws Exception {
                    // no-op
                }
            };

            ops.add(item);
        }

        return ops;
    }

    @Override
    protected OperationListItem[] getItems() {
        // Needed from NONE or PINNED_WITH_ERROR, so a collection left with an error can be pinned
        // again. A collection already PINNED fails this check and all three later checks, which
        // need an in-progress state, so none of the four items runs.
        OperationListItem setPinInProgress = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE) || _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }
            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _collection.getOrCreateSetPinInProgressOperation(_isSilent);
                operation.resume();
                return operation;
            }
        };

        OperationListItem downloadCollectionPagedChunks = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                // Reads the state at the time it is asked. If the set-in-progress step has left
                // the state in-progress, the chunk download is needed; otherwise it is skipped.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }
            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _collection.getOrCreatePinPagedChunksOperation();
                operation.resume();
                return operation;
            }
            @Override
            public void onFailure(Operation operation) throws Exception {
                PinCollectionOperationList.this.onFailure(operation);
            }
        };

        OperationListItem downloadCollectionElements = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }
            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                // Unlike the other steps, this one uses a factory-created bucket and starts it
                // instead of resuming a cached operation.
                Operation<OperationProgress> operation = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement, _collection);
                operation.start();
                return operation;
            }
            @Override
            public void onFailure(Operation operation) throws Exception {
                PinCollectionOperationList.this.onFailure(operation);
            }
        };

        // This item has no onFailure override, unlike the two download items.
        OperationListItem setPinned = new OperationListItem() {
            @Override
            public boolean needsToPerformOperation() {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }
            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _collection.getOrCreateSetPinnedOperation();
                operation.resume();
                return operation;
            }
        };

        // The list returned by clearPinFlagsOnPriorVersions is appended to, so the clear items
        // come first. With two prior pinned versions, the array holds 2 + 4 + 2 = 8 items.
        List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();
        operationListItems.add(setPinInProgress);
        operationListItems.add(downloadCollectionPagedChunks);
        operationListItems.add(downloadCollectionElements);
        operationListItems.add(setPinned);
        operationListItems.addAll(unpinPriorVersions());

        return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
    }

    /**
     * Other throwables, and DistributionExceptions that are recoverable, leave the pin state
     * untouched, so the collection stays in its in-progress state. The error-state operation is
     * waited on, so the state is written before this method returns.
     */
    private void onFailure(Operation operation) throws Exception {
        Throwable throwable = operation.getThrowable();
        if (throwable instanceof DistributionException && !_pinUtils.isRecoverableException((DistributionException) throwable)) {
            // an unrecoverable failure marks the collection as pinned with error.

            Operation<OperationProgress> setPinnedWithErrorOperation = _collection.getOrCreateSetPinnedWithErrorOperation();
            setPinnedWithErrorOperation.start();
            setPinnedWithErrorOperation.waitForCompletion();
        }
    }

    @Override
    public String getThreadDescription() {
        // Uses the collection name, whereas the single-step operations use the collection id.
        return _collection.getName();
    }
}
