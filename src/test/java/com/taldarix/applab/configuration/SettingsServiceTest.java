/*
 * Reads SettingsService from the application graph and checks values from the bundled settings
 * file. It also checks the device segment under a tablet qualifier and how delivery URLs are
 * joined to the edge endpoint.
 */
package com.taldarix.applab.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.enums.Marketplace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest
{
	private final SettingsService _settings = MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);

	@Test
	public void settingsComeFromTheBundledFile()
	{
		assertEquals("applab-sample", _settings.getProjectId());
		assertEquals(StandInServer.BASE + "/config", _settings.getConfigurationServiceUrl());
		assertEquals("/publication/applab-sample?deviceSegment=phone_android", _settings.getPublicationHref());
		assertEquals(Marketplace.GOOGLE, _settings.getMarketplace());
		assertFalse(_settings.isPreview());
		assertFalse(_settings.isPushEnabled());
		assertTrue(_settings.isProduction());
		// The typed getters give null for a key that is missing or holds another type: ProjectId
		// is a string, so getBoolean and getInteger both return null.
		assertEquals(Boolean.FALSE, _settings.getBoolean("PushEnabled"));
		assertNull(_settings.getBoolean("ProjectId"));
		assertNull(_settings.getInteger("ProjectId"));
		assertNull(_settings.getString("Missing"));
	}

	@Test
	@Config(qualifiers = "sw720dp")
	public void aTabletHasItsOwnSegment()
	{
		assertEquals("tablet_android", _settings.getSegmentName());
	}

	@Test
	public void deliveryUrlsJoinTheEdgeEndpoint() throws Exception
	{
		String edge = StandInServer.BASE + "/edge";
		assertEquals(edge, _settings.getDeliveryEndpoint());
		// A path that starts with a slash is prefixed with the edge endpoint.
		assertEquals(edge + "/publication/p", _settings.createDeliveryUrl("/publication/p"));
		// With a base href, a relative name replaces the last segment: "/a/b/index.html" plus
		// "c.html" gives "/a/b/c.html", with no edge prefix.
		assertEquals("/a/b/c.html", _settings.createDeliveryUrl("/a/b/index.html", "c.html"));
		// An absolute path ignores the base and joins the edge endpoint; a full URL passes through
		// unchanged.
		assertEquals(edge + "/x", _settings.createDeliveryUrl("/a/b/index.html", "/x"));
		assertEquals("http://other/x", _settings.createDeliveryUrl("/a/b/index.html", "http://other/x"));
		assertEquals(StandInServer.BASE + "/entitlement", _settings.getEntitlementEndpoint());
		assertEquals(edge + "/y", _settings.createDeliveryUrlOnUiThread("/y"));
	}
}
