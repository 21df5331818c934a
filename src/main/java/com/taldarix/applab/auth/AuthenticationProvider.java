/*
 * Posts credentials to the sign-in endpoint, stores the returned token in AuthenticationModel, and
 * then has the entitlement service refresh for the new user. On both sign-in and logout,
 * entitlements are cleared before the token changes, so the signed-in change is never dispatched
 * while the previous user's entitlements are still held.
 */
package com.taldarix.applab.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.utils.HttpUtils;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs users in and out with the sign-in service, and has the entitlement service answer for
 * the user that results.
 */
@Singleton
public class AuthenticationProvider
{
	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject AuthenticationModel _authenticationModel;
	@Inject EntitlementService _entitlementService;

	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public AuthenticationProvider()
	{
	}

	/**
	 * Signs the user in with the credentials and the extra form parameters, if any.
	 */
	public void authenticate(String username, String password, Map<String, String> parameters) throws IOException, DistributionException
	{
		FormBody.Builder form = new FormBody.Builder().add("username", username).add("password", password);
		if (parameters != null)
		{
			for (Map.Entry<String, String> parameter : parameters.entrySet())
			{
				// Extra parameters come after username and password, and FormBody.Builder keeps
				// duplicates, so a parameter named username sends a second field.
				form.add(parameter.getKey(), parameter.getValue());
			}
		}
		String url = _settingsService.getAuthEndpoint() + "/signin";
		Request request = _httpUtils.createRequestBuilder().url(url).post(form.build()).build();
		try (Response response = _httpUtils.getHttpClient().newCall(request).execute())
		{
			if (!response.isSuccessful())
			{
				// Any non-success status stops sign-in before the token or the entitlements
				// change, and the exception carries the status code.
				throw new DistributionException(ViewerExceptionCode.ENTITLEMENT_ERROR, "Sign in refused", null, url, response.code());
			}
			JsonNode answer = _mapper.readTree(response.body().byteStream());
			_entitlementService.clearEntitlements();
			_authenticationModel.setAuthToken(answer.path("authToken").asText());
		}
		// Runs after try-with-resources has closed the response, and only once the token has been
		// stored.
		_entitlementService.refreshProjectInfo();
	}

	public void logout()
	{
		_entitlementService.clearEntitlements();
		_authenticationModel.setAuthToken(null);
	}
}
