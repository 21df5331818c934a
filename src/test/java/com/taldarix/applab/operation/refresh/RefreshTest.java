/*
 * Robolectric tests of entity refresh against the local test delivery service; each one awaits an
 * operation to completion before asserting. The shell helper makes shell entities from minimal
 * descriptors. Refresh must turn the publication, a collection, an article and a search into full
 * entities, and must load a collection's next page. It must fail with specific error codes for a
 * wrong media type and for a search with no results, and the latter is also tracked through
 * Analytics.
 */
package com.taldarix.applab.operation.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.entitlement.EdgeAuthToken;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.ChunkElementsAddedData;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.exceptions.ModelObjectException;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest
{
	/**
	 * Path prefix for self hrefs under the sample publication on the test server.
	 */
	private static final String PUBLICATION = "/publication/applab-sample";

	private final EntityFactory _factory = MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class);

	/**
	 * Blocks until the operation finishes and returns it, so its state and throwable can be
	 * asserted inline.
	 */
	private static <O extends Operation<?>> O await(O operation) throws InterruptedException
	{
		operation.waitForCompletion();
		return operation;
	}

	/**
	 * Fills the descriptor in as a shell. The entityId is urn:applab-sample:<type>:<name> (for
	 * example urn:applab-sample:collection:top), the version is 1 and the self href is the given
	 * one. The factory then returns the entity for that id.
	 */
	private <E extends Entity> E shell(EntityDescriptor desc, String type, String name, String href)
	{
		desc.entityType = type;
		desc.entityId = "urn:applab-sample:" + type + ":" + name;
		desc.version = "1";
		desc.selfHref = href;
		desc.isShell = true;
		return _factory.getOrCreateEntity(desc);
	}

	@Test
	public void thePublicationBecomesTheCurrentVersionBehindItsReference() throws Exception
	{
		UnversionedReference<Publication> reference = MainApplication.getPublication();
		Publication shell = reference.getCurrent();
		// Before the refresh, the current version behind the reference is still a shell.
		assertTrue(shell.isShell());
		// A token the delivery service never gave is refused once; the retry signs the request.
		shell.setEdgeAuthToken(new EdgeAuthToken("forged", System.currentTimeMillis() / 1000, 600, null));

		assertEquals(OperationState.COMPLETED, await(shell.refresh()).getState());
		Publication publication = MainApplication.getPublication().getCurrent();
		// After the refresh, getCurrent gives a different, full entity with id
		// urn:applab-sample;version=1, and the original reference's getLatest returns that same
		// entity.
		assertEquals("urn:applab-sample;version=1", publication.getId());
		assertSame(publication, reference.getLatest());
		assertEquals("AppLab Sample", publication.getTitle());
		// The forged token was replaced by one taken from the retry.
		assertNotEquals("forged", publication.getEdgeAuthToken().token);

		// With the cache cleared, the title is read from the stored publication, which shows the
		// refresh was persisted.
		Publication.getDao().getObjectCache().clearAll();
		assertEquals("AppLab Sample", MainApplication.getPublication().getCurrent().getTitle());
	}

	@Test
	public void aCollectionRefreshesWithItsElementsAndLayoutAndLoadsMore() throws Exception
	{
		Collection collection = shell(new CollectionDescriptor(), "collection", "top", PUBLICATION + "/collection/top");
		assertEquals(OperationState.COMPLETED, await(collection.refresh()).getState());
		assertFalse(collection.isShell());
		// The layout has two card templates, and the second one has index 1.
		assertEquals(2, collection.getLayout().getCardTemplates().size());
		assertEquals(1, collection.getLayout().getCardTemplates().get(1).getCardTemplate().getIndex());
		ISignalingPagedChunk chunk = collection.getLeadingChunk();
		// After the refresh, the leading chunk holds 2 of its 4 elements.
		assertEquals(2, chunk.currentSize());
		assertEquals(4, chunk.totalSize());

		final List<ChunkElementsAddedData> added = new ArrayList<>();
		// The listener records each batch of added elements.
		chunk.getElementsAddedSignal().add(added::add);
		assertEquals(OperationState.COMPLETED, await(collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT)).getState());
		// One NEXT load brings in the other two elements and completes the chunk; the first of
		// them is a dynamic banner.
		assertTrue(chunk.isComplete());
		assertTrue(added.get(0).elements.get(0).getContentElement() instanceof DynamicBanner);

		List<CollectionElement> elements = chunk.getElementsClone();
		// Element 1 is the welcome article, which stays a shell until its own refresh.
		Article article = elements.get(1).getContentElement();
		assertEquals(OperationState.COMPLETED, await(article.refresh()).getState());
		assertEquals("Welcome article", article.getTitle());
		assertFalse(article.isShell());
	}

	@Test
	public void aWrongMediaTypeFailsWithBadResponse() throws Exception
	{
		// The self href points at the collection resource, not an article, so the article's
		// refresh receives the wrong media type.
		Article article = shell(new ArticleDescriptor(), "article", "wrong", PUBLICATION + "/collection/top");
		Operation<?> refresh = await(article.refresh());
		assertEquals(OperationState.FAILED, refresh.getState());
		assertEquals(ViewerExceptionCode.BAD_RESPONSE, ((DistributionException) refresh.getThrowable()).getErrorCode());
		// A failed refresh leaves the entity a shell.
		assertTrue(article.isShell());
	}

	@Test
	public void aSearchRefreshesWithItsResultsAndAnEmptySearchFailsAndIsTracked() throws Exception
	{
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.isSearch = true;
		desc.searchKeyword = "article";
		// isSearch and searchKeyword are set before the factory call, so the shell is made as a
		// search for the word article.
		Collection search = shell(desc, "collection", "search", PUBLICATION + "/search?q=article");
		assertEquals(OperationState.COMPLETED, await(search.refresh()).getState());
		assertTrue(search.isSearch());
		assertEquals("article", search.getSearchKeyword());
		// The search finds 2 results, with the welcome article first.
		assertEquals(2, search.getLeadingChunk().totalSize());
		assertEquals("Welcome article", search.getLeadingChunk().getElementsClone().get(0).getContentElement().getTitle());

		// Clears earlier hits so that index 0 below is the tracking call made by the failing
		// search.
		Analytics.clear();
		desc = new CollectionDescriptor();
		desc.isSearch = true;
		// This descriptor sets no keyword, and the query in its href finds nothing.
		Collection empty = shell(desc, "collection", "nothing", PUBLICATION + "/search?q=nothing");
		Operation<?> refresh = await(empty.refresh());
		assertEquals(OperationState.FAILED, refresh.getState());
		// An empty result fails the refresh with SEARCH_COLLECTION_NO_RESULTS, yet a
		// SearchResultsView hit with a result count of 0 is still recorded.
		assertEquals(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, ((ModelObjectException) refresh.getThrowable()).getErrorCode());
		Analytics.Hit emptyResults = Analytics.getHits().get(0);
		assertEquals("SearchResultsView", emptyResults.name);
		assertEquals(0, emptyResults.contextData.get("searchResultCount"));
	}
}
