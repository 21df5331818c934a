package com.taldarix.applab.operation.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationManager;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.OperationTaskType;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.SharedResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class DynamicBannerDownloadTest
{
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	/**
	 * The element of the top collection's banner, with all its pages loaded.
	 */
	public static CollectionElement loadBannerElement(ObjectGraph graph) throws Exception
	{
		MainApplication.getPublication().getCurrent().refresh().waitForCompletion();
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		desc.entityId = "urn:applab-sample:collection:top";
		desc.version = "1";
		desc.selfHref = "/publication/applab-sample/collection/top";
		desc.isShell = true;
		Collection top = graph.get(EntityFactory.class).getOrCreateEntity(desc);
		top.refresh().waitForCompletion();
		ISignalingPagedChunk chunk = top.getLeadingChunk();
		while (!chunk.isComplete())
		{
			top.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
		}
		List<CollectionElement> elements = chunk.getElementsClone();
		return elements.get(elements.size() - 1);
	}

	@Test
	public void aBannerShownIsDownloadedWithItsManifestAndSharedResources() throws Exception
	{
		CollectionElement element = loadBannerElement(_graph);
		DynamicBanner banner = element.getContentElement();
		final BlockingQueue<Operation> removed = new ArrayBlockingQueue<>(1);
		DynamicBannerDownloadOperationCreator creator = new DynamicBannerDownloadOperationCreator(element.getCollection(), element, banner,
				removed::add, _graph.get(OperationFactory.class));

		_graph.get(OperationManager.class).requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, creator, creator, false);
		assertEquals(OperationState.COMPLETED, removed.poll(10, TimeUnit.SECONDS).getState());

		assertTrue(banner.isInstalled());
		assertTrue(new File(banner.getRoot(), "index.html").exists());
		assertEquals(1, banner.getManifestJson().sharedResourcesMap.size());
		List<SharedResource> sharedResources = _graph.get(SharedResourceUtils.class).getInstalledSharedResources(banner.getManifestJson(), this, false,
				_graph.get(PurgeManager.class));
		assertEquals("/publication/applab-sample/sharedResource/styles/1/", sharedResources.get(0).getEntityId());
		assertTrue(new File(sharedResources.get(0).getRoot(), "styles.css").exists());
	}
}
