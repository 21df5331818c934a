/*
 * Downloads a filtered collection as three bucket items run by OperationBucket: the browse page,
 * the dynamic banners and the articles. Each item says whether it is needed and, when submitted,
 * builds an operation from the injected factory and starts it at once. Only the article operation
 * reports progress back, through a handler that forwards each progress event to updateProgress.
 * The success and failure hooks do nothing, and no initial download progress is supplied.
 */
package com.taldarix.applab.operation.collection;

import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.FileListDownloadOperation;
import com.taldarix.applab.operation.FileListDownloadProgress;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationBucket;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket
{
    @Inject OperationFactory _operationFactory;
    
    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    
    /**
     * Kept in a field so one handler instance is attached to the article operation. The cast
     * assumes that operation's progress is an OperationProgress.
     */
    private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>() {
        
        @Override
        public void onDispatch(Operation operation) {
            updateProgress((OperationProgress)operation.getProgress());
        }
    };

    public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection)
    {
        _collectionElement = collectionElement;
        _collection = collection;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
        // Needed only while the collection does not yet report its browse page part as downloaded.
        // The factory receives null rather than the listener.
        OperationBucketItem downloadBrowsePage = new OperationBucketItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
                op.start();
                return op;
            }
        };
        
        
        // Always reports itself as needed, so this check never skips the banners.
        OperationBucketItem downloadDynamicBanners = new OperationBucketItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);
                op.start();
                return op;
            }
        };

        OperationBucketItem downloadArticles = new OperationBucketItem() {

            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                // Adding the handler before start means progress events fired right after starting
                // still reach updateProgress.
                Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
                op.getProgressSignal().add(_progressHandler);
                op.start();
                return op;
            }
        };

        // Items are listed in this order: browse page, banners, then articles.
        return new OperationBucketItem[]{
            downloadBrowsePage, 
            downloadDynamicBanners, 
            downloadArticles
        };
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        // Returning null supplies no starting progress, so progress comes only from the article
        // operation's handler.
        return null;
    }

    @Override
    protected void onOperationSuccess()
    {
    }

    @Override
    protected void onOperationFailure()
    {
    }

    /**
     * The collection id serves as the thread description.
     */
    @Override
    public String getThreadDescription()
    {
        return _collection.getId();
    }

}
