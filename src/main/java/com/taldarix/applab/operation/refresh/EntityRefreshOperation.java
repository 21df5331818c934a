/*
 * Fetches fresh metadata for one entity from the delivery service and merges it into the local
 * model. doWork builds the delivery URL and requests it through the entitlement helper. On success
 * it parses the body into a descriptor and copies the edge-auth token headers onto it. It then
 * lets subclasses handle dependencies through processDependencies, and finally either stores the
 * descriptor as a new version or updates the existing entity in place. A failed status or wrong
 * content type is logged as an update error and thrown as a DistributionException, and the
 * response body is closed on every path after the request returns.
 */
package com.taldarix.applab.operation.refresh;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.logging.LoggingService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.DynamicContentDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.VersionedEntityMimeTypes;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.PerformanceLogger;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** An operation that can be used to initiate a refresh of an entity. */
public class EntityRefreshOperation extends Operation<OperationProgress> {
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;
    @Inject EntitlementHelper _entitlementHelper;
    @Inject EntityDeliveryServiceParser _entityParser;
    private final Entity _entity;

    public EntityRefreshOperation(Entity entity) {
        super(true);
        _entity = entity;
    }

    @Override protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s", DpsLog.getName(_entity));
        // The start and end timers are paired by their key string (category, entity id, id), so
        // this block and the matching end block after the request must build identical strings.
        if (MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.startTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.startTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }

        String href = _entity.getSelfHref();
        String latestHref = _entity.getLatestVersionHref();
        // Collections that know a newer version are fetched from that version's href, so the
        // refresh retrieves the latest content; every other entity uses its own self href.
        if (_entity instanceof Collection && latestHref != null) {
            href = latestHref;
        }
        // Captured before the request so the token expiry can later be converted relative to the
        // send time, alongside the server's Date header.
        long requestTimestampMillis = System.currentTimeMillis();
        String url = _settingsService.createDeliveryUrl(href);
        String mimeType = _versionedMimeTypes.getMimeType(_entity);
        // The returned response carries the status, headers and body, and its request URL is
        // reused when building an error.
        EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _entity, mimeType);

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));
        if (MainApplication.isPerformance()) {
            if (_entity instanceof Publication) {
                PerformanceLogger.endTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            } else {
                PerformanceLogger.endTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }

        // The body is read only inside the try, and the finally block closes it whether parsing,
        // persisting or dependency processing succeeds or throws.
        ResponseBody body = tokenResponse.response.body();
        try {
            // Both conditions are required; a 200 response with an unexpected content type is
            // treated the same as an HTTP error and reaches the exception below.
            if (tokenResponse.response.isSuccessful() &&  _httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));
                DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Parsed: %s", DpsLog.getName(_entity));
                // A null descriptor skips all persistence, and the operation still logs completion
                // and ends normally.
                if (desc != null) {
                    desc.edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
                    // Long.valueOf needs this header to hold a numeric string; a missing or
                    // non-numeric value throws NumberFormatException and ends the refresh before
                    // anything is persisted.
                    desc.edgeAuthTokenExpiration = Long.valueOf(tokenResponse.response.header("x-dps-edgeauth-expires-at"));
                    desc.edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");
                    _entityParser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, requestTimestampMillis, _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response));

                    // Runs before the version decision, so a subclass can change the descriptor or
                    // throw, as the search refresh does for empty results, before this method
                    // persists anything.
                    processDependencies(desc);

                    // A changed entity becomes a new version, except for search collections, which are updated in place
                    if (!_entity.isSame(desc) && (!(_entity instanceof Collection) || !((Collection) _entity).isSearch())) {
                        // A changed dynamic-content descriptor is never turned into a new version;
                        // it is reported as an invalid response instead.
                        if (desc instanceof DynamicContentDescriptor) {
                            throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
                        }

                        Entity entity = _entityFactory.getOrCreateEntity(desc);
                        entity.persist();

                        UnversionedReference<Entity> reference;
                        // The unversioned reference is looked up by entity id, and one is created
                        // only when none exists and the new entity is unversioned; in either case
                        // it is then pointed at the newly persisted entity as latest.
                        reference = UnversionedReference.getDao().queryForId(_entity.getEntityId());
                        if (reference == null && !entity.isVersioned()) {
                            reference = _entityFactory.getOrCreateUnversionedReference(_entity.getEntityId(), _entity);
                        }

                        if (reference != null) {
                            reference.setLatest(entity);
                        }
                    } else {
                        // Reached when the descriptor matches the current entity or the entity is
                        // a search collection, so the existing row is updated rather than
                        // versioned.
                        _entity.updateWith(_key, this, desc, false);
                        _entity.persist();
                    }
                }
            } else {
                throw createDistributionException(tokenResponse.requestUrl, tokenResponse.response);
            }
        } finally {
            if(body != null) {
                body.close();
            }
        }
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s", DpsLog.getName(_entity));
    }

    @Override public String getThreadDescription() {
        return _entity.toString();
    }

    /** To be overridden to add dependency functionality for specific types. */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable { }

    /**
     * Sends an UpdateError client event whose payload holds the status code as text (for example
     * "404") and the response summary, then returns the exception for the caller to throw.
     */
    private DistributionException createDistributionException(String requestUrl, Response response) {
        String errorMessage = "Invalid EDS response: " + response.toString();

        LoggingService.ClientEventPayload clientEventPayload =
                new LoggingService.ClientEventPayload();

        clientEventPayload.httpStatusCode = Integer.toString(response.code());
        clientEventPayload.message = errorMessage;
        _loggingService.createLogBuilder()
                .setEntityId(_entity.getId())
                .setClientEvent(LoggingService.ClientEvent.UpdateError)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                .setPayload(clientEventPayload)
                .send();

        return new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, requestUrl, response.code());
    }
}
