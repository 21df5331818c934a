/*
 * Drives the collection view from first load to destruction. Loading runs on the background
 * executor, blocking on operations through await, and every change to the views or the context
 * stack is posted to the UI thread. There each posted step first checks _isDestroyed. _contexts
 * holds a stack whose head is in view and whose last entry is the top collection's context.
 * showElement swaps the single entity view controller and removes the splash screen the first
 * time. pushContext and popContext pair the scroll-position subscription with each context's life.
 */
package com.taldarix.applab.collectionview.controller;

import android.net.Uri;
import android.widget.Toast;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.collectionview.view.CollectionView;
import com.taldarix.applab.collectionview.view.SplashScreenView;
import com.taldarix.applab.content.MediaPlaybackManager;
import com.taldarix.applab.content.MemoryManager;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.CollectionScrollPosition;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationManager;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.download.ApplicationDownloadManager;
import com.taldarix.applab.operation.exceptions.ModelObjectException;
import com.taldarix.applab.placeholder.peekaboo.PeekabooManager;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Inject;

/**
 * Controls a collection view. It opens the publication's top collection: the stored one at once,
 * while the publication refreshes behind it (the update pill offers a newer top collection), or,
 * the first time, once the publication and the collection have refreshed from the delivery
 * service; then the collection's elements load up to where it opens. Each collection opened from
 * a card gets a collection context of its own, on a stack that Back goes down; in a context, the
 * navigation controller moves between the collection's browse page and its articles. The entity
 * in view comes from ViewControllerFactory.createEntityViewController.
 */
public class CollectionViewController
{
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;
	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject PeekabooManager _peekabooManager;
	@Inject NetworkUtils _networkUtils;
	@Inject EntitlementService _entitlementService;
	@Inject CollectionViewUtils _collectionViewUtils;
	@Inject ApplicationDownloadManager _applicationDownloadManager;
	@Inject AuthenticationModel _authenticationModel;
	@Inject DpsCordovaWebViewFactory _webViewFactory;
	@Inject PinManager _pinManager;
	@Inject OperationManager _operationManager;
	@Inject OperationFactory _operationFactory;

	private final CollectionActivity _activity;
	private final HudViewController _hudViewController;
	private final CollectionFragment _fragment;
	private final CollectionView _collectionView;
	private final LoadAt _loadAt;
	/**
	 * The head is the context in view and the last entry is the top collection's; every push and
	 * pop goes through pushContext and popContext.
	 */
	private final Deque<CollectionContext> _contexts = new ArrayDeque<>();
	/**
	 * The one entity controller in view; showElement creates the new one before destroying the
	 * old.
	 */
	private AbstractEntityViewController _entityViewController;
	/**
	 * Shown from construction until the first showElement, then null.
	 */
	private SplashScreenView _splashScreenView;
	/**
	 * Set on the background thread by loadTopCollection; search reads it, so search needs a load
	 * to have run first.
	 */
	private UnversionedReference<Publication> _publication;
	/**
	 * Volatile because background work reads it before posting changes to the views.
	 */
	private volatile boolean _isDestroyed = false;

	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
	{
		@Override
		public void onDispatch(final PropertyChange<CollectionScrollPositionManager> change)
		{
			// Scroll positions can change off the UI thread; the peekaboo manager gets the old and
			// new positions on the UI thread.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_peekabooManager.onScrollPositionChanged(_hudViewController, (CollectionScrollPosition) change.getOldValue(),
							(CollectionScrollPosition) change.getNewValue());
				}
			});
		}
	};

	public CollectionViewController(CollectionActivity activity, HudViewController hudViewController, CollectionFragment fragment,
			CollectionView collectionView, LoadAt loadAt)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_activity = activity;
		_hudViewController = hudViewController;
		_fragment = fragment;
		_collectionView = collectionView;
		_loadAt = loadAt;
		_splashScreenView = _viewFactory.createSplashScreenView(activity, collectionView);
		// The splash covers the view until showElement removes it.
		collectionView.addView(_splashScreenView);
	}

	/**
	 * Starts opening the publication's top collection.
	 */
	public void load()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				loadTopCollection();
			}
		});
	}

	/**
	 * The context at the bottom of the stack: the top collection's.
	 */
	public CollectionContext getTopCollectionContext()
	{
		return _contexts.peekLast();
	}

	/**
	 * Opens a collection element in a context of its own, once its collection has refreshed.
	 */
	public void openCollection(final CollectionContext parentContext, final CollectionElement element)
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Collection collection = element.getContentElement();
					// A shell is always refreshed; a full collection is refreshed only when online
					// and otherwise opens as stored. A failed refresh throws and nothing opens.
					if (collection.isShell() || _networkUtils.isOnline())
					{
						await(collection.refresh());
					}
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The opened collection is dropped if the controller is destroyed or
							// another context came into view meanwhile.
							if (!_isDestroyed && _contexts.peek() == parentContext)
							{
								// The new context keeps its parent's drawer element and is not a
								// direct open-to.
								showElement(pushContext(element, parentContext.getDrawerCollectionElement(), false), element);
							}
						}
					});
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Unable to open %s", element);
					// Only a search with no results tells the user; any other failure is only
					// logged.
					if (e instanceof ModelObjectException && ((ModelObjectException) e).getErrorCode() == ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS)
					{
						_threadUtils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(_activity, _activity.getString(R.string.search_no_results,
										((Collection) element.getContentElement()).getSearchKeyword()), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Opens the publication's search collection for the keyword over the context in view, like a
	 * collection; a search with no results tells the user so, and what shows stays.
	 */
	public void search(String keyword)
	{
		Publication publication = _publication.getCurrent();
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		// Example: keyword "red cats" gives the entity id "<publication id>:search:red cats" and a
		// self href ending "/search?q=red%20cats", since only the href is encoded.
		desc.entityId = publication.getEntityId() + ":search:" + keyword;
		desc.version = publication.getVersion();
		desc.selfHref = publication.getSelfHref() + "/search?q=" + Uri.encode(keyword);
		desc.publicationId = publication.getEntityId();
		// Marked a shell, so openCollection always refreshes it, and that refresh runs the search.
		desc.isShell = true;
		desc.isSearch = true;
		desc.searchKeyword = keyword;
		// The search opens over the context in view, which must still be in view when the results
		// come back.
		openCollection(_contexts.peek(), _entityFactory.getOrCreateTopLevelElement(_entityFactory.<Collection>getOrCreateEntity(desc)));
	}

	/**
	 * Shows the element of the context: the context's own element shows as its collection's
	 * browse page.
	 */
	public void showElement(CollectionContext collectionContext, CollectionElement element)
	{
		AbstractEntityViewController controller = _controllerFactory.createEntityViewController(collectionContext, element, 0,
				_collectionViewUtils.getViewableIndex(element), true, false);
		if (_entityViewController != null)
		{
			_collectionView.removeView(_entityViewController.getView());
			_entityViewController.onDestroy();
		}
		_entityViewController = controller;
		_collectionView.addView(controller.getView(), 0);
		_hudViewController.setTitle(element.getContentElement().getTitle(),
				_contexts.size() > 1 || element != collectionContext.getCollectionElement());
		_hudViewController.setShareElement(element);
		_hudViewController.setCollection(element, element.getContentElement() instanceof FilteredCollection
				? (FilteredCollection) element.getContentElement() : null);
		_hudViewController.show();
		if (_splashScreenView != null)
		{
			_collectionView.removeView(_splashScreenView);
			_splashScreenView = null;
		}
	}

	/**
	 * Goes back in the context in view, or out of it to the one below.
	 *
	 * @return false when there is nothing to go back to
	 */
	public boolean onBackPressed()
	{
		CollectionContext collectionContext = _contexts.peek();
		if (collectionContext == null)
		{
			return false;
		}
		// The navigation controller goes back within the context first, such as from an article to
		// the browse page; only when it cannot does the context itself close.
		if (collectionContext.getNavigationController().navigateBack())
		{
			return true;
		}
		// Back never pops the top context; it returns false instead.
		if (_contexts.size() == 1)
		{
			return false;
		}
		popContext();
		CollectionContext previous = _contexts.peek();
		// The context below shows its own element again, as its collection's browse page, with a
		// new controller.
		showElement(previous, previous.getCollectionElement());
		return true;
	}

	public void onDestroy()
	{
		// Set first so that UI work posted by loads still in flight returns without touching the
		// views.
		_isDestroyed = true;
		if (_entityViewController != null)
		{
			_entityViewController.onDestroy();
			_entityViewController = null;
		}
		while (!_contexts.isEmpty())
		{
			popContext();
		}
	}

	private void loadTopCollection()
	{
		try
		{
			_publication = MainApplication.getPublication();
			Publication publication = _publication.getCurrent();
			// A shell publication's stored top collection is ignored, so the first-time path
			// refreshes everything.
			final Collection storedTopCollection = publication.isShell() ? null : publication.getTopCollection();
			if (storedTopCollection != null && !storedTopCollection.isShell())
			{
				// The stored collection is shown at once through the UI thread, and the
				// publication refreshes behind it.
				showTopCollection(prepareTopCollection(storedTopCollection));
				if (_networkUtils.isOnline())
				{
					await(publication.refresh());
					if (_publication.shouldTryAutoUpdate())
					{
						// A new publication version is taken at once; its top collection is offered below.
						_publication.setTryAutoUpdate(false);
						_publication.setCurrent(_publication.getLatest());
					}
					final Collection topCollection = _publication.getCurrent().getTopCollection();
					// The pill shows only for a different top collection; tapping it runs load
					// again, which replaces every context with the current top collection.
					if (topCollection != null && !topCollection.equals(storedTopCollection))
					{
						_hudViewController.showUpdatePill(_collectionView, new Runnable()
						{
							@Override
							public void run()
							{
								load();
							}
						});
					}
				}
				// Offline, the stored version stays and no refresh is made.
				return;
			}
			// First time: the publication and then its top collection must both refresh before
			// anything shows; the splash stays until then, and it also stays after a failure,
			// which is only logged.
			await(publication.refresh());
			Collection topCollection = _publication.getCurrent().getTopCollection();
			if (topCollection == null)
			{
				throw new IllegalStateException("The publication names no top collection");
			}
			await(topCollection.refresh());
			showTopCollection(prepareTopCollection(topCollection));
		}
		catch (Exception e)
		{
			DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Unable to open the top collection");
		}
	}

	/**
	 * The top collection's element, with the collection's elements loaded up to where it opens.
	 */
	private CollectionElement prepareTopCollection(Collection topCollection) throws Exception
	{
		CollectionElement element = _entityFactory.getOrCreateTopLevelElement(topCollection);
		CollectionScrollPosition storedPosition = element.getScrollPosition();
		// The saved-state target wins, then the element's stored focus entity name; with neither,
		// nothing extra loads.
		LoadAtTarget target = _loadAt.target != null ? _loadAt.target
				: storedPosition != null && storedPosition.getFocusEntityName() != null ? new LoadAtTarget(storedPosition.getFocusEntityName()) : null;
		if (target != null)
		{
			// Blocks the background thread until the collection's elements are loaded up to the
			// target.
			await(topCollection.loadAt(target));
		}
		return element;
	}

	private void showTopCollection(final CollectionElement element)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_isDestroyed)
				{
					return;
				}
				// Every older context goes, including any left by an earlier load, so the top
				// context is always alone at the bottom of the stack.
				while (!_contexts.isEmpty())
				{
					popContext();
				}
				// isDirectOpenTo is true only when the saved state named a target.
				CollectionContext collectionContext = pushContext(element, element, _loadAt.target != null);
				CollectionElement focus = _loadAt.target == null ? null
						: _collectionViewUtils.findElement(collectionContext.getCollection(), _loadAt.target.entityName);
				// The target is focused only when it is found in the collection; otherwise the
				// position stored in the context stands.
				if (focus != null)
				{
					collectionContext.getScrollPositionManager().setScrollPosition(focus, new NavigationController.ScrollDescriptor(this, false), true);
				}
				showElement(collectionContext, element);
			}
		});
	}

	private CollectionContext pushContext(CollectionElement element, CollectionElement drawerElement, boolean isDirectOpenTo)
	{
		CollectionContext collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, element,
				_publication, drawerElement, _fragment, _applicationDownloadManager, isDirectOpenTo);
		collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_scrollPositionHandler);
		// push puts the context at the head, so it is the one in view.
		_contexts.push(collectionContext);
		return collectionContext;
	}

	private void popContext()
	{
		CollectionContext collectionContext = _contexts.pop();
		collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_scrollPositionHandler);
		collectionContext.onDestroy();
	}

	private static void await(Operation<?> operation) throws Exception
	{
		operation.waitForCompletion();
		if (operation.getState() != OperationState.COMPLETED)
		{
			Throwable throwable = operation.getThrowable();
			// Any state other than COMPLETED throws: the operation's own Exception as it is, and
			// anything else wrapped, with the state's name as the message.
			throw throwable instanceof Exception ? (Exception) throwable : new Exception(String.valueOf(operation.getState()), throwable);
		}
	}
}
