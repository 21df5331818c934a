package com.taldarix.applab.entitlement;

import static com.taldarix.applab.debug.log.DpsLogCategory.DELIVERY;
import static com.taldarix.applab.debug.log.DpsLogCategory.ENTITLEMENT;

import android.util.Base64;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Banner;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.enums.AccessState;
import com.taldarix.applab.operation.VersionedEntityMimeTypes;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class EntitlementHelper {

    /**
     * Carries the result of one authenticated request. The caller owns the open response and must
     * close its body. The token is the one sent with the request that produced the response, and
     * may be null.
     */
    public static class TokenResponse {

        public final String requestUrl;

        public final Response response;

        public final EdgeAuthToken token;

        public TokenResponse(String requestUrl, Response response, EdgeAuthToken token) {
            this.requestUrl = requestUrl;
            this.response = response;
            this.token = token;
        }
    }

    @Inject
    EntitlementService _entitlementService;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    EntityDeliveryServiceParser _entityParser;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;

    /**
     * Gathering an EdgeAuthToken may involve a network request, so threads needing a token for the same Entity synchronize on a
     * per-Entity lock object. The first thread fetches the token; the others wait and then pick up the saved token.
     *
     * A WeakHashMap is used so the entries are garbage collected together with their Entities.
     */
    private final Map<Entity, Object> _entityLocks = new WeakHashMap<>();

    @Inject
    public EntitlementHelper() {}

    /**
     * Fetches an EdgeAuthToken for a thumbnail request, which never requires a contents-scoped token.
     */
    public EdgeAuthToken fetchThumbnailEdgeAuthToken(Entity entity) {
        boolean forThumbnailRequest = true;
        boolean forGlideRequest = false;
        return fetchEdgeAuthToken(entity, null, forThumbnailRequest, forGlideRequest);
    }

    /**
     * For an Article, this requires a contents-scoped token. The parent collection is used to find
     * the entitlement when a new token must be fetched.
     */
    public EdgeAuthToken fetchContentEdgeAuthToken(Entity entity, Collection parentCollection) {
        boolean forThumbnailRequest = false;
        boolean forGlideRequest = false;
        return fetchEdgeAuthToken(entity, parentCollection, forThumbnailRequest, forGlideRequest);
    }

    /**
     * Same as a thumbnail token, except that no refresh is attempted while offline.
     */
    public EdgeAuthToken fetchGlideThumbnailEdgeAuthToken(Entity entity) {
        boolean forThumbnailRequest = true;
        boolean forGlideRequest = true;
        return fetchEdgeAuthToken(entity, null, forThumbnailRequest, forGlideRequest);
    }

    /**
     * Adds the signature, signing key id and access ticket headers for the given product ids to the request, using a matching
     * entitlement if there is one and the project access ticket otherwise.
     */
    public void addGetEntityHeaders(Request.Builder requestBuilder, List<String> productIds) throws IOException, DistributionException {
        // Add the appropriate authentication headers
        if (_entitlementService.isAuthenticationRequired()) {
            throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR,
                    "Authentication required project but code path unimplemented",
                    null, null, -1);
        }

        // Look for an existing entitlement; refresh the entitlements only if none was found.
        String signature, signingKeyId, ticket;
        Entitlement entitlement = _entitlementService.getExistingEntitlement(productIds);
        // Entitlements are refreshed only when no usable one is cached, and then looked up once
        // more.
        if (entitlement == null || !entitlement.isEntitlement()) {
            // Force a fetch for the entitlement, then try again to find it
            _entitlementService.refreshEntitlements(productIds);
            entitlement = _entitlementService.getExistingEntitlement(productIds);
        }
        if (entitlement != null && entitlement.isEntitlement()) {
            // We found it. Get headers from the entitlement
            signature = entitlement.getSignature();
            signingKeyId = entitlement.getSigningKeyId();
            ticket = entitlement.getAccessTicket();
        }
        else {
            // There are no entitlements to cover this product list, so fall back on the project access ticket
            ensureProjectAccessTicket();
            ProjectAccessTicket projectTicket = _entitlementService.getProjectAccessTicket();
            signature = projectTicket.signature;
            signingKeyId = projectTicket.signingKeyId;
            ticket = projectTicket.ticket;
        }
        requestBuilder.addHeader(EntitlementService.SIGNATURE_HEADER, signature);
        requestBuilder.addHeader(EntitlementService.SIGNING_KEY_ID_HEADER, signingKeyId);

        // The access ticket is sent as the base64 encoding of its UTF-8 bytes
        requestBuilder.addHeader(EntitlementService.TICKET_HEADER,
                Base64.encodeToString(ticket.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /**
     * Fetches all Product IDs associated with an Article.
     */
    public List<String> getArticleProductIds(String articleName) throws IOException, DistributionException {
        DpsLog.d(DELIVERY, "Fetching article product ids for %s", articleName);

        String requestHref = _httpUtils.createGetArticleProductIdsHref(articleName);
        // When no href can be built, an empty list is returned and no request is made.
        if (requestHref == null) {
            return new ArrayList<>();
        }
        String url = _settingsService.createDeliveryUrl(requestHref);

        // Create the HTTP request
        Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
        requestBuilder.url(url);

        _httpUtils.addMimeType(requestBuilder, VersionedEntityMimeTypes.PRODUCT_IDS);

        // Product ids are requested with the current publication's credentials.
        Publication publication = (Publication) MainApplication.getPublication().getCurrent();

        EdgeAuthToken edgeAuthToken = fetchMetadataEdgeAuthToken(requestBuilder, publication, null, false);
        Request request = requestBuilder.build();
        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();

        if (shouldRetryWithNewAuthToken(url, response, edgeAuthToken, publication)) {
            // Retry once more with a fresh authentication token
            requestBuilder = _httpUtils.createRequestBuilder();
            requestBuilder.url(url);
            _httpUtils.addMimeType(requestBuilder, VersionedEntityMimeTypes.PRODUCT_IDS);
            edgeAuthToken = fetchMetadataEdgeAuthToken(requestBuilder, publication, null, false);

            request = requestBuilder.build();
            response = _httpUtils.getHttpClient().newCall(request).execute();
            body = response.body();

            if (isResponseEdgeAuthTokenFailure(response, edgeAuthToken)) {
                DpsLog.w(ENTITLEMENT, "Failed getArticleProductIds twice due to authentication. Response code %d. url=\"%s\", publication=\"%s\", scope=%s", response.code(), url, publication.getId(), edgeAuthToken.scope);
            }
        }

        // The body is closed on every path. The parser reads the stream before the finally runs.
        try {
            if (response.isSuccessful()) {
                return _entityParser.parseProductIds(body.byteStream());
            }
            else if (response.code() == 404) {
                throw new DistributionException(ViewerExceptionCode.NOT_FOUND,
                        "Article product ids request failed", new IOException(body.string()),
                        request == null ? null : request.url().toString(), response.code());
            }
            else {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                        "Article product ids request failed", new IOException(body.string()),
                        request == null ? null : request.url().toString(), response.code());
            }
        }
        finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * Executes a normal HTTP GET of the provided url with the entity's content token, retrying once on an authentication failure.
     * Returns the raw response together with the token that was used.
     */
    public TokenResponse performBasicHttpRequest(String url, Entity entity, Collection parentCollection) throws IOException, DistributionException {
        boolean shouldRetryOnFailure = true;
        boolean isMetadataRequest = false;
        boolean requireContentsScope = false;
        String mimeType = null;
        boolean isHeadRequest = false;
        Map<String, String> additionalHeaders = null;
        boolean isGlideRequest = false;
        return performHttpRequest(url, entity, parentCollection, shouldRetryOnFailure, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest,
                additionalHeaders, isGlideRequest);
    }

    /**
     * Same as the basic request, with extra headers appended after the token headers.
     */
    public TokenResponse performBasicHttpRequest(String url, Entity entity, Collection parentCollection,
            Map<String, String> additionalHeaders) throws IOException, DistributionException {
        boolean shouldRetryOnFailure = true;
        boolean isMetadataRequest = false;
        boolean requireContentsScope = false;
        String mimeType = null;
        boolean isHeadRequest = false;
        boolean isGlideRequest = false;
        return performHttpRequest(url, entity, parentCollection, shouldRetryOnFailure, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest,
                additionalHeaders, isGlideRequest);
    }

    /**
     * Glide requests have no parent collection and use thumbnail-scoped tokens.
     */
    public TokenResponse performGlideHttpRequest(String url, Entity entity, Map<String, String> glideHeaders) throws IOException, DistributionException {
        boolean shouldRetryOnFailure = true;
        boolean isMetadataRequest = false;
        boolean requireContentsScope = false;
        String mimeType = null;
        boolean isHeadRequest = false;
        boolean isGlideRequest = true;
        return performHttpRequest(url, entity, null, shouldRetryOnFailure, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest,
                glideHeaders, isGlideRequest);
    }

    /**
     * Executes a metadata HTTP GET with the given mime type as Accept header, retrying once on an authentication failure. Returns the
     * raw response together with the token that was used.
     */
    public TokenResponse performMetadataHttpRequest(String url, Entity entity, String mimeType) throws IOException, DistributionException {
        boolean shouldRetryOnFailure = true;
        boolean isMetadataRequest = true;
        boolean requireContentsScope = false;
        boolean isHeadRequest = false;
        Map<String, String> additionalHeaders = null;
        boolean isGlideRequest = false;
        return performHttpRequest(url, entity, null, shouldRetryOnFailure, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest,
                additionalHeaders, isGlideRequest);
    }

    /**
     * Common implementation for executing an authenticated HTTP request for an Entity.
     */
    public TokenResponse performHttpRequest(String url, Entity entity, Collection parentCollection,
            boolean shouldRetryOnFailure, boolean isMetadataRequest, boolean requireContentsScope, String mimeType,
            boolean isHeadRequest, Map<String, String> additionalHeaders, boolean isGlideRequest)
                    throws IOException, DistributionException {
        // Create the HTTP request
        EdgeAuthToken edgeAuthToken;
        Request.Builder requestBuilder = _httpUtils.createRequestBuilder();

        // A HEAD response has no body. Callers rely only on status and headers.
        if (isHeadRequest) {
            requestBuilder.head();
        }

        // Metadata requests carry either the edge-auth token or signature headers. Content
        // requests carry only edge-auth headers.
        if (isMetadataRequest) {
            edgeAuthToken = fetchMetadataEdgeAuthToken(requestBuilder, entity, parentCollection, requireContentsScope);
            // Specify Accept header for versioned methods
            _httpUtils.addMimeType(requestBuilder, mimeType);
        }
        else {
            if (isGlideRequest) {
                edgeAuthToken = fetchGlideThumbnailEdgeAuthToken(entity);
            }
            else {
                edgeAuthToken = fetchContentEdgeAuthToken(entity, parentCollection);
            }

            // With no token, the request is sent with no authentication headers.
            if (edgeAuthToken != null) {
                _httpUtils.setHeaders(requestBuilder, edgeAuthToken.getHeaders());
            }
        }

        // Specify any additional headers specified.
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                String key = entry.getKey();
                // addHeader appends, so a header already set from the token gets a second value
                // instead of being replaced.
                requestBuilder.addHeader(key, entry.getValue());
            }
        }

        // Execute the http request and return
        Request request = requestBuilder.url(url).build();
        Response response = _httpUtils.getHttpClient().newCall(request).execute();

        TokenResponse result;
        // The retry passes shouldRetryOnFailure=false, so at most two requests are made. The first
        // response body is already closed by shouldRetryWithNewAuthToken, and the returned
        // TokenResponse is the retry's.
        if (shouldRetryOnFailure && shouldRetryWithNewAuthToken(url, response, edgeAuthToken, entity)) {
            // Retry once more with a fresh authentication token
            result = performHttpRequest(url, entity, parentCollection, false, isMetadataRequest, requireContentsScope, mimeType, isHeadRequest,
                    additionalHeaders, isGlideRequest);

            if (isResponseEdgeAuthTokenFailure(result.response, result.token)) {
                DpsLog.w(ENTITLEMENT, "Failed twice due to authentication. Response code %d. url=\"%s\", entity=\"%s\", scope=%s", result.response.code(), url, entity.getId(), result.token.scope);
            }
        }
        else {
            result = new TokenResponse(request.url().toString(), response, edgeAuthToken);
        }

        return result;
    }

    private boolean shouldRetryWithNewAuthToken(String url, Response response, EdgeAuthToken authToken,
            Entity entity) {
        boolean shouldRetry = false;

        if (isResponseEdgeAuthTokenFailure(response, authToken)) {
            // The server rejected a token we considered valid. Invalidate it so the retry fetches a fresh one.
            authToken.invalidate();
            shouldRetry = true;

            DpsLog.w(ENTITLEMENT, "Response code was %d. Invalidated the authentication token and retrying. url=\"%s\" entity=\"%s\", scope=%s",
                    response.code(), url, entity.getId(), authToken.scope);
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
        }

        return shouldRetry;
    }

    private boolean isResponseEdgeAuthTokenFailure(Response response, EdgeAuthToken authToken) {
        // Only a 401 or 403 sent with a token that was still valid counts. A request authenticated
        // by signature headers alone (null token) is never retried.
        if (!response.isSuccessful() && (authToken != null) && authToken.isValid()) {
            // A valid token was sent and the request was still rejected as unauthorized or forbidden
            int code = response.code();
            return (code == HttpURLConnection.HTTP_UNAUTHORIZED ||
                    code == HttpURLConnection.HTTP_FORBIDDEN);
        }
        return false;
    }

    private EdgeAuthToken fetchMetadataEdgeAuthToken(Request.Builder requestBuilder, Entity entity,
            Collection parentCollection, boolean requireContentsScope) throws IOException, DistributionException {
        EdgeAuthToken edgeAuthToken = null;
        String signature = null, signingKeyId = null, ticket = null;

        // Add the appropriate authentication headers
        if (_entitlementService.isAuthenticationRequired()) {
            throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR,
                    "Authentication required project but code path unimplemented",
                    null, null, -1);
        }

        // Publications never use entitlements
        if (entity instanceof Publication) {
            edgeAuthToken = getValidEdgeAuthToken(entity);
        }
        else if (entity instanceof Collection) {
            Collection collection = (Collection) entity;
            if (collection.isEntitled()) {
                signature = collection.getEntitlement().getSignature();
                signingKeyId = collection.getEntitlement().getSigningKeyId();
                ticket = collection.getEntitlement().getAccessTicket();
            }
        }
        else if (entity instanceof Article) {
            // See if we have a valid edge auth token for the article
            Article article = (Article) entity;

            edgeAuthToken = getValidEdgeAuthToken(article, requireContentsScope);

            if (edgeAuthToken == null) {
                // Contents of a protected article, or of a metered article while metering is off, need the entitlement for the
                // combined product ids of the parent collection and the article

                if (requireContentsScope && parentCollection != null && (article.getAccessState() == AccessState.PROTECTED || (!_entitlementService.isMeteringEnabled() && article.getAccessState() == AccessState.METERED))) {
                    Entitlement entitlement = _entitlementService.getExistingEntitlement(
                            Lists.newArrayList(Iterables.concat(parentCollection.getProductIds(), article.getProductIds())));

                    if (entitlement != null && entitlement.isEntitlement()) {
                        signature = entitlement.getSignature();
                        signingKeyId = entitlement.getSigningKeyId();
                        ticket = entitlement.getAccessTicket();
                    }
                    else {
                        // The request still goes out, signed with the project access ticket below.
                        DpsLog.e(ENTITLEMENT, "Couldn't get required headers for article: %s", entity.getName());
                    }
                }
            }
        }

        // A null signature means no entitlement applied. The project ticket is fetched even when
        // an edge-auth token was found, so an unobtainable ticket throws here regardless.
        if (signature == null) {
            // Fall back on the project access ticket & signature headers.
            ensureProjectAccessTicket();

            ProjectAccessTicket projectTicket = _entitlementService.getProjectAccessTicket();
            signature = projectTicket.signature;
            signingKeyId = projectTicket.signingKeyId;
            ticket = projectTicket.ticket;
        }

        // An edge-auth token takes precedence, and the signature headers are then left out.
        if (edgeAuthToken != null) {
            requestBuilder.addHeader("x-dps-edgeauth-token", edgeAuthToken.token);
        }
        else {
            requestBuilder.addHeader(EntitlementService.SIGNATURE_HEADER, signature);
            requestBuilder.addHeader(EntitlementService.SIGNING_KEY_ID_HEADER, signingKeyId);

            // The access ticket is sent as the base64 encoding of its UTF-8 bytes
            requestBuilder.addHeader(EntitlementService.TICKET_HEADER,
                    Base64.encodeToString(ticket.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }

        return edgeAuthToken;
    }

    /**
     * Refreshes project info at most once per call. If the ticket is still missing afterwards, it
     * throws ENTITLEMENT_ERROR.
     */
    private void ensureProjectAccessTicket() throws IOException, DistributionException {
        if (_entitlementService.getProjectAccessTicket() == null) {
            _entitlementService.refreshProjectInfo();

            if (_entitlementService.getProjectAccessTicket() == null) {
                throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR,
                        "Couldn't fetch project access ticket",
                        null, null, -1);
            }
        }
    }

    /**
     * Depending on the boolean flags, will attempt to fetch an existing EdgeAuthToken from the Entity, or will call the Entity API to
     * generate a new token.
     */
    private EdgeAuthToken fetchEdgeAuthToken(Entity entity, Collection parentCollection, boolean forThumbnailRequest,
            boolean forGlideRequest) {
        EdgeAuthToken result = null;

        if (entity != null) {
            Object entityLock = getEntityLock(entity);
            // A Banner, DynamicBanner or SharedResource takes the current publication's lock while
            // still holding its own lock. Any other code taking both locks must use the same
            // order: entity first, then publication.
            synchronized (entityLock) {
                boolean needsToRetrieveToken = true;

                // Article content requests need a contents-scoped token
                boolean contentsScope = entity instanceof Article && !forThumbnailRequest;
                result = getValidEdgeAuthToken(entity, contentsScope);

                if (result != null) {
                    needsToRetrieveToken = false;
                }

                if (needsToRetrieveToken) {
                    if (entity instanceof Banner || entity instanceof DynamicBanner || entity instanceof SharedResource) {
                        // These use the token of the current publication
                        result = fetchEdgeAuthToken(entity.getPublication().getCurrent(), null, forThumbnailRequest, forGlideRequest);
                    }
                    else if (!forGlideRequest || _networkUtils.isOnline()) {
                        // Glide requests don't refresh the token while offline
                        try {
                            // Fetch a new token and set the values into the entity and persist
                            refreshEdgeAuthToken(entity, parentCollection, !forThumbnailRequest && entity instanceof Article);
                            // The refreshed token is read back without a scope requirement.
                            result = getValidEdgeAuthToken(entity);
                        }
                        catch (Exception e) {
                            DpsLog.e(DELIVERY, e, "Failed to refresh edgeAuthToken");
                        }
                    }
                }
            }
        }

        return result;
    }

    private EdgeAuthToken getValidEdgeAuthToken(Entity entity) {
        return getValidEdgeAuthToken(entity, false);
    }

    private EdgeAuthToken getValidEdgeAuthToken(Entity entity, boolean requireContentsScope) {
        EdgeAuthToken edgeAuthToken = entity.getEdgeAuthToken();
        if (edgeAuthToken == null) {
            return null;
        }

        long currentTimeSeconds = System.currentTimeMillis() / 1000;

        if (currentTimeSeconds >= edgeAuthToken.timestamp + edgeAuthToken.duration) {
            // The current time is at or past timestamp plus duration, so the token is expired
            DpsLog.v(ENTITLEMENT, "Edge auth token expired (%d >= %d + %d) for entity: \"%s\"",
                    currentTimeSeconds, edgeAuthToken.timestamp, edgeAuthToken.duration, entity.getName());

            return null;
        }
        else if (edgeAuthToken.timestamp > currentTimeSeconds) {
            // The token was generated at a later system time than the current one
            DpsLog.w(ENTITLEMENT,
                    "Edge auth token is not valid because the current system time (%d) is less than the system time when the token was generated (%d). \"%s\"",
                    currentTimeSeconds, edgeAuthToken.timestamp, entity.getName());

            return null;
        }
        else if (requireContentsScope && !"contents".equals(edgeAuthToken.scope)) {
            DpsLog.v(ENTITLEMENT, "Edge auth token's scope (%s) is not CONTENT. \"%s\"", edgeAuthToken.scope, entity.getName());

            return null;
        }
        else if (!edgeAuthToken.isValid()) {
            DpsLog.v(ENTITLEMENT, "Edge auth token is not valid. We invalidated it somewhere. \"%s\"", entity.getName());

            return null;
        }

        return edgeAuthToken;
    }

    /**
     * Performs a metadata HEAD request for the entity, reads the new EdgeAuthToken, its expiration and scope from the response headers
     * and saves the token onto the Entity.
     */
    private void refreshEdgeAuthToken(Entity entity, Collection parentCollection, boolean requireContentsScope) throws IOException, DistributionException {
        String url = _settingsService.createDeliveryUrl(entity.getSelfHref());
        String mimeType = _versionedMimeTypes.getMimeType(entity);

        boolean shouldRetryOnFailure = false;
        boolean isMetadataRequest = true;
        boolean isHeadRequest = true;
        Map<String, String> additionalHeaders = null;
        boolean isGlideRequest = false;
        TokenResponse tokenResponse = performHttpRequest(url, entity, parentCollection, shouldRetryOnFailure, isMetadataRequest, requireContentsScope,
                mimeType, isHeadRequest, additionalHeaders, isGlideRequest);
        ResponseBody body = tokenResponse.response.body();
        try {
            if (tokenResponse.response.isSuccessful() && _httpUtils.isContentTypeValid(tokenResponse.response, mimeType)) {
                // A successful HEAD must carry these headers. The scope header may be absent.
                String edgeAuthToken = tokenResponse.response.header("x-dps-edgeauth-token");
                String edgeAuthTokenExpirationString = tokenResponse.response.header("x-dps-edgeauth-expires-at");
                String edgeAuthTokenScope = tokenResponse.response.header("x-dps-edgeauth-scope");

                // Without a token or an expiry, the entity keeps whatever token it already had.
                if (edgeAuthToken == null || edgeAuthTokenExpirationString == null) {
                    DpsLog.w(ENTITLEMENT, "Failed to set edgeAuthToken. Token and expiration must not be null. \"%s\"",
                            entity.getName());
                    return;
                }

                // The expiration is in seconds; the token's duration is the expiration minus the response's Date header
                long edgeAuthTokenExpiration = Long.parseLong(edgeAuthTokenExpirationString);

                long dateMilliseconds = _httpUtils.getMillisecondsFromDateHeader(tokenResponse.response);

                // A missing or unparseable Date leaves no basis for the duration, so no token is
                // saved.
                if (dateMilliseconds <= 0) {
                    DpsLog.w(ENTITLEMENT, "Failed to process valid Date (%d) from response. \"%s\"", dateMilliseconds, entity.getName());
                    return;
                }

                // Create the token we'll persist
                EdgeAuthToken token =
                        new EdgeAuthToken(edgeAuthToken, (System.currentTimeMillis() / 1000), edgeAuthTokenExpiration - (dateMilliseconds / 1000), edgeAuthTokenScope);
                // The token is usable in memory at once. Persisting happens in the background.
                entity.setEdgeAuthToken(token);
                entity.backgroundPersist();

                DpsLog.v(ENTITLEMENT, "Set new edgeAuthToken to entity: %s", entity.getName());
            }
            else {
                DpsLog.w(ENTITLEMENT, "Failed to set new edgeAuthToken to entity: %s. Response code: %d", entity.getName(), tokenResponse.response.code());
            }
        }
        finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * Atomically gets or creates the lock object for the given entity.
     */
    private Object getEntityLock(Entity entity) {
        // WeakHashMap is not thread-safe, and the lookup and insert must be one step so two
        // threads never get different locks for one entity. Keys are compared with equals, so
        // equal Entity instances share a lock.
        synchronized (_entityLocks) {
            if (_entityLocks.containsKey(entity)) {
                return _entityLocks.get(entity);
            }
            else {
                Object lock = new Object();
                _entityLocks.put(entity, lock);
                return lock;
            }
        }
    }
}
