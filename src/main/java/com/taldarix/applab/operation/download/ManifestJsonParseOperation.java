/*
 * Resolves the shared resources that an article's or dynamic banner's manifest lists, and links
 * each one to that content in the database. doWork uses the manifest descriptor already held by
 * the content, or else reads manifest.json from the content's root folder. For each listed
 * resource it either reuses a known join or fetches the resource's symlink file over HTTP, plus
 * the latest version's headers when that file names one, and gets or creates a SharedResource
 * entity and its unversioned reference. Joins found or made are cached in the descriptor's
 * sharedResourcesMap, and purge blockers are refreshed at the end.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.articlemodel.parser.ManifestJsonReader;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.ArticleSharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.DynamicBannerSharedResource;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.model.vo.SharedResourceDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.utils.FileUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.factories.StreamFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
    @Inject
    EntityFactory _entityFactory;

    @Inject
    PurgeManager _purgeManager;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntitlementHelper _entitlementHelper;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    /**
     * Set once by the constructor: the content whose manifest is parsed, and the collection
     * element whose collection is passed with every entitlement request.
     */
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public ManifestJsonParseOperation(CollectionElement collectionElement,
                                      DynamicContent dynamicContent,
                                      FileUtils fileUtils,
                                      StreamFactory streamFactory,
                                      ManifestJsonReader manifestJsonReader)
    {
        super(false);
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable
    {
        String basePath = _dynamicContent.getRoot().getAbsolutePath();
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);

        ManifestJsonDescriptor manifestJson;
        if (_dynamicContent.getManifestJson() == null)
        {
            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
            manifestJson = _manifestJsonReader.readManifestJson(isManifestJson);
        }
        else
        {
            manifestJson = _dynamicContent.getManifestJson();
        }

        // Online state is read once before the loop, so every resource in this run sees the same
        // value.
        boolean isOnline = _networkUtils.isOnline();
        List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
        for (Resource sharedResource : manifestJson.sharedResources)
        {
            // A resource not yet in the map is matched against the content's existing joins. The
            // file built by createSymbolicLinkFrom is compared with each join's symbolic link
            // path, and the first match is cached.
            if (!manifestJson.sharedResourcesMap.containsKey(sharedResource))
            {
                File file = _sharedResourceUtils.createSymbolicLinkFrom(sharedResource);
                for (DynamicContentSharedResource existingContentSharedResource : contentSharedResources)
                {
                    if (file.equals(existingContentSharedResource.getSymbolicLinkFrom()))
                    {
                        // we already know about this shared resource, add it to the descriptor for ease of use
                        manifestJson.sharedResourcesMap.put(sharedResource, existingContentSharedResource);
                        break;
                    }
                }
            }

            // usr stays null for a resource with no cached join; that forces the network path
            // below and later a get-or-create of an unversioned reference.
            UnversionedReference<SharedResource> usr = null;
            if (manifestJson.sharedResourcesMap.containsKey(sharedResource))
            {
                usr = manifestJson.sharedResourcesMap.get(sharedResource).getSharedResource();
            }

            if (usr != null)
            {
                // A known resource is fetched again only when it is flagged for auto update and
                // the device is online; otherwise the loop moves on with the cached version and
                // makes no request.
                if (!usr.shouldTryAutoUpdate())
                {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource does not need an update: %s", usr.getEntityId());
                    continue;
                }
                else if (!isOnline)
                {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs to be updated. However, we're not online and will use the cached version. %s", usr.getEntityId());
                    continue;
                }
                else
                {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "We're online and the shared resource needs updating. Attempting update. %s", usr.getEntityId());
                }
            }

            String href = sharedResource.href;
            String url = _settingsService.createDeliveryUrl(href);
            // Fetches the resource's symlink file from the delivery URL built from its href; the
            // body of this response is closed in the outer finally block however the iteration
            // ends.
            EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(url, _dynamicContent, _collectionElement.getCollection());
            ResponseBody symlinkBody = tokenResponse.response.body();
            try
            {
                // A non-success status ends the whole operation with a DistributionException
                // carrying the request URL and status code, so resources later in the list are not
                // processed.
                if (!tokenResponse.response.isSuccessful())
                {
                    throw new DistributionException(
                            ViewerExceptionCode.BAD_RESPONSE,
                            "Invalid response",
                            null,
                            tokenResponse.requestUrl,
                            tokenResponse.response.code());
                }

                SharedResourceDescriptor descriptor = new SharedResourceDescriptor();
                JsonNode symlinkFile = new ObjectMapper().readTree(symlinkBody.byteStream());
                // href is replaced by the symlink file's own href field for the rest of this
                // iteration; latest is null when the file has no latest field.
                href = symlinkFile.get("href").asText();
                JsonNode latestNode = symlinkFile.get("latest");
                String latest = latestNode == null ? null : latestNode.asText();

                // If there isn't a "latest" link in the symlink file, what's in it is the latest version of the content
                if (latest == null)
                {
                    DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Symlink file was missing the latest link. This can happen for content that has never been updated. %s", href);
                    // Without a latest link, the symlink's href serves as both self link and
                    // entity id, and lastModified is the literal "unknown", which the comparison
                    // below then writes over any stored value.
                    descriptor.selfHref = href;
                    descriptor.entityId = href;
                    descriptor.lastModified = "unknown";
                }
                else
                {
                    // With a latest link, the latest href becomes the entity id and is also kept
                    // under the latestVersion key, so that it can seed the entity's latest version
                    // href.
                    descriptor.entityId = latest;
                    descriptor.links = new HashMap<>();
                    LinkDescriptor latestVersionLink = new LinkDescriptor();
                    latestVersionLink.href = latest;
                    latestVersionLink.name = "latest";

                    descriptor.links.put("latestVersion", latestVersionLink);

                    // A second request to the latest version is used only for its headers; its
                    // body is closed in the inner finally block.
                    EntitlementHelper.TokenResponse latestVersionResponse = _entitlementHelper.performBasicHttpRequest(_settingsService.createDeliveryUrl(latest), _dynamicContent, _collectionElement.getCollection());
                    try
                    {
                        if (!latestVersionResponse.response.isSuccessful())
                        {
                            throw new DistributionException(
                                    ViewerExceptionCode.BAD_RESPONSE,
                                    "Invalid response",
                                    null,
                                    latestVersionResponse.requestUrl,
                                    latestVersionResponse.response.code());
                        }

                        descriptor.lastModified = latestVersionResponse.response.header("Last-Modified", null);
                        String responseLink = latestVersionResponse.response.header("Link", null);
                        int manifestIndex = responseLink.lastIndexOf("manifest.json");
                        // selfHref is the Link header from its second character up to the last
                        // occurrence of manifest.json, e.g. "<a/b/manifest.json>; rel=x" gives
                        // "a/b/".
                        descriptor.selfHref = responseLink.substring(1, manifestIndex); // 1 to remove the < char

                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource lastModified:%s, href:%s, latest:%s, Link:%s, selfHref:%s",
                            descriptor.lastModified, href, latest, responseLink, descriptor.selfHref);
                    }
                    finally
                    {
                        ResponseBody responseBody = latestVersionResponse.response.body();
                        if (responseBody != null)
                        {
                            responseBody.close();
                        }
                    }
                }

                // The publicationId is set before calling getOrCreateSharedResource(descriptor)
                descriptor.publicationId = _dynamicContent.getPublication().getEntityId();

                // The descriptor, now carrying publicationId, decides whether an existing
                // SharedResource is returned or a new one is made.
                SharedResource sr = _entityFactory.getOrCreateSharedResource(descriptor);

                String lastModified = sr.getLastModified();
                // lastModified is copied whenever it differs, including when the stored value is
                // null; when the values are equal nothing changes before persist.
                if (lastModified == null || !lastModified.equals(descriptor.lastModified))
                {
                    sr.setLastModified(descriptor.lastModified);
                }

                String latestHref = sr.getLatestVersionHref();
                // fill in the latest version href if the shared resource doesn't have one yet
                if (latestHref == null && descriptor.links != null && descriptor.links.containsKey("latestVersion"))
                {
                    // The latest version href is filled only when the entity has none, so an
                    // existing value is never overwritten here.
                    sr.setLatestVersionHref(descriptor.links.get("latestVersion").href);
                }
                sr.persist();

                if (usr != null)
                {
                    // we found an existing sharedresource for this hrefs
                    // but we need to point to the latest as current even though shouldTryAutoUpdate is set to false
                    usr.setLatest(sr);
                    // The reference is repointed at the fetched entity and its auto-update flag is
                    // cleared, so a later run takes the skip branch at the top of the loop until
                    // the flag is set again.
                    usr.setTryAutoUpdate(false);
                    usr.persist();
                }

                // Synchronize to prevent duplicate joins for an entityId
                Object lock = _dynamicContent instanceof Article ? ArticleSharedResource.DATABASE_LOCK : _dynamicContent instanceof DynamicBanner? DynamicBannerSharedResource.DATABASE_LOCK : null;
                // Only Article and DynamicBanner content have a lock; any other type throws here,
                // after the shared resource and any reference above have already been persisted.
                if (lock == null)
                {
                    throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
                }

                // The lock is shared by all operations on content of the same type, so two threads
                // cannot interleave join lookup and creation for one entity id.
                synchronized (lock)
                {
                    for (DynamicContentSharedResource dcsr : contentSharedResources)
                    {
                        // Joins are matched by the fetched entity's id. There is no break, so when
                        // several joins match, the last one is cached.
                        if (sr.getEntityId().equals(dcsr.getSharedResource().getEntityId()))
                        {
                            // we found an existing join.. use that one
                            manifestJson.sharedResourcesMap.put(sharedResource, dcsr);
                        }
                    }
                    if (!manifestJson.sharedResourcesMap.containsKey(sharedResource))
                    {
                        // we need to create a join for this one
                        if (usr == null)
                        {
                            // we did not previously find an unversionedReference for these hrefs so let's create one
                            usr = _entityFactory.getOrCreateUnversionedReference(sr.getEntityId(), sr);
                            usr.setLatest(sr);
                        }

                        DynamicContentSharedResource dcsr;
                        // The join type follows the content type; the else branch mirrors the lock
                        // check above.
                        if (_dynamicContent instanceof Article)
                        {
                            dcsr = _entityFactory.createArticleSharedResource((Article) _dynamicContent, sharedResource, usr);
                        }
                        else if (_dynamicContent instanceof DynamicBanner)
                        {
                            dcsr = _entityFactory.createDynamicBannerSharedResource((DynamicBanner) _dynamicContent, sharedResource, usr);
                        }
                        else
                        {
                            throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
                        }
                        dcsr.persist();
                        // Caching the new join means a repeated entry for the same resource in the
                        // list finds it at the top of the loop.
                        manifestJson.sharedResourcesMap.put(sharedResource, dcsr);
                    }
                }
            }
            finally
            {
                if (symlinkBody != null)
                {
                    symlinkBody.close();
                }
            }
        }

        // Only a descriptor read from disk is stored on the content; when the content already held
        // a descriptor, nothing is set.
        if (_dynamicContent.getManifestJson() == null)
        {
            // the content hasn't set the manifest json yet so let's do it
            _dynamicContent.setManifestJson(manifestJson);
        }

        // Runs once, after every listed resource has been handled.
        _purgeManager.updateSharedResourcePurgeBlockers(_dynamicContent);
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);
    }

    @Override
    public String getThreadDescription()
    {
        // The content id serves as this operation's thread description.
        return _dynamicContent.getId();
    }
}
