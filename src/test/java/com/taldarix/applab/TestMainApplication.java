package com.taldarix.applab;

import java.io.IOException;

import standin.StandInServer;

/**
 * The application under Robolectric, which takes a {@code Test}-prefixed Application of the
 * manifest's package: the stand-in services run before the app starts.
 */
public class TestMainApplication extends MainApplication
{
	@Override
	public void onCreate()
	{
		try
		{
			StandInServer.start();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
