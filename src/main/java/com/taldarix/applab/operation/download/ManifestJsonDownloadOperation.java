/*
 * Downloads a dynamic content item's manifest.json. doWork turns the item's content href into a
 * delivery URL through the settings service, stores it in _manifestJsonUrl and fails fast when
 * none is available, then hands over to the base class; startDownloads later reads that stored URL
 * to queue the single file. Failure is logged locally and, for articles and dynamic banners, also
 * reported to the logging service.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.downloadmanager.DpsDownloadTask;
import com.taldarix.applab.logging.LoggingService;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Downloads the manifest JSON of a dynamic content item.
 */
public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation {
    @Inject LoggingService _loggingService;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Null until doWork resolves it and rewritten on each doWork call; startDownloads depends on
     * it being set.
     */
    private String _manifestJsonUrl = null;

    public ManifestJsonDownloadOperation(
            DynamicContent dynamicContent, Collection parentCollection,
            DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            SettingsService settingsService)
            throws IOException {
        super(dynamicContent, parentCollection, null, downloadManager, threadUtils, null, settingsService, false);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        checkForInterruption();
        // A null content href short-circuits to null without calling createDeliveryUrl; either way
        // a null result is caught by the check below.
        _manifestJsonUrl = _dynamicContent.getContentHref() == null ? null : _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());

        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");
        }

        // Reached only after the URL is known, so the base download work never starts without one.
        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);

        // Downloads to the file name manifest.json, passing the item's temp root and its root
        // directory along with the item and parent collection.
        prepareAndStartDownload(_manifestJsonUrl,
                _dynamicContent.getTempRoot(),
                _dynamicContent.getRoot(),
                "manifest.json", null, true, _dynamicContent,
                _parentCollection, false);
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        String error = "Failed manifest json download for " + _dynamicContentId;

        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, error);

        // Picks the client event by type: Article sends ArticleDownloadError, DynamicBanner sends
        // DynamicBannerDownloadError, and any other type sends nothing and only logs an error
        // locally.
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(error)
                    .send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(error)
                    .send();
        } else {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }

}
