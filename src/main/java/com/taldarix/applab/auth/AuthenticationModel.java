package com.taldarix.applab.auth;

import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.PreferencesService;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether a user is signed in, with the auth token the sign-in service gave; kept across starts.
 */
@Singleton
public class AuthenticationModel
{
	static final String AUTH_TOKEN_KEY = "AuthToken";

	private final PreferencesService _preferencesService;
	private final SignalFactory.SignalImpl<PropertyChange<AuthenticationModel>> _signedInChangedSignal;
	private volatile String _authToken;

	@Inject
	public AuthenticationModel(PreferencesService preferencesService, SignalFactory signalFactory)
	{
		_preferencesService = preferencesService;
		_signedInChangedSignal = signalFactory.createSignal();
		_authToken = preferencesService.getString(AUTH_TOKEN_KEY);
	}

	public boolean isSignedIn()
	{
		return _authToken != null;
	}

	public String getAuthToken()
	{
		return _authToken;
	}

	/**
	 * Dispatched with the "signedIn" change when a user signs in or out.
	 */
	public Signal<PropertyChange<AuthenticationModel>> getSignedInChangedSignal()
	{
		return _signedInChangedSignal;
	}

	void setAuthToken(String authToken)
	{
		boolean wasSignedIn = isSignedIn();
		if (!Objects.equals(_authToken, authToken))
		{
			_authToken = authToken;
			_preferencesService.putString(AUTH_TOKEN_KEY, authToken);
		}
		if (wasSignedIn != isSignedIn())
		{
			_signedInChangedSignal.dispatch(new PropertyChange<AuthenticationModel>(this, "signedIn", wasSignedIn, isSignedIn(), null));
		}
	}
}
