/*
 * Groups, for one displayed collection, the activity, fragment, HUD controller and helper services
 * that its views share, and builds those helpers in a fixed order in its constructor. The scroll
 * position manager is built before the collection download manager and the metering dwell manager,
 * because both receive it. The binding service and navigation controller get this context through
 * postConstruct before the metering manager exists. The class also caches view models per overlay,
 * creating one lazily for video overlays. onDestroy tears down the download manager, unregisters
 * it from the application download manager, and then destroys the scroll position manager.
 */
package com.taldarix.applab.collectionview;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.collectionview.controller.BackStackManager;
import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.collectionview.controller.HudViewController;
import com.taldarix.applab.collectionview.controller.NavigationController;
import com.taldarix.applab.collectionview.controller.ViewControllerFactory;
import com.taldarix.applab.collectionview.model.AbstractContentViewModel;
import com.taldarix.applab.collectionview.model.VideoOverlayViewModel;
import com.taldarix.applab.collectionview.paywall.MeteringDwellManager;
import com.taldarix.applab.content.overlays.binding.OverlayBindingActionService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.download.ApplicationDownloadManager;
import com.taldarix.applab.operation.download.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

public class CollectionContext
{
    private final CollectionActivity                    _activity;
    private final HudViewController                     _hudViewController;
    private final CollectionFragment                    _fragment;
    private final OverlayBindingActionService           _bindingService;
    private final CollectionScrollPositionManager       _scrollPositionManager;
    private final CollectionDownloadManager             _collectionDownloadManager;
    private final ApplicationDownloadManager            _applicationDownloadManager;
    private final BackStackManager                      _backStackManager;
    private final NavigationController                  _navController;
    private final MeteringDwellManager                  _meteringDwellManager;

    private final CollectionElement                     _collectionElement;
    private final Collection                            _displayedCollection;
    private final UnversionedReference<Publication>     _publication;
    private final CollectionElement                     _drawerCollectionElement;

    /**
     * Overlay view models keyed by overlay, using the overlay's own equality. getOverlay guards
     * every access by synchronizing on this map, and only VideoOverlayViewModel instances are ever
     * stored.
     */
    private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<Overlay, AbstractContentViewModel<?>>();
    private Dimension _targetDimension = null;

    /**
     * While postConstruct runs on the binding service and navigation controller,
     * _meteringDwellManager is still unassigned, so getMeteringDwellManager returns null to them
     * at that point.
     */
    public CollectionContext(
        CollectionActivity activity,
        HudViewController hudViewController,
        CollectionElement collectionElement,
        UnversionedReference<Publication> publication,
        CollectionElement drawerCollectionElement,
        CollectionFragment fragment,
        ApplicationDownloadManager applicationDownloadManager,
        ViewControllerFactory controllerFactory,
        boolean isDirectOpenTo)
    {
        _activity = activity;
        _hudViewController = hudViewController;

        _collectionElement = collectionElement;
        // Captured once here, while getCollection asks the element again on every call.
        _displayedCollection = collectionElement.getContentElement();

        _publication = publication;
        _drawerCollectionElement = drawerCollectionElement;
        _fragment = fragment;

        _bindingService = controllerFactory.createOverlayBindingActionService(fragment);

        _scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(
                _collectionElement,
                _collectionElement.getContentElement(),
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT,
                isDirectOpenTo);

        _collectionDownloadManager = controllerFactory.createCollectionDownloadManager(collectionElement.getContentElement(), _scrollPositionManager);
        _applicationDownloadManager = applicationDownloadManager;
        // Registers the per-collection manager with the application-wide one; onDestroy removes it
        // again.
        _applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);

        _backStackManager = new BackStackManager();
        // Each context gets its own back stack, reachable only through this navigation controller.
        _navController = new NavigationController(_backStackManager);

        _bindingService.postConstruct(this);
        _navController.postConstruct(this);

        _meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
    }

    public CollectionActivity getActivity()
    {
        return _activity;
    }

    public CollectionFragment getFragment()
    {
        return _fragment;
    }

    public OverlayBindingActionService getOverlayBindingActionService()
    {
        return _bindingService;
    }

    public CollectionDownloadManager getCollectionDownloadManager()
    {
        return _collectionDownloadManager;
    }

    public NavigationController getNavigationController()
    {
        return _navController;
    }

    public MeteringDwellManager getMeteringDwellManager()
    {
        return _meteringDwellManager;
    }

    public CollectionScrollPositionManager getScrollPositionManager()
    {
        return _scrollPositionManager;
    }

    public CollectionElement getCollectionElement()
    {
        return _collectionElement;
    }

    public Collection getCollection()
    {
        return _collectionElement.getContentElement();
    }

    public Collection getDisplayedCollection()
    {
        return _displayedCollection;
    }

    public UnversionedReference<Publication> getPublication()
    {
        return _publication;
    }

    public CollectionElement getDrawerCollectionElement()
    {
        return _drawerCollectionElement;
    }

    public Collection getDrawerCollection()
    {
        return _drawerCollectionElement.getContentElement();
    }

    public HudViewController getHudViewController()
    {
        return _hudViewController;
    }

    /**
     * Read from the current scroll position on each call, so the result follows the user's
     * scrolling.
     */
    public CollectionElement getCollectionElementInFocus()
    {
        return _scrollPositionManager.getScrollPosition().getFocusElement();
    }

    public void setTargetDimension(Dimension dim)
    {
        _targetDimension = dim;
    }

    /**
     * Returns the cached view model for the overlay, or on a miss builds a VideoOverlayViewModel
     * from the content context's dynamic content and the passed context's element (not necessarily
     * this one's). Other overlay types return null and are not cached, so every call for them
     * repeats the type check. For example, the first call for a video overlay creates and stores
     * the model, and the second returns that same instance.
     */
    public AbstractContentViewModel<?> getOverlay(CollectionContext collectionContext, DynamicContentContext contentContext, Overlay overlay)
    {
        synchronized (_currentOverlays)
        {
            AbstractContentViewModel<?> viewModel = _currentOverlays.get(overlay);
            if (viewModel == null)
            {
                if (overlay instanceof VideoOverlay)
                    viewModel = new VideoOverlayViewModel((VideoOverlay)overlay, contentContext.getDynamicContent(), collectionContext.getCollectionElement());
                else
                    return null;
                _currentOverlays.put(overlay, viewModel);
            }

            return viewModel;
        }
    }

    public void onDestroy()
    {
        // The download manager is purged before it is unregistered, so the application manager
        // never holds a destroyed instance that it still tracks.
        _collectionDownloadManager.purgeAndDestroy();
        _applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
        _scrollPositionManager.onDestroy();
    }

    public boolean isTopLevelElement()
    {
        // This is a reference comparison, so it is true only when the drawer element is the same
        // object as the displayed element; an equal but distinct element gives false.
        return _drawerCollectionElement == _collectionElement;
    }
    
}
