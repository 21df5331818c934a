/*
 * Exercises sign-in, entitlements, offers and edge auth tokens through the application graph.
 * shell builds protected shell entities for the sample publication that carry the product id
 * com.applab.sub, and await blocks until an operation finishes and returns its end state. The
 * tests check that a failed sign-in leaves nothing entitled, that sign-in grants and sign-out
 * removes entitlement, and that offers and product ids refresh. They also check that a token is
 * fetched again in a scope that follows the user's entitlement.
 */
package com.taldarix.applab.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.enums.AccessState;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.ContentDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.signal.PropertyChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest
{
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	/**
	 * waitForCompletion comes first, so the state read is a final one such as COMPLETED or FAILED.
	 */
	private static OperationState await(Operation<?> operation) throws InterruptedException
	{
		operation.waitForCompletion();
		return operation.getState();
	}

	/**
	 * E is inferred from the assignment. For example, ("article", "a2") gives the id
	 * "urn:applab-sample:article:a2" and the href "/publication/applab-sample/article/a2".
	 */
	private <E extends com.taldarix.applab.model.Entity> E shell(ContentDescriptor desc, String type, String name)
	{
		desc.entityType = type;
		desc.entityId = "urn:applab-sample:" + type + ":" + name;
		desc.version = "1";
		desc.name = name;
		desc.selfHref = "/publication/applab-sample/" + type + "/" + name;
		desc.isShell = true;
		desc.accessState = AccessState.PROTECTED;
		desc.productIds = Collections.singletonList("com.applab.sub");
		return _graph.get(EntityFactory.class).getOrCreateEntity(desc);
	}

	@Test
	public void signingInAndOutChangesTheModelAndTheEntitlements() throws Exception
	{
		AuthenticationModel model = _graph.get(AuthenticationModel.class);
		OperationFactory operations = _graph.get(OperationFactory.class);
		final List<PropertyChange<AuthenticationModel>> changes = new ArrayList<>();
		// Each emission adds all of its changes; the final count of 2 shows that the failed
		// sign-in added none.
		model.getChangedSignal().add(changes::addAll);
		Collection collection = shell(new CollectionDescriptor(), "collection", "sub");

		// A refused sign-in fails the operation, but the entitlement refresh still completes, only
		// without entitlement.
		assertEquals(OperationState.FAILED, await(operations.startSignIn("reader@example.com", "wrong")));
		assertEquals(OperationState.COMPLETED, await(collection.refreshEntitlements()));
		assertFalse(collection.isEntitled());

		assertEquals(OperationState.COMPLETED, await(operations.startSignIn("reader@example.com", "reader-pass")));
		assertTrue(model.isSignedIn());
		assertEquals(OperationState.COMPLETED, await(collection.refreshEntitlements()));
		assertTrue(collection.isEntitled());

		assertEquals(OperationState.COMPLETED, await(operations.startSignOut()));
		assertFalse(model.isSignedIn());
		// Sign-out removes the entitlement with no further refresh.
		assertFalse(collection.isEntitled());
		assertEquals(2, changes.size());
	}

	@Test
	public void offersAndProductIdsRefresh() throws Exception
	{
		Collection collection = shell(new CollectionDescriptor(), "collection", "sub");
		assertEquals(OperationState.COMPLETED, await(collection.refreshOffers()));
		assertEquals("Subscribers", _graph.get(EntitlementService.class).getExistingOffers(collection).get(0).label);

		Article article = shell(new ArticleDescriptor(), "article", "a2");
		assertEquals(OperationState.COMPLETED, await(article.refreshProductIds()));
		// After the refresh, the shell's product comes first and then the article's own.
		assertEquals(Arrays.asList("com.applab.sub", "com.applab.a2"), article.getProductIds());
	}

	@Test
	public void anExpiredEdgeAuthTokenIsFetchedAgainInTheScopeTheUserMayHave() throws Exception
	{
		EntitlementHelper helper = _graph.get(EntitlementHelper.class);
		Article article = shell(new ArticleDescriptor(), "article", "a2");
		// The timestamp is in seconds, 600 before now.
		article.setEdgeAuthToken(new EdgeAuthToken("expired", System.currentTimeMillis() / 1000 - 600, 60, "contents"));

		// With no collection and no user, a new token comes back in metadata scope only.
		EdgeAuthToken token = helper.fetchContentEdgeAuthToken(article, null);
		assertNotEquals("expired", token.token);
		assertEquals("metadata", token.scope);

		assertEquals(OperationState.COMPLETED, await(_graph.get(OperationFactory.class).startSignIn("reader@example.com", "reader-pass")));
		Collection collection = shell(new CollectionDescriptor(), "collection", "sub");
		assertEquals(OperationState.COMPLETED, await(collection.refreshEntitlements()));
		// Replaces the stored token so that the next call fetches again, now with the sub
		// collection's entitlement.
		article.setEdgeAuthToken(new EdgeAuthToken(token.token, token.timestamp, 0, token.scope));
		assertEquals("contents", helper.fetchContentEdgeAuthToken(article, collection).scope);

		// Signing out ends the entitlement that gave that token.
		assertEquals(OperationState.COMPLETED, await(article.refreshProductIds()));
		assertEquals(OperationState.COMPLETED, await(_graph.get(OperationFactory.class).startSignOut()));
		assertEquals("metadata", helper.fetchContentEdgeAuthToken(article, collection).scope);
	}
}
