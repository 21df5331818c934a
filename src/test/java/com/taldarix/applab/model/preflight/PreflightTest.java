/*
 * Robolectric tests of preflight data. A PreflightPublication must survive Java serialization with
 * its title, its logo and its delivery-service publication. refreshLogo must fill in the logo URL
 * and token from the local test server asynchronously. Master accounts must persist through their
 * DAO and sort by title.
 */
package com.taldarix.applab.model.preflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PreflightTest
{
	private static PreflightPublication publication(String id, String title)
	{
		// The id is passed as both the first and the third argument, with a null fourth argument
		// and a mutable one-item list holding "read".
		return new PreflightPublication(id, title, id, null, new ArrayList<>(Collections.singletonList("read")));
	}

	@Test
	public void aPreflightPublicationSurvivesSerialization() throws Exception
	{
		PreflightPublication publication = publication("p1", "Zeta");
		publication.setLogo("http://logo/p1.png", "token");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(publication);
		}
		// Reading back from the written bytes gives a separate copy of the publication.
		PreflightPublication copy = (PreflightPublication) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("Zeta", copy.getTitle());
		assertEquals("http://logo/p1.png", copy.getLogoUrl());
		assertEquals("token", copy.getLogoEdgeAuthToken());
		// The copy still resolves its publication reference; for id p1 its self href is
		// /publication/p1?deviceSegment=phone_android.
		assertEquals("/publication/p1?deviceSegment=phone_android", copy.getEdsPublication().getCurrent().getSelfHref());
	}

	@Test
	public void theLogoOfAPublicationTheDeliveryServiceHasIsRefreshedWithItsToken() throws Exception
	{
		PreflightPublication publication = publication("applab-sample", "AppLab Sample");
		// refreshLogo returns before the logo is known, so the loop polls up to 200 times at 20
		// ms, about 4 seconds, until the URL is set.
		publication.refreshLogo();
		for (int i = 0; i < 200 && publication.getLogoUrl() == null; i++)
		{
			Thread.sleep(20);
		}
		// The expected URL is the local test server's /edge/thumbnails/logo.png address.
		assertEquals(StandInServer.uri("/edge/thumbnails/logo.png").toString(), publication.getLogoUrl());
		assertNotNull(publication.getLogoEdgeAuthToken());
	}

	@Test
	public void masterAccountsPersistAndOrderByTitle() throws Exception
	{
		new MasterAccount("1", "beta", new ArrayList<>(Collections.singletonList("admin")), new ArrayList<>(Arrays.asList(publication("p1", "Zeta")))).persist();
		MasterAccount alpha = new MasterAccount("2", "Alpha", new ArrayList<String>(), new ArrayList<PreflightPublication>());
		alpha.persist();
		// Clearing the cache makes queryForAll build new objects, which assertNotSame checks.
		MasterAccount.getDao().getObjectCache().clearAll();

		List<MasterAccount> accounts = MasterAccount.getDao().queryForAll();
		// This uses MasterAccount's natural order: Alpha sorts ahead of beta, and account 1 comes
		// back with its persisted publication list.
		Collections.sort(accounts);
		assertEquals("Alpha", accounts.get(0).getTitle());
		assertNotSame(alpha, accounts.get(0));
		assertEquals("Zeta", accounts.get(1).getPublications().get(0).getTitle());
	}
}
