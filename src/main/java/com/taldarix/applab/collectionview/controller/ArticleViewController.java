/*
 * Shows one article in an ArticleView and follows it until onDestroy. The constructor subscribes
 * to article, authentication and entitlement changes and blocks purges of the article. It then
 * either refreshes a shell in the background or goes straight to showContent. showContent is the
 * single place that builds the content controller, and it runs at most once. Until the article is
 * installed it asks for a download instead, and each handler retries it on the UI thread.
 * onDestroy undoes every subscription and registration and unloads the content.
 */
package com.taldarix.applab.collectionview.controller;

import android.view.View;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.view.ArticleView;
import com.taldarix.applab.content.MemoryManager;
import com.taldarix.applab.content.delegates.IContentLifecycle;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows an article of a collection context in an ArticleView: once the article is refreshed (a
 * shell first is) and its files are installed (their download is asked of the collection's
 * download manager, unless new downloads are prevented), the content controller that
 * ViewControllerFactory picks for it shows it, at the window location of its distance from the
 * focus element.
 */
public class ArticleViewController extends AbstractEntityViewController
{
	@Inject ViewControllerFactory _controllerFactory;
	@Inject MemoryManager _memoryManager;
	@Inject NetworkUtils _networkUtils;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject PurgeManager _purgeManager;
	@Inject AuthenticationModel _authenticationModel;
	@Inject EntitlementService _entitlementService;

	private final Article _article;
	private final ArticleView _articleView;
	private final boolean _visibleToUser;
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;
	/**
	 * Non-null once content is shown; showContent returns at once while this is set, so the
	 * content is built at most once.
	 */
	private AbstractArticleContentViewController _contentController = null;
	/**
	 * Shared resources named by the installed manifest, each registered against purges for this
	 * controller by getInstalledSharedResources; onDestroy unregisters each one.
	 */
	private List<SharedResource> _sharedResources = new ArrayList<>();
	/**
	 * The one download asked for; while it is non-null, requestDownload asks for no other, unless
	 * access changed after it finished.
	 */
	private Operation<?> _download = null;
	/**
	 * Volatile because the background refresh and signal handlers touch these flags off the UI
	 * thread.
	 */
	private volatile boolean _isDestroyed = false;
	private volatile boolean _hasAccessChanged = false;

	@SuppressWarnings("rawtypes")
	private final Signal.Handler _downloadRemovedHandler = new Signal.Handler()
	{
		@Override
		public void onDispatch(Object operation)
		{
			// When the download operation is removed, showContent runs again: it shows the article
			// if it is now installed, or may ask for the download again if access changed.
			showContentOnUiThread();
		}
	};

	/**
	 * A sign-in or out, or a change of entitlements.
	 */
	@SuppressWarnings("rawtypes")
	private final Signal.Handler _accessChangedHandler = new Signal.Handler()
	{
		@Override
		public void onDispatch(Object change)
		{
			// Set before posting showContent, so that requestDownload sees it and drops a finished
			// download.
			_hasAccessChanged = true;
			showContentOnUiThread();
		}
	};

	private final Signal.Handler<List<PropertyChange<Article>>> _articleChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Article>> changes)
		{
			for (PropertyChange<Article> change : changes)
			{
				// Only the installed property turning true matters; every other property change is
				// ignored.
				if ("installed".equals(change.getPropertyName()) && Boolean.TRUE.equals(change.getNewValue()))
				{
					showContentOnUiThread();
				}
			}
		}
	};

	private final Signal.Handler<Boolean> _readyToDisplayHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(final Boolean isReady)
		{
			// The content controller may signal from any thread, so the view is changed only on
			// the UI thread.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_articleView.setContentReady(isReady);
				}
			});
		}
	};

	public ArticleViewController(CollectionContext collectionContext, CollectionElement collectionElement, Article article,
			int distanceFromFocusElement, int viewableElementIndex, boolean visibleToUser, boolean preventNewDownloads,
			ViewFactory viewFactory, BackgroundExecutor executor, ThreadUtils threadUtils, DeviceUtils deviceUtils,
			SignalFactory signalFactory, ArticleViewUtils articleViewUtils)
	{
		super(collectionContext, collectionElement, distanceFromFocusElement, viewableElementIndex, preventNewDownloads);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_visibleToUser = visibleToUser;
		_executor = executor;
		_threadUtils = threadUtils;
		_articleView = viewFactory.createArticleView(collectionContext.getActivity());
		// Every subscription and registration made here is removed in onDestroy.
		_article.getChangedSignal().add(_articleChangedHandler);
		// The article on screen is kept from purges while it is shown.
		_purgeManager.registerPurgeBlocker(_article, this, false);
		_authenticationModel.getChangedSignal().add(_accessChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().add(_accessChangedHandler);

		// A shell is refreshed only when online; offline it goes straight to showContent, which
		// shows it if installed or otherwise asks for its download.
		if (_article.isShell() && _networkUtils.isOnline())
		{
			refreshAndShow();
		}
		else
		{
			showContent();
		}
	}

	@Override
	public View getView()
	{
		return _articleView;
	}

	@Override
	public void onDestroy()
	{
		// Set first so that a showContent already posted to the UI thread, or one coming from the
		// background refresh, does nothing afterwards.
		_isDestroyed = true;
		_article.getChangedSignal().remove(_articleChangedHandler);
		_purgeManager.unregisterPurgeBlocker(_article, this, false, true);
		_authenticationModel.getChangedSignal().remove(_accessChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().remove(_accessChangedHandler);
		if (_download != null)
		{
			removeDownloadHandler();
		}
		_articleView.setOnSizeChangedListener(null);
		if (_contentController != null)
		{
			_contentController.removeReadyToDisplayHandler(_readyToDisplayHandler);
			_contentController.unloadController();
			_contentController = null;
		}
		for (SharedResource sharedResource : _sharedResources)
		{
			_purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
		}
	}

	/**
	 * A shell has none of the article's details yet, such as how its pages fit.
	 */
	private void refreshAndShow()
	{
		// The refresh waits on a background thread because waitForCompletion blocks; a failure is
		// only logged.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Operation<?> refresh = _article.refresh();
					refresh.waitForCompletion();
					if (refresh.getState() != OperationState.COMPLETED)
					{
						DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Unable to refresh %s: %s", _article, refresh.getThrowable());
					}
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, e, "Unable to refresh %s", _article);
				}
				// Runs whether or not the refresh worked, so the article shows from what is
				// stored.
				showContentOnUiThread();
			}
		});
	}

	private void showContentOnUiThread()
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showContent();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void removeDownloadHandler()
	{
		_download.getRemovedSignal().remove(_downloadRemovedHandler);
	}

	/**
	 * Asks for the article's download once, when it is not installed; a download refused before
	 * the user signed in, or before an entitlement arrived, is asked for again, and the article in
	 * focus goes through the paywall's check again.
	 */
	@SuppressWarnings("unchecked")
	private void requestDownload()
	{
		Collection collection = _collectionElement.getCollection();
		// Example: a download refused before sign-in has finished; the access handler sets the
		// flag, so that download is dropped and asked for again, and when this article is the
		// focus element (distance 0) the metering dwell manager is told it was shown again.
		if (_download != null && _download.isDone() && _hasAccessChanged)
		{
			_hasAccessChanged = false;
			removeDownloadHandler();
			_download = null;
			if (_distanceFromFocusElement == 0)
			{
				_collectionContext.getMeteringDwellManager().onArticleShown(_article);
			}
		}
		// Downloads are asked of the collection download manager only for a filtered collection;
		// otherwise, or with downloads prevented, the spinning wheel stays until the article is
		// installed some other way.
		if (_download != null || _preventNewDownloads || !(collection instanceof FilteredCollection))
		{
			return;
		}
		_download = _collectionContext.getCollectionDownloadManager().requestArticleDownload((FilteredCollection) collection,
				_collectionElement, _article, _viewableElementIndex, true);
		_download.getRemovedSignal().add(_downloadRemovedHandler);
		// An operation already done shows the content at once; otherwise the removed signal or the
		// article's installed change calls showContent later.
		if (_download.isDone())
		{
			// If the article is still not installed, showContent reaches requestDownload again and
			// returns there, since _download is set.
			showContent();
		}
	}

	/**
	 * Shows the installed article once; until it is installed, the spinning wheel stays.
	 */
	private void showContent()
	{
		// These guards let showContent be called safely from the constructor, the refresh and
		// three handlers.
		if (_isDestroyed || _contentController != null)
		{
			return;
		}
		if (!_article.isInstalled())
		{
			requestDownload();
			return;
		}
		// Shared resources are looked up only for an article with a manifest; a null result keeps
		// the earlier list, which starts empty.
		if (_article.getManifestJson() != null)
		{
			List<SharedResource> sharedResources = _sharedResourceUtils.getInstalledSharedResources(_article.getManifestJson(), this,
					false, _purgeManager);
			if (sharedResources != null)
			{
				_sharedResources = sharedResources;
			}
		}
		DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _article, _sharedResources);
		_contentController = _controllerFactory.createArticleContentViewController(_collectionContext, contentContext,
				_distanceFromFocusElement, _visibleToUser);
		_contentController.addReadyToDisplayHandler(_readyToDisplayHandler);
		// The view shows the wheel until the content controller reports ready; later changes
		// arrive through _readyToDisplayHandler.
		_articleView.setContentReady(_contentController.isReadyToDisplay());
		_articleView.setContentView(_contentController.getView());
		_articleView.setOnSizeChangedListener(new ArticleView.OnSizeChangedListener()
		{
			@Override
			public void onSizeChanged(int width, int height)
			{
				// onDestroy clears the content controller, so a late size change is ignored.
				if (_contentController != null)
				{
					_contentController.updateWindowSize(new WindowSize(width, height));
				}
			}
		});
		updateLifecycle();
	}

	/**
	 * Loads the content at the window location of its distance from the focus element, as far as
	 * its memory estimate fits, and focuses it when it is the focus element.
	 */
	private void updateLifecycle()
	{
		WindowLocation location = null;
		// The first enabled location whose distance from the view equals this element's distance
		// wins; if none matches, location stays null.
		for (WindowLocation candidate : WindowLocation.values())
		{
			if (location == null && candidate.isEnabled() && candidate.getDistanceFromInView() == _distanceFromFocusElement)
			{
				location = candidate;
			}
		}
		// The memory estimate is reset, then this content's estimate is added; when it does not
		// fit, or no location matched, the content is set NOT_LOADED and a warning is logged.
		_memoryManager.resetEstimate();
		_contentController.onLifecycleUpdateStarting();
		if (location != null && _contentController.addMemoryEstimate(location))
		{
			_contentController.setContentLifecycle(location, location.getLifecycleState());
		}
		else
		{
			DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Not loading %s at distance %d", _article, _distanceFromFocusElement);
			_contentController.setContentLifecycle(location, IContentLifecycle.LifecycleState.NOT_LOADED);
		}
		// The second argument is true only for the focus element, at distance 0.
		_contentController.setDistanceFromFocusArticle(_distanceFromFocusElement, _distanceFromFocusElement == 0);
		_contentController.setImmediateVisibility(_visibleToUser);
	}
}
