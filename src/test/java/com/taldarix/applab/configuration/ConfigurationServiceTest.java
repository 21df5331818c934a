/*
 * Builds a ConfigurationService by setting its parser, preferences factory and HTTP helper
 * directly, then reads endpoints from StandInServer's /config. The test checks the returned map
 * and the copy stored in "ConfigurationPrefs". A second service given an unreachable URL must
 * answer from that stored copy, and a refused request must throw IOException.
 */
package com.taldarix.applab.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.SharedPreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationServiceTest
{
	/**
	 * Port 1 on localhost, which the test expects to fail to connect.
	 */
	private static final String UNREACHABLE = "http://localhost:1/config";

	/**
	 * Fields are set by hand rather than injected; any field that getEndpoints uses must be set
	 * here.
	 */
	private ConfigurationService createService()
	{
		ConfigurationService service = new ConfigurationService();
		service._configParser = new ConfigurationParser();
		service._sharedPreferencesFactory = new SharedPreferencesFactory(MainApplication.getAppContext());
		service._httpUtils = new HttpUtils();
		return service;
	}

	@Test
	public void endpointsAreFetchedAndStored() throws Exception
	{
		Map<String, String> endpoints = createService().getEndpoints(StandInServer.BASE + "/config");
		assertEquals(StandInServer.BASE + "/edge", endpoints.get("edge"));
		assertEquals(StandInServer.BASE + "/amas", endpoints.get("amas"));
		assertEquals(StandInServer.BASE + "/logging", MainApplication.getAppContext()
				.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).getString("logging", null));

		// A new service that can't reach the configuration service answers the stored copy.
		assertEquals(StandInServer.BASE + "/edge", createService().getEndpoints(UNREACHABLE).get("edge"));
	}

	@Test
	public void aRefusedRequestFailsWithTheBody()
	{
		try
		{
			// refreshEndpoints must throw rather than fall back to stored values; fail() catches
			// the case where nothing is thrown.
			createService().refreshEndpoints(StandInServer.BASE + "/missing");
			fail();
		}
		catch (IOException expected)
		{
		}
	}
}
