/*
 * Downloads the images a collection's browse page shows into the collection's root. These are the
 * background image when the layout uses one, and one thumbnail for each collection element that is
 * not a hidden Article. doWork blocks purging of the collection and marks it download-initiated.
 * For each image it builds a delivery URL and a cache key, first tries to copy the file out of the
 * Glide disk cache, and queues a DownloadRequest only when that fails. All queuing finishes before
 * super.doWork runs, and startDownloads turns each queued request into a prepareAndStartDownload
 * call. On success the collection is marked as having its browse page downloaded, and the change
 * is persisted.
 */
package com.taldarix.applab.operation.pinning;

import android.util.SparseArray;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.downloadmanager.DpsDownloadTask;
import com.taldarix.applab.glide.DpsDiskLruCacheWrapper;
import com.taldarix.applab.glide.DpsGlideUrl;
import com.taldarix.applab.glide.DpsOriginalKey;
import com.taldarix.applab.glide.DpsSafeKeyGenerator;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.CardMatrix;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DistilledCardTemplate;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.LayoutCardTemplate;
import com.taldarix.applab.operation.FileListDownloadOperation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionBrowsePageOperation extends FileListDownloadOperation {
    /**
     * Static, so one lock is shared by every instance, and parent-directory creation in
     * getImageFromGlide is serialized across concurrent pin operations.
     */
    private static final Object DIRECTORY_LOCK_FINAL = new Object();

    /**
     * Holds the arguments for one later prepareAndStartDownload call.
     */
    private class DownloadRequest {
        public File destRoot;
        public Entity entity;
        public String fileName;
        public File tempRoot;
        public String url;
    }

    private final FilteredCollection _collection;
    private final String _collectionId;
    private final DeviceUtils _deviceUtils;
    /**
     * Filled only in doWork and read only in startDownloads; it holds just the images the Glide
     * cache could not supply.
     */
    private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<DownloadRequest>();

    @Inject PurgeManager _purgeManager;
    @Inject DpsSafeKeyGenerator _safeKeyGenerator;

    public PinCollectionBrowsePageOperation(final FilteredCollection filteredCollection,
                                            final FileListDownloadOperation.DownloadTaskProgressListener listener,
                                            final DpsDownloadManager dpsDownloadManager,
                                            final BackgroundExecutor backgroundExecutor,
                                            final ThreadUtils threadUtils,
                                            final SettingsService settingsService,
                                            final DeviceUtils deviceUtils
    ) throws IOException {
        // The collection's temp root and root are handed to the base class along with the download
        // services.
        super(
                true,
                filteredCollection.getTempRoot(),
                filteredCollection.getRoot(),
                listener,
                dpsDownloadManager,
                threadUtils,
                backgroundExecutor,
                settingsService
        );

        _collection = filteredCollection;
        _collectionId = filteredCollection.getId();
        _deviceUtils = deviceUtils;
    }

    @Override
    protected Purgeable getPurgeable() {
        return _collection;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Initializing download for browse page: %s", _collectionId);
        // Each queued request keeps its own temp root, destination root and file name; the
        // collection is passed along with the request's entity.
        for (DownloadRequest request : _downloadRequests) {
            DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: initiate download %s", request.url);
            prepareAndStartDownload(request.url, request.tempRoot, request.destRoot, request.fileName, null, true, request.entity, _collection, true);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean shouldDownload(String url) {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Beginning download for browse page: %s", _collectionId);
        // The collection is registered as a purge blocker for itself before any file is written
        // under its root.
        _purgeManager.registerPurgeBlocker(_collection, _collection, true);

        // The initiated flag is persisted before any download starts; onOperationFailure leaves it
        // as set.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
        _collection.persist();

        final Layout layout = _collection.getLayout();
        if (layout.useBackgroundImage() && _collection.getBackgroundHref() != null) {
            String url = _settingsService.createDeliveryUrl(_collection.getId(), _collection.getBackgroundHref());
            DpsGlideUrl glideUrl = new DpsGlideUrl(_collection, null, url, null);
            // The same key drives both the Glide cache lookup and, through the safe key generator,
            // the file name, so a cached copy and a queued download share one name under the
            // collection root.
            DpsOriginalKey dpsOriginalKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
            String fileName = _safeKeyGenerator.getSafeKey(dpsOriginalKey);

            // Only a cache miss or a failed copy queues a network download.
            if(!getImageFromGlide(dpsOriginalKey, fileName)) {
                final DownloadRequest request = new DownloadRequest();
                request.entity = _collection;
                request.url = url;
                request.tempRoot = _collection.getTempRoot();
                request.destRoot = _collection.getRoot();
                request.fileName = fileName;
                _downloadRequests.add(request);
            }
        }

        // Maps each card template index to its distilled template for this card matrix and usable
        // screen size, or to null when none applies.
        final SparseArray<DistilledCardTemplate> distilledThumbnails = new SparseArray<DistilledCardTemplate>();
        final CardMatrix cardMatrix = _collection.getMatrix();
        for (final LayoutCardTemplate layoutCardTemplate : _collection.getLayout().getCardTemplates()) {
            final CardTemplate cardTemplate = layoutCardTemplate.getCardTemplate();
            if (cardTemplate.hasDistilled(cardMatrix, _deviceUtils.getUsableScreenDimensions())) {
                distilledThumbnails.put(cardTemplate.getIndex(), cardTemplate.getDistilled(cardMatrix, _deviceUtils.getUsableScreenDimensions()));
            } else {
                // Storing null makes the lookup below behave the same as for an index never
                // stored, since SparseArray.get returns null in both cases.
                distilledThumbnails.put(cardTemplate.getIndex(), null);
            }
        }

        final List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (final ISignalingPagedChunk chunk : chunks) {
            final List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (final CollectionElement collectionElement : collectionElements) {
                // Checked once per element, so a large collection can be interrupted between
                // thumbnail lookups.
                checkForInterruption();
                final ContentElement contentElement = collectionElement.getContentElement();

                // Only Articles can be skipped; every other ContentElement always gets a
                // thumbnail.
                if (contentElement instanceof Article && ((Article) contentElement).hideFromBrowsePage()) {
                    continue;
                }

                // The element's card template index selects how its thumbnail is sized.
                final DistilledCardTemplate distilledCardTemplate = distilledThumbnails.get(collectionElement.getCardTemplate().getIndex());
                final String href;
                if (distilledCardTemplate != null) {
                    // The sized href uses the distilled image's width and height with the device's
                    // image size percent; the rest of this branch matches the default branch
                    // below.
                    href = contentElement.getDynamicThumbnailHref().getHrefForSize(
                            distilledCardTemplate.image.width, distilledCardTemplate.image.height,
                            _deviceUtils.getImageSizePercent());
                    final String url = _settingsService.createDeliveryUrl(contentElement.getId(), href);

                    DpsGlideUrl glideUrl = new DpsGlideUrl(contentElement, _collection, url, null);
                    DpsOriginalKey dpsOriginalKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
                    String fileName = _safeKeyGenerator.getSafeKey(dpsOriginalKey);
                    if(!getImageFromGlide(dpsOriginalKey, fileName)) {
                        final DownloadRequest request = new DownloadRequest();
                        request.entity = contentElement;
                        request.url = url;
                        request.tempRoot = _collection.getTempRoot();
                        request.destRoot = _collection.getRoot();
                        request.fileName = fileName;
                        _downloadRequests.add(request);
                    }
                } else {
                    // Without a distilled template, the thumbnail's default href is used.
                    href = contentElement.getDynamicThumbnailHref().getDefaultHref();
                    final String url = _settingsService.createDeliveryUrl(contentElement.getId(), href);

                    DpsGlideUrl glideUrl = new DpsGlideUrl(contentElement, _collection, url, null);
                    DpsOriginalKey dpsOriginalKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
                    String fileName = _safeKeyGenerator.getSafeKey(dpsOriginalKey);
                    if(!getImageFromGlide(dpsOriginalKey, fileName)) {
                        final DownloadRequest request = new DownloadRequest();
                        request.entity = contentElement;
                        request.url = url;
                        request.tempRoot = _collection.getTempRoot();
                        request.destRoot = _collection.getRoot();
                        request.fileName = fileName;
                        _downloadRequests.add(request);
                    }
                }
            }
        }

        // The base class work starts only after every request has been queued.
        super.doWork();
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Cancelling download for browse page: %s", _collectionId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Pausing download for browse page: %s", _collectionId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Resuming download for browse page: %s", _collectionId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Successful download for browse page: %s", _collectionId);
        // Persist failures are logged and not rethrown, so the operation still ends as successful
        // even if the flag was not saved.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
        try {
            _collection.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
        }
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Failed download for browse page: %s", _collectionId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }

    /**
     * Returns true only when the key is found in the DpsDiskLruCacheWrapper and the file is copied
     * to the collection root under fileName. A missing cache, a miss, or any exception during
     * lookup or copy yields false, and the caller then queues a download.
     */
    private boolean getImageFromGlide(DpsOriginalKey dpsOriginalKey, String fileName) {
        boolean status = false;
        File imageFile = null;
        try {
            if (DpsDiskLruCacheWrapper.get() != null) {
                imageFile = DpsDiskLruCacheWrapper.get().get(dpsOriginalKey);
            }
            if (imageFile != null) {
                File destFile = new File(_collection.getRoot(), fileName);
                synchronized (DIRECTORY_LOCK_FINAL){
                    // Creates the directory tree for the file before copying, under the shared
                    // static lock.
                    destFile.getParentFile().mkdirs();
                }
                Files.copy(imageFile, destFile);
                status = true;
                DpsLog.v(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "PinCollectionBrowsePageOperation: retrieved from Glide %s", dpsOriginalKey);
            }
        } catch (Exception e) {}

        return status;
    }
}
