/*
 * Robolectric tests of purging downloaded content. loadBannerElement refreshes the current
 * publication and its top collection, loads the next page of elements and picks the third element,
 * a dynamic banner; each test then downloads that banner through an OperationFactory operation.
 * The first test shows that a registered purge blocker keeps the banner and its shared resource
 * installed. Once the block is lifted, the banner goes first and its shared resource only on a
 * later purge. The second test makes the file system report no free space, so a later manifest
 * download has to purge the unheld banner to complete.
 */
package com.taldarix.applab.operation.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class PurgeTest
{
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	/**
	 * The element of the top collection's banner, with all its pages loaded.
	 */
	private CollectionElement loadBannerElement() throws Exception
	{
		// Each step blocks on waitForCompletion, so the steps run strictly in order: publication,
		// then collection, then the collection's next page.
		MainApplication.getPublication().getCurrent().refresh().waitForCompletion();
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		desc.entityId = "urn:applab-sample:collection:top";
		desc.version = "1";
		desc.selfHref = "/publication/applab-sample/collection/top";
		// The shell descriptor gives only identity and a self href; the refresh below fills in the
		// rest from the server.
		desc.isShell = true;
		Collection top = _graph.get(EntityFactory.class).getOrCreateEntity(desc);
		top.refresh().waitForCompletion();
		ISignalingPagedChunk chunk = top.getLeadingChunk();
		// The leading chunk starts with two elements, so index 2, the banner, exists only after
		// the NEXT page has loaded.
		top.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
		return chunk.getElementsClone().get(2);
	}

	@Test
	public void purgesDeleteWhatNothingBlocksAndKeepWhatIsBlocked() throws Exception
	{
		CollectionElement element = loadBannerElement();
		DynamicBanner banner = element.getContentElement();
		Operation<OperationProgress> download = _graph.get(OperationFactory.class).createDynamicContentUpdateAndDownloadOperationList(element.getCollection(),
				element, banner, true);
		download.start();
		download.waitForCompletion();
		// Takes the first entry of the banner manifest's shared-resource map; that is the one
		// resource the test follows through the purges.
		SharedResource styles = banner.getManifestJson().sharedResourcesMap.values().iterator().next().getSharedResource().getCurrent();
		PurgeManager purgeManager = _graph.get(PurgeManager.class);

		// Shown, the banner keeps its files, and it keeps those of its shared resource.
		purgeManager.registerPurgeBlocker(banner, this, false);
		// Long.MAX_VALUE asks purge to free as much as it can, yet it returns 0 because the banner
		// is blocked.
		assertEquals(0, purgeManager.purge(Long.MAX_VALUE));
		assertTrue(banner.isInstalled() && styles.isInstalled());

		// Unregistering with the same holder lifts the block, so the next purge removes the
		// banner's files and its root folder.
		purgeManager.unregisterPurgeBlocker(banner, this, false, true);
		assertTrue(purgeManager.purge(Long.MAX_VALUE) > 0);
		assertFalse(banner.isInstalled() || banner.getRoot().exists());
		// The banner held the shared resource until it was purged.
		assertTrue(styles.isInstalled());
		// A second purge is needed because the shared resource is removed only after the banner
		// that held it is gone.
		assertTrue(purgeManager.purge(Long.MAX_VALUE) > 0);
		assertFalse(styles.isInstalled() || styles.getRoot().exists());
	}

	@Test
	public void aDownloadThatFindsTooLittleRoomPurgesWhatNothingHolds() throws Exception
	{
		CollectionElement element = loadBannerElement();
		DynamicBanner banner = element.getContentElement();
		OperationFactory factory = _graph.get(OperationFactory.class);
		Operation<OperationProgress> download = factory.createDynamicContentUpdateAndDownloadOperationList(element.getCollection(), element, banner, true);
		download.start();
		download.waitForCompletion();
		assertTrue(banner.isInstalled());

		// ShadowStatFs reports 1 << 20 (1,048,576) blocks for the root path, with no free or
		// available blocks, so the next download finds no room.
		ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
		// Index 1 of the leading chunk is the article, which is refreshed before its manifest is
		// downloaded.
		Article article = element.getCollection().getLeadingChunk().getElementsClone().get(1).getContentElement();
		article.refresh().waitForCompletion();
		Operation<OperationProgress> manifest = factory.createManifestXmlDownloadOperation(article, element.getCollection());
		manifest.start();
		manifest.waitForCompletion();
		// The download still completes, and the banner, which nothing held, was purged to make
		// room for it.
		assertEquals(OperationState.COMPLETED, manifest.getState());
		assertFalse(banner.isInstalled());
	}
}
