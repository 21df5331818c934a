/*
 * Downloads the manifest.xml of an article or dynamic banner as one step of the content download
 * flow. doWork resolves the delivery URL from the content's manifest href, marks the download as
 * initiated and persists that state, then defers to the superclass download flow. The overrides
 * below supply the single file to fetch, report no progress and record the result. startDownloads
 * reads _manifestXmlUrl, which only doWork sets, so it relies on running after doWork has resolved
 * the URL.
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
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation
{
    @Inject
    LoggingService _loggingService;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * Set by doWork and read by startDownloads; null until doWork runs.
     */
    private String _manifestXmlUrl = null;

    public ManifestXmlDownloadOperation(
            DynamicContent dynamicContent,
            Collection collection,
            DpsDownloadManager downloadManager,
            ThreadUtils threadUtils,
            SettingsService settingsService) throws IOException
    {
        super(dynamicContent, collection, null, downloadManager, threadUtils, null, settingsService, true);
    }

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent));
        checkForInterruption();

        // A null manifest href skips URL building and leads straight to the IllegalStateException
        // below.
        _manifestXmlUrl = _dynamicContent.getManifestHref() == null ? null : _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
        if (_manifestXmlUrl == null)
        {
            throw new IllegalStateException("Missing manifest xml url. Was an article refresh operation performed?");
        }

        // The initiated state is persisted before the superclass flow starts, so it is stored even
        // if that flow then fails.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
        _dynamicContent.persist();
        super.doWork();
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent));
    }

    /**
     * A null progress, together with the empty updateProgress, means this operation reports no
     * progress.
     */
    @Override
    protected OperationProgress getOperationProgress(final HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // No progress is reported for the manifest xml download.
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress progress)
    {
    }

    @Override
    protected void startDownloads() throws Exception
    {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Beginning manifest xml download for %s. name: %s, id: %s, local storage: %s",
                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent), _dynamicContentId, _dynamicContent.getLocalStorageId());

        // Queues the single manifest.xml file, passing the content's temp root, its final root and
        // its parent collection.
        prepareAndStartDownload(_manifestXmlUrl, _dynamicContent.getTempRoot(), _dynamicContent.getRoot(),
                "manifest.xml", null, true, _dynamicContent, _parentCollection, false);
    }

    @Override
    protected void onOperationSuccess()
    {
        // A persist failure here is logged and reported but not rethrown, so the success message
        // below is still logged.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_XML);
        try
        {
            _dynamicContent.persist();
        }
        catch (SQLException e)
        {
            String errorMessage = "Failed to persist " + _dynamicContent.getClass().getSimpleName() + " changes";
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, e, errorMessage);

            // The reported event depends on the content type: ArticleManifestError for articles,
            // DynamicBannerManifestError for banners, and for any other type only a local error
            // log.
            if(_dynamicContent instanceof Article)
            {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
                        .setMessage(errorMessage)
                        .send();
            }
            else if(_dynamicContent instanceof DynamicBanner)
            {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.DynamicBannerManifestError)
                        .setMessage(errorMessage)
                        .send();
            }
            else
            {
                DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
            }
        }
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s",
                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
    }

    @Override
    protected void onOperationFailure()
    {
        // Failure reports the download-error events, not the manifest-error events used when
        // persisting fails after success.
        String errorMessage = "Failed manifest xml download for " + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);

        if(_dynamicContent instanceof  Article)
        {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage)
                    .send();
        }
        else if(_dynamicContent instanceof DynamicBanner)
        {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage)
                    .send();
        }
        else
        {
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",_dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }

    }
}
