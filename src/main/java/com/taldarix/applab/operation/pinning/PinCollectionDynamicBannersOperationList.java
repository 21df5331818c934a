/*
 * Scans every chunk of a collection and builds one operation list item for each element whose
 * content is a DynamicBanner; all other elements are skipped. Each item reports work to do when
 * its banner is not installed, when its manifest should be updated, or when the latest version of
 * any shared resource named in its manifest is not installed. Submitting an item creates a dynamic
 * content update-and-download operation for that collection, element and banner, starts it and
 * returns it. The collection id doubles as the thread description.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationList;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionDynamicBannersOperationList extends OperationList {

    @Inject
    OperationFactory _operationFactory;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * The collection whose chunks are scanned; it is also handed to every operation these items
     * create.
     */
    private final Collection _collection;

    public PinCollectionDynamicBannersOperationList(Collection collection) {
        _collection = collection;
    }

    @Override
    protected OperationListItem[] getItems() {
        List<OperationListItem> operationListItems = new ArrayList<>();

        // Items follow chunk order, then element order within a chunk. For example, a first chunk
        // holding banners A and B and a second holding banner C give the items A, B, C.
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk: chunks) {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (final CollectionElement collectionElement: collectionElements) {
                ContentElement contentElement = collectionElement.getContentElement();
                // A collection with no banners yields an empty array, so the list has nothing to
                // run.
                if (contentElement instanceof DynamicBanner) {
                    final DynamicBanner banner = (DynamicBanner) contentElement;
                    operationListItems.add(new OperationListItem() {
                        @Override
                        public boolean needsToPerformOperation() {
                            // only create the following operation if:
                            // - the banner is not installed, or
                            // - the manifest should be updated, or
                            // - any of the manifest's shared resources are not installed already.
                            if (!banner.isInstalled() || _sharedResourceUtils.shouldUpdateManifestJson(banner)) {
                                return true;
                            }

                            // Returns true at the first shared resource whose latest version is
                            // not installed. An empty map falls through to false.
                            for (DynamicContentSharedResource dcsr : banner.getManifestJson().sharedResourcesMap.values()) {
                                UnversionedReference<SharedResource> reference = dcsr.getSharedResource();
                                if (!reference.getLatest().isInstalled()) {
                                    return true;
                                }
                            }

                            // all shared resources are installed already, so skip this operation.
                            return false;
                        }

                        @Override
                        public Operation<OperationProgress> submitOperation() throws Exception {
                            Operation<OperationProgress> dynamicContentUpdateAndDownloadOperationList =
                                    _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, collectionElement, banner, false);
                            // The operation is started here before it is returned, so the caller
                            // receives one that is already running.
                            dynamicContentUpdateAndDownloadOperationList.start();
                            return dynamicContentUpdateAndDownloadOperationList;
                        }
                    });
                }
            }
        }

        // Copies the items into an array of exactly the collected size, keeping their order.
        OperationListItem[] items = new OperationListItem[operationListItems.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = operationListItems.get(i);
        }

        return items;
    }

    @Override
    public String getThreadDescription() {
        return _collection.getId();
    }
}
