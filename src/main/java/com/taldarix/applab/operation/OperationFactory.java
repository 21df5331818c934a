/*
 * Builds each operation, lets the application graph fill its injected fields and, in the start
 * methods, ties it to the model object it works on before starting it. start registers the
 * operation with its owner and adds a removed-signal handler that calls operationComplete, so the
 * owner accepts the operation's key from before it starts until it ends. Operations with no owner,
 * such as sign-in, sign-out and purchase, are only started. The create methods return operations
 * not yet started; three of them already register with an owner, the rest leave that to the caller
 * as well.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.articlemodel.parser.ManifestJsonReader;
import com.taldarix.applab.collectionview.controller.LoadAtTarget;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.downloadmanager.DpsDownloadManager;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.collection.CollectionElementsDownloadOperationBucket;
import com.taldarix.applab.operation.collection.CollectionLoadElementsOperation;
import com.taldarix.applab.operation.collection.CollectionLoadMoreElementsOperation;
import com.taldarix.applab.operation.collection.CollectionShellInPlaceUpdateOperation;
import com.taldarix.applab.operation.download.DynamicContentDownloadOperationList;
import com.taldarix.applab.operation.download.DynamicContentFilesDownloadOperation;
import com.taldarix.applab.operation.download.DynamicContentUpdateOperationList;
import com.taldarix.applab.operation.download.ManifestJsonDownloadOperation;
import com.taldarix.applab.operation.download.ManifestJsonParseOperation;
import com.taldarix.applab.operation.download.ManifestXmlDownloadOperation;
import com.taldarix.applab.operation.download.SharedResourceDownloadOperation;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.pinning.PinCollectionArticlesOperation;
import com.taldarix.applab.operation.pinning.PinCollectionBrowsePageOperation;
import com.taldarix.applab.operation.pinning.PinCollectionDynamicBannersOperationList;
import com.taldarix.applab.operation.refresh.CollectionRefreshOperation;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.operation.refresh.LayoutRefreshOperation;
import com.taldarix.applab.operation.refresh.SearchRefreshOperation;
import com.taldarix.applab.operation.update.SharedResourceUpdateCheckOperation;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.FileUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.StreamFactory;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the operations, injects them, registers them with the model object they change and
 * starts them. The create methods leave the starting to the caller.
 */
@Singleton
public class OperationFactory
{
	/**
	 * The services below are passed straight to the constructors of the operations that take them
	 * as arguments, on top of what inject fills in.
	 */
	@Inject SearchEvents _searchEvents;
	@Inject CollectionEvents _collectionEvents;
	@Inject DpsDownloadManager _downloadManager;
	@Inject BackgroundExecutor _backgroundExecutor;
	@Inject ThreadUtils _threadUtils;
	@Inject SettingsService _settingsService;
	@Inject DeviceUtils _deviceUtils;
	@Inject SignalFactory _signalFactory;
	@Inject FileUtils _fileUtils;
	@Inject StreamFactory _streamFactory;
	@Inject ManifestJsonReader _manifestJsonReader;

	@Inject
	public OperationFactory()
	{
	}

	public EntityRefreshOperation startRefresh(Entity<?> entity) throws Operation.DoubleStartException
	{
		// Injected before start so the operation's injected fields are set before doWork reads
		// them on another thread.
		return start(entity, inject(new EntityRefreshOperation(entity)));
	}

	/**
	 * Refreshes a collection; a search collection through SearchRefreshOperation.
	 */
	public EntityRefreshOperation startCollectionRefresh(Collection collection) throws OperationException
	{
		// isSearch is read once, at call time; a search collection gets SearchRefreshOperation
		// with the search and collection event services, any other collection
		// CollectionRefreshOperation.
		if (collection.isSearch())
		{
			return start(collection, inject(new SearchRefreshOperation(collection, _searchEvents, _collectionEvents)));
		}
		return start(collection, inject(new CollectionRefreshOperation(collection)));
	}

	public EntityRefreshOperation startLayoutRefresh(Layout layout) throws OperationException
	{
		// A layout is its own owner here, as an entity is in startRefresh.
		return start(layout, inject(new LayoutRefreshOperation(layout)));
	}

	public RefreshOffersOperation startRefreshOffers(ContentElement<?> element) throws OperationException
	{
		// The content element is the owner, so it accepts the operation's key while the offers
		// refresh runs.
		return start(element, inject(new RefreshOffersOperation(element)));
	}

	public Operation<OperationProgress> startRefreshEntitlements(ContentElement<?> element) throws Operation.DoubleStartException
	{
		return start(element, inject(new RefreshEntitlementsOperation(element)));
	}

	public Operation<OperationProgress> startRefreshProductIds(Article article) throws Operation.DoubleStartException
	{
		// RefreshProductIdsOperation is state-changing, so registering it with the article gives
		// the article a key to accept from it.
		return start(article, inject(new RefreshProductIdsOperation(article)));
	}

	public CollectionLoadElementsOperation startLoadElements(Collection collection, LoadAtTarget target) throws OperationException
	{
		// These three operations are not passed through inject, so the graph fills none of their
		// fields; they are still registered with the collection.
		return start(collection, new CollectionLoadElementsOperation(collection, target));
	}

	public CollectionLoadMoreElementsOperation startLoadMoreElements(Collection collection, ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option) throws OperationException
	{
		// The collection is the owner, although the operation itself is built only from the chunk
		// and the option.
		return start(collection, new CollectionLoadMoreElementsOperation(chunk, option));
	}

	public CollectionShellInPlaceUpdateOperation startShellInPlaceUpdate(Collection collection, CollectionDescriptor descriptor) throws OperationException
	{
		return start(collection, new CollectionShellInPlaceUpdateOperation(collection, descriptor));
	}

	public SignInOperation startSignIn(String username, String password) throws OperationException
	{
		// A null owner means start only starts it: no model object is registered or told when it
		// ends.
		return start(null, inject(new SignInOperation(username, password)));
	}

	public SignOutOperation startSignOut() throws OperationException
	{
		// Taken from the application graph rather than constructed, so the graph decides whether
		// each call gets a new instance; starting the same instance twice throws
		// DoubleStartException.
		return start(null, MainApplication.getApplication().getApplicationGraph().get(SignOutOperation.class));
	}

	public PurchaseOperation startPurchase(DpsActivity activity, String productId) throws OperationException
	{
		// The activity is passed on for the store's purchase flow, which doWork runs on the
		// operation's thread.
		return start(null, inject(new PurchaseOperation(activity, productId)));
	}

	public Operation<OperationProgress> createCollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection)
	{
		// Returned neither registered nor started; the caller does both.
		return inject(new CollectionElementsDownloadOperationBucket(collectionElement, collection));
	}

	public Operation<OperationProgress> createPinCollectionBrowsePageOperation(FilteredCollection collection,
			FileListDownloadOperation.DownloadTaskProgressListener listener) throws IOException
	{
		// Registered at creation, so the filtered collection accepts the operation's key from now
		// until it ends, even before the caller starts it.
		return register(collection, inject(new PinCollectionBrowsePageOperation(collection, listener, _downloadManager, _backgroundExecutor,
				_threadUtils, _settingsService, _deviceUtils)));
	}

	public Operation<OperationProgress> createPinCollectionDynamicBannersOperationList(Collection collection)
	{
		return inject(new PinCollectionDynamicBannersOperationList(collection));
	}

	public Operation<OperationProgress> createPinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection)
	{
		// Built with the signal factory as a constructor argument as well as injected.
		return inject(new PinCollectionArticlesOperation(collectionElement, collection, _signalFactory));
	}

	/**
	 * The update and download of one dynamic content; in the foreground the content counts as
	 * accessed once it is downloaded.
	 */
	public Operation<OperationProgress> createDynamicContentUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement,
			DynamicContent dynamicContent, boolean isForeground)
	{
		// Returned without an owner; isForeground is passed on to the list unchanged.
		return inject(new DynamicContentDownloadOperationList(collection, collectionElement, dynamicContent, isForeground));
	}

	public Operation<OperationProgress> createDynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection collection)
	{
		return inject(new DynamicContentUpdateOperationList(dynamicContent, collection));
	}

	public Operation<OperationProgress> createManifestXmlDownloadOperation(DynamicContent dynamicContent, Collection collection) throws IOException
	{
		// Registered with the dynamic content, unlike the JSON manifest download below, which the
		// caller must register itself if needed.
		return register(dynamicContent, inject(new ManifestXmlDownloadOperation(dynamicContent, collection, _downloadManager, _threadUtils, _settingsService)));
	}

	public Operation<OperationProgress> createManifestJsonDownloadOperation(DynamicContent dynamicContent, Collection collection) throws IOException
	{
		return inject(new ManifestJsonDownloadOperation(dynamicContent, collection, _downloadManager, _threadUtils, _settingsService));
	}

	public Operation<OperationProgress> createManifestJsonParseOperation(CollectionElement collectionElement, DynamicContent dynamicContent)
	{
		// The only manifest operation built without the download manager; it gets file, stream and
		// JSON reader services instead.
		return inject(new ManifestJsonParseOperation(collectionElement, dynamicContent, _fileUtils, _streamFactory, _manifestJsonReader));
	}

	public Operation<OperationProgress> createDynamicContentFilesDownloadOperation(DynamicContent dynamicContent, Collection collection) throws IOException
	{
		return inject(new DynamicContentFilesDownloadOperation(dynamicContent, collection, _downloadManager, _threadUtils, _settingsService));
	}

	public Operation<OperationProgress> createSharedResourceDownloadOperation(UnversionedReference<SharedResource> reference, Collection collection) throws IOException
	{
		// getLatest is read once here, so the owner is the version that was latest when the
		// operation was created.
		return register(reference.getLatest(), inject(new SharedResourceDownloadOperation(reference, collection, _downloadManager, _threadUtils, _settingsService)));
	}

	public Operation<OperationProgress> createSharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference, Collection collection)
	{
		return inject(new SharedResourceUpdateCheckOperation(reference, collection));
	}

	private static <O extends Operation<?>> O inject(O operation)
	{
		// Injects in place and returns the same object, so a call can be wrapped in start or
		// register.
		MainApplication.getApplication().getApplicationGraph().inject(operation);
		return operation;
	}

	/**
	 * Starts the operation; while it runs, the owner accepts its key.
	 */
	private static <T, O extends Operation<T>> O start(final OperationOwner owner, final O operation) throws Operation.DoubleStartException
	{
		// Registering first means the owner accepts the key before any work can run, and the
		// removal handler is in place before the operation can end.
		register(owner, operation);
		operation.start();
		return operation;
	}

	/**
	 * Until the operation ends, the owner accepts its key.
	 */
	private static <T, O extends Operation<T>> O register(final OperationOwner owner, final O operation)
	{
		// With a null owner nothing is registered and the operation is returned unchanged.
		if (owner != null)
		{
			owner.registerOperation(operation);
			// The handler calls operationComplete on the owner, which OperationOwnerDelegate uses
			// to drop the operation.
			operation.getRemovedSignal().add(done -> owner.operationComplete(done));
		}
		return operation;
	}
}
