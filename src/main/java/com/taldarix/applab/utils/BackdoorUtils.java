/*
 * An empty injectable singleton that holds no state and adds no behaviour.
 */
package com.taldarix.applab.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Developer options of the app. SettingsService takes it at construction.
 */
@Singleton
public class BackdoorUtils
{
	@Inject
	public BackdoorUtils()
	{
	}
}
