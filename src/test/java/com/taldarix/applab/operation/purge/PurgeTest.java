package com.taldarix.applab.operation.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.download.DynamicBannerDownloadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class PurgeTest
{
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	@Test
	public void purgesDeleteWhatNothingBlocksAndKeepWhatIsBlocked() throws Exception
	{
		CollectionElement element = DynamicBannerDownloadTest.loadBannerElement(_graph);
		DynamicBanner banner = element.getContentElement();
		Operation<OperationProgress> download = _graph.get(OperationFactory.class).createDynamicContentUpdateAndDownloadOperationList(element.getCollection(),
				element, banner, true);
		download.start();
		download.waitForCompletion();
		SharedResource styles = banner.getManifestJson().sharedResourcesMap.values().iterator().next().getSharedResource().getCurrent();
		PurgeManager purgeManager = _graph.get(PurgeManager.class);

		// Shown, the banner keeps its files, and it keeps those of its shared resource.
		purgeManager.registerPurgeBlocker(banner, this, false);
		assertEquals(0, purgeManager.purge(Long.MAX_VALUE));
		assertTrue(banner.isInstalled() && styles.isInstalled());

		purgeManager.unregisterPurgeBlocker(banner, this, false, true);
		assertTrue(purgeManager.purge(Long.MAX_VALUE) > 0);
		assertFalse(banner.isInstalled() || banner.getRoot().exists());
		// The banner held the shared resource until it was purged.
		assertTrue(styles.isInstalled());
		assertTrue(purgeManager.purge(Long.MAX_VALUE) > 0);
		assertFalse(styles.isInstalled() || styles.getRoot().exists());
	}
}
