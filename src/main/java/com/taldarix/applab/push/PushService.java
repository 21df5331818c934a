/*
 * Reads the stored push token from preferences. Nothing here writes it, so the value only comes
 * from whatever code stored it under the key.
 */
package com.taldarix.applab.push;

import com.taldarix.applab.utils.PreferencesService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's push notification registration. The registration with the push service keeps the
 * token it gives under {@link #GCM_TOKEN_KEY}; no push service is reachable here, so none is made.
 */
@Singleton
public class PushService
{
	/**
	 * The key is public, so any code that stores the token can use the same preference key.
	 */
	public static final String GCM_TOKEN_KEY = "GcmToken";

	private final PreferencesService _preferencesService;

	@Inject
	public PushService(PreferencesService preferencesService)
	{
		_preferencesService = preferencesService;
	}

	/**
	 * The token of the app's push registration, or null until a registration has given one.
	 */
	public String getGcmToken()
	{
		// Returns whatever the preferences hold under the key, exactly as PreferencesService gives
		// it.
		return _preferencesService.getString(GCM_TOKEN_KEY);
	}
}
