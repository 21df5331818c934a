/*
 * Reads and writes string values in one private preference file opened through
 * SharedPreferencesFactory, so tests can replace the file.
 */
package com.taldarix.applab.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's own preferences, kept in one preference file.
 */
@Singleton
public class PreferencesService
{
	static final String PREFERENCES_NAME = "AppPreferences";

	private final SharedPreferences _preferences;

	@Inject
	public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory)
	{
		_preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key)
	{
		// A missing key gives null.
		return _preferences.getString(key, null);
	}

	/**
	 * Stores the value; null removes the key.
	 */
	public void putString(String key, String value)
	{
		// apply() writes to disk in the background; the in-memory value is seen by the next
		// getString at once.
		_preferences.edit().putString(key, value).apply();
	}
}
