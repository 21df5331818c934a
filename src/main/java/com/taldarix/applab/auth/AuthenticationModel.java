/*
 * Keeps the current auth token in memory and in preferences, and tells listeners when the
 * signed-in state flips. The constructor restores the stored token, so a user stays signed in
 * across starts. setAuthToken is the only writer: it persists changes and dispatches the change
 * signal.
 */
package com.taldarix.applab.auth;

import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.PreferencesService;

import java.util.Collections;
import java.util.List;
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
	private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;
	/**
	 * Volatile so that a token set on one thread is seen by readers on other threads; null means
	 * signed out.
	 */
	private volatile String _authToken;

	@Inject
	public AuthenticationModel(PreferencesService preferencesService, SignalFactory signalFactory)
	{
		_preferencesService = preferencesService;
		_changedSignal = signalFactory.createSignal();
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
	 * Dispatched with the "isSignedIn" change when a user signs in or out.
	 */
	public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal()
	{
		return _changedSignal;
	}

	/**
	 * The token the sign-in service gave the user (natively or through the web sign-in), or null
	 * when the user signs out.
	 */
	public void setAuthToken(String authToken)
	{
		boolean wasSignedIn = isSignedIn();
		// Preferences are written only when the token actually changes; for example, setting the
		// same token twice writes it once.
		if (!Objects.equals(_authToken, authToken))
		{
			_authToken = authToken;
			_preferencesService.putString(AUTH_TOKEN_KEY, authToken);
		}
		// Only a change of signed-in state is dispatched, so replacing one token with another
		// while signed in sends nothing. The dispatch comes after the update, so listeners read
		// the new state.
		if (wasSignedIn != isSignedIn())
		{
			_changedSignal.dispatch(Collections.singletonList(new PropertyChange<AuthenticationModel>(this, "isSignedIn", wasSignedIn, isSignedIn(), null)));
		}
	}
}
