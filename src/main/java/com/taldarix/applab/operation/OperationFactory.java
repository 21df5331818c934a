package com.taldarix.applab.operation;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.collectionview.controller.LoadAtTarget;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.collection.CollectionLoadElementsOperation;
import com.taldarix.applab.operation.collection.CollectionLoadMoreElementsOperation;
import com.taldarix.applab.operation.collection.CollectionShellInPlaceUpdateOperation;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.refresh.CollectionRefreshOperation;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.operation.refresh.LayoutRefreshOperation;
import com.taldarix.applab.operation.refresh.SearchRefreshOperation;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the operations, injects them, registers them with the model object they change and
 * starts them.
 */
@Singleton
public class OperationFactory
{
	@Inject SearchEvents _searchEvents;
	@Inject CollectionEvents _collectionEvents;

	@Inject
	public OperationFactory()
	{
	}

	public EntityRefreshOperation startRefresh(Entity<?> entity) throws OperationException
	{
		return start(entity, inject(new EntityRefreshOperation(entity)));
	}

	/**
	 * Refreshes a collection; a search collection through SearchRefreshOperation.
	 */
	public EntityRefreshOperation startCollectionRefresh(Collection collection) throws OperationException
	{
		if (collection.isSearch())
		{
			return start(collection, inject(new SearchRefreshOperation(collection, _searchEvents, _collectionEvents)));
		}
		return start(collection, inject(new CollectionRefreshOperation(collection)));
	}

	public EntityRefreshOperation startLayoutRefresh(Layout layout) throws OperationException
	{
		return start(layout, inject(new LayoutRefreshOperation(layout)));
	}

	public RefreshOffersOperation startRefreshOffers(ContentElement<?> element) throws OperationException
	{
		return start(element, inject(new RefreshOffersOperation(element)));
	}

	public Operation<OperationProgress> startRefreshEntitlements(ContentElement<?> element) throws OperationException
	{
		return start(element, inject(new RefreshEntitlementsOperation(element)));
	}

	public Operation<OperationProgress> startRefreshProductIds(Article article) throws OperationException
	{
		return start(article, inject(new RefreshProductIdsOperation(article)));
	}

	public CollectionLoadElementsOperation startLoadElements(Collection collection, LoadAtTarget target) throws OperationException
	{
		return start(collection, new CollectionLoadElementsOperation(collection, target));
	}

	public CollectionLoadMoreElementsOperation startLoadMoreElements(Collection collection, ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) throws OperationException
	{
		return start(collection, new CollectionLoadMoreElementsOperation(chunk, option));
	}

	public CollectionShellInPlaceUpdateOperation startShellInPlaceUpdate(Collection collection, CollectionDescriptor descriptor) throws OperationException
	{
		return start(collection, new CollectionShellInPlaceUpdateOperation(collection, descriptor));
	}

	public SignInOperation startSignIn(String username, String password) throws OperationException
	{
		return start(null, inject(new SignInOperation(username, password)));
	}

	public SignOutOperation startSignOut() throws OperationException
	{
		return start(null, MainApplication.getApplication().getApplicationGraph().get(SignOutOperation.class));
	}

	private static <O extends Operation<?>> O inject(O operation)
	{
		MainApplication.getApplication().getApplicationGraph().inject(operation);
		return operation;
	}

	/**
	 * Starts the operation; while it runs, the owner accepts its key.
	 */
	private static <T, O extends Operation<T>> O start(final OperationOwner owner, final O operation) throws OperationException
	{
		if (owner != null)
		{
			owner.registerOperation(operation);
			operation.getRemovedSignal().add(done -> owner.operationComplete(done));
		}
		operation.start();
		return operation;
	}
}
