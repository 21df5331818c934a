/*
 * Talks to the entitlement service over the app's OkHttp client. createRequest builds every URL
 * from the entitlement endpoint and project id, adding the device id and, when the user is signed
 * in, the auth token; request() runs the call and parses the JSON with Jackson. Answers are kept
 * in memory: the project info in a volatile field, entitlements by product id and offers by
 * element id in concurrent maps. When an entitlement is gained or lost, the edge-auth tokens
 * stored on matching articles and dynamic banners are invalidated, and the changed product ids are
 * dispatched on a signal. All network methods block.
 */
package com.taldarix.applab.entitlement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.NameValuePair;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The entitlement service: the project's settings and access ticket, the signed-in user's
 * entitlements, the offers of content and the visibility of restricted collections. Requests
 * carry the signed-in user's auth token.
 */
@Singleton
public class EntitlementService
{
	public static final String SIGNATURE_HEADER = "x-dps-signature";
	public static final String SIGNING_KEY_ID_HEADER = "x-dps-signing-key-id";
	public static final String TICKET_HEADER = "x-dps-ticket";
	public static final String AUTH_TOKEN_HEADER = "x-dps-auth-token";
	public static final String DEVICE_ID_HEADER = "x-dps-device-id";

	/**
	 * The project's settings for this app and user.
	 */
	public static class ProjectInfo
	{
		public boolean authenticationRequired;
		public boolean meteringEnabled;
		public ProjectAccessTicket accessTicket;
		/** The token of a user who signed in on this device through the web sign-in page, handed out once. */
		public String authToken;
	}

	/**
	 * The content type of the visibility request body, which carries the restricted-collection map
	 * as JSON.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject AuthenticationModel _authenticationModel;
	@Inject AnalyticsTracker _analyticsTracker;

	private final ObjectMapper _mapper = new ObjectMapper();
	/**
	 * Keyed by product id; the latest answer for a product replaces the previous one.
	 */
	private final Map<String, Entitlement> _entitlements = new ConcurrentHashMap<>();
	/**
	 * Keyed by the element id passed to refreshOffers; an empty list means the service offered
	 * nothing.
	 */
	private final Map<String, List<Offer>> _offers = new ConcurrentHashMap<>();
	private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal = new SignalFactory.SignalImpl<>();
	/**
	 * Null until refreshProjectInfo succeeds, and null again after clearEntitlements. Readers copy
	 * it to a local first, so the null check and the read see the same object.
	 */
	private volatile ProjectInfo _projectInfo;

	@Inject
	public EntitlementService()
	{
	}

	public boolean isAuthenticationRequired()
	{
		ProjectInfo projectInfo = _projectInfo;
		return projectInfo != null && projectInfo.authenticationRequired;
	}

	public boolean isMeteringEnabled()
	{
		ProjectInfo projectInfo = _projectInfo;
		return projectInfo != null && projectInfo.meteringEnabled;
	}

	public ProjectAccessTicket getProjectAccessTicket()
	{
		ProjectInfo projectInfo = _projectInfo;
		return projectInfo == null ? null : projectInfo.accessTicket;
	}

	/**
	 * Also signs in the user who signed in on this device through the web sign-in page.
	 */
	public void refreshProjectInfo() throws IOException
	{
		// The empty path requests the project itself. A failed request throws before the field is
		// assigned, so the previous info stays.
		ProjectInfo projectInfo = request(createRequest(""), ProjectInfo.class);
		_projectInfo = projectInfo;
		// The token goes to the authentication model only when the answer carries one; a null
		// token leaves the current sign-in as it is.
		if (projectInfo.authToken != null)
		{
			_authenticationModel.setAuthToken(projectInfo.authToken);
		}
	}

	/**
	 * The app's package name, by which the web sign-in page knows the app.
	 */
	public String getBundleId()
	{
		return MainApplication.getAppContext().getPackageName();
	}

	/**
	 * The URI template of the sign-in service's web sign-in page, with the variables uuid,
	 * bundleVersion, bundleId and redirectUrl; read without a request, on the main thread.
	 */
	public String getWebAuthenticationBaseURL()
	{
		return _settingsService.getCachedAuthEndpoint() + "/web/signin{?uuid,bundleVersion,bundleId,redirectUrl}";
	}

	/**
	 * Dispatched with the product ids whose entitlement the user gained or lost.
	 */
	public Signal<List<String>> getEntitlementsChangedSignal()
	{
		return _entitlementsChangedSignal;
	}

	/**
	 * An entitlement held for one of the products, else any known answer for them, else null.
	 */
	public Entitlement getExistingEntitlement(List<String> productIds)
	{
		Entitlement known = null;
		// Example: for [a, b, c], where a is known but not held, b is unknown and c is held, the
		// loop returns c. When none is held it returns a, the first known answer; when none is
		// known it returns null.
		for (String productId : productIds)
		{
			Entitlement entitlement = _entitlements.get(productId);
			if (entitlement != null && entitlement.isEntitlement())
			{
				return entitlement;
			}
			known = known == null ? entitlement : known;
		}
		return known;
	}

	public void refreshEntitlements(List<String> productIds) throws IOException
	{
		// An empty list returns without a request, so no empty productIds query is ever sent.
		if (productIds.isEmpty())
		{
			return;
		}
		EntitlementResponse response = request(createRequest("/entitlements?" + productIdsQuery(productIds)), EntitlementResponse.class);
		List<String> changedProductIds = new ArrayList<>();
		if (response.entitlements != null)
		{
			for (Entitlement entitlement : response.entitlements)
			{
				Entitlement previous = _entitlements.put(entitlement.getProductId(), entitlement);
				// A missing previous answer counts as not held. A first answer the user holds is
				// therefore a change, and a first answer the user does not hold is not. For
				// example, going from not held to held adds the product id.
				if ((previous != null && previous.isEntitlement()) != entitlement.isEntitlement())
				{
					changedProductIds.add(entitlement.getProductId());
				}
			}
		}
		if (!changedProductIds.isEmpty())
		{
			// Tokens are invalidated before the signal is dispatched, so a listener reacting to it
			// already finds the stored tokens marked invalid.
			invalidateEdgeAuthTokens(changedProductIds);
			_entitlementsChangedSignal.dispatch(changedProductIds);
		}
	}

	/**
	 * Drops what the entitlement service said for the user who was signed in.
	 */
	public void clearEntitlements()
	{
		// Collected before clearing, because the held answers are the ones to report as lost.
		// Answers the user did not hold change nothing and are not reported.
		List<String> heldProductIds = new ArrayList<>();
		for (Entitlement entitlement : _entitlements.values())
		{
			if (entitlement.isEntitlement())
			{
				heldProductIds.add(entitlement.getProductId());
			}
		}
		_entitlements.clear();
		// Project info is dropped as well, so isAuthenticationRequired, isMeteringEnabled and
		// getProjectAccessTicket answer false or null until refreshProjectInfo runs again.
		_projectInfo = null;
		if (!heldProductIds.isEmpty())
		{
			invalidateEdgeAuthTokens(heldProductIds);
			_entitlementsChangedSignal.dispatch(heldProductIds);
		}
	}

	/**
	 * The tokens given for the content of these products were given for what the user held before
	 * the change: the next request for that content asks for a new one.
	 */
	private void invalidateEdgeAuthTokens(List<String> productIds)
	{
		try
		{
			// Reads every stored article and dynamic banner and checks each one, so the cost grows
			// with all stored content rather than with the number of changed products.
			List<DynamicContent<?>> contents = new ArrayList<DynamicContent<?>>(Article.getDao().queryForAll());
			contents.addAll(DynamicBanner.getDao().queryForAll());
			for (DynamicContent<?> content : contents)
			{
				EdgeAuthToken token = content.getEdgeAuthToken();
				// Content with no token is skipped. Any product id in common marks the token
				// invalid, and the token is set back and persisted so that the flag is kept in
				// storage.
				if (token != null && !Collections.disjoint(productIds, content.getProductIds()))
				{
					token.invalidate();
					content.setEdgeAuthToken(token);
					content.persist();
				}
			}
		}
		catch (SQLException e)
		{
			// A database failure is only logged. The caller has already stored the new answers and
			// still dispatches the signal.
			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Unable to invalidate the tokens of %s", productIds);
		}
	}

	/**
	 * Drops the answers that the user holds no entitlement, so that the products are asked for
	 * again, for the user who has just signed in.
	 */
	public void clearNonEntitlements()
	{
		// Removing entries during iteration is allowed on a ConcurrentHashMap. The two-argument
		// remove drops an entry only if it still holds the same answer, so an answer put by a
		// concurrent refresh is kept.
		for (Map.Entry<String, Entitlement> entry : _entitlements.entrySet())
		{
			if (!entry.getValue().isEntitlement())
			{
				_entitlements.remove(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * The subscription state of the user, as the text of a JSON object, or null when the user has
	 * none.
	 *
	 * @throws EntitlementException when the service refuses to tell it for this user
	 */
	public String getSubscriptionInfo() throws IOException, EntitlementException
	{
		// Handled apart from request() because 401 and 403 must become an EntitlementException
		// rather than an IOException.
		Request request = createRequest("/subscriptions").build();
		try (Response response = _httpUtils.getHttpClient().newCall(request).execute())
		{
			if (response.code() == 401 || response.code() == 403)
			{
				throw new EntitlementException(ViewerExceptionCode.ENTITLEMENT_ERROR, "Subscription info refused: " + response.code());
			}
			if (!response.isSuccessful())
			{
				throw new IOException("Entitlement request failed: " + response.code() + " " + request.url());
			}
			// The body is parsed as SubscriptionsResponse and only its subscriptionState is
			// returned. Try-with-resources closes the response on every path.
			return _mapper.readValue(response.body().byteStream(), SubscriptionsResponse.class).subscriptionState;
		}
	}

	public void refreshOffers(ContentElement<?> element) throws IOException, OperationException, InterruptedException
	{
		// A shell, such as a collection not opened yet, has no product ids until it is refreshed.
		if (element.isShell())
		{
			// Blocks on the refresh so that getProductIds() below reads the refreshed ids.
			element.refresh().waitForCompletion();
		}
		EntitlementResponse response = request(createRequest("/offers?" + productIdsQuery(element.getProductIds())), EntitlementResponse.class);
		// Stored under the element's id even when the element is not a Collection. An absent list
		// is stored as empty, which getExistingOffers reports as null.
		_offers.put(element.getId(), response.offers == null ? Collections.<Offer>emptyList() : response.offers);
	}

	/**
	 * The offers last fetched for the collection, or null.
	 */
	public List<Offer> getExistingOffers(Collection collection)
	{
		List<Offer> offers = _offers.get(collection.getId());
		// Both "never fetched" and "fetched but empty" give null, so callers cannot tell the two
		// apart.
		return offers == null || offers.isEmpty() ? null : offers;
	}

	/**
	 * Which of the restricted collections (entity id to product ids) the user may see.
	 */
	public ContentVisibilityResponse getContentVisibility(Map<String, List<String>> restrictedCollectionMap) throws IOException
	{
		Request.Builder builder = createRequest("/contentVisibility");
		// The map is serialized with the same Jackson mapper and posted, for example
		// {"c1":["p1","p2"]}.
		builder.post(RequestBody.create(JSON, _mapper.writeValueAsBytes(restrictedCollectionMap)));
		return request(builder, ContentVisibilityResponse.class);
	}

	private String productIdsQuery(List<String> productIds)
	{
		// Example: [p1, p2] is joined to "p1,p2" and passed to HttpUtils as a single productIds
		// parameter.
		return _httpUtils.encodeUrlParameters(Collections.singletonList(new NameValuePair("productIds", Joiner.on(',').join(productIds))));
	}

	private Request.Builder createRequest(String path) throws IOException
	{
		// Every path hangs off the entitlement endpoint and the project id, so "/offers?..."
		// becomes the endpoint, then "/projects/", the id and "/offers?...".
		Request.Builder builder = _httpUtils.createRequestBuilder()
				.url(_settingsService.getEntitlementEndpoint() + "/projects/" + _settingsService.getProjectId() + path);
		// The device id is always sent. The auth token is sent only when the user is signed in, so
		// anonymous requests go out without it.
		builder.header(DEVICE_ID_HEADER, _analyticsTracker.getDeviceId());
		String authToken = _authenticationModel.getAuthToken();
		if (authToken != null)
		{
			builder.header(AUTH_TOKEN_HEADER, authToken);
		}
		return builder;
	}

	private <R> R request(Request.Builder builder, Class<R> type) throws IOException
	{
		// Any non-2xx status becomes an IOException naming the code and URL. Try-with-resources
		// closes the response whether parsing succeeds or not.
		try (Response response = _httpUtils.getHttpClient().newCall(builder.build()).execute())
		{
			if (!response.isSuccessful())
			{
				throw new IOException("Entitlement request failed: " + response.code() + " " + response.request().url());
			}
			return _mapper.readValue(response.body().byteStream(), type);
		}
	}
}
