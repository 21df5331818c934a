/*
 * A single shared factory that builds the view controllers and helpers of the collection view. It
 * hands each constructor the subset of injected services it needs, so callers supply only per-view
 * arguments. Entity controllers are chosen by the type of a collection element's content (article
 * or collection). Article content controllers are chosen by whether the content is HTML, a
 * fit-to-screen article, or neither. createCollectionContext passes the factory itself into the
 * new context, and because all services arrive by field injection after the empty constructor, no
 * create method should be called before injection completes.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.analytics.metrics.ReferralMetrics;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.paywall.MeteringDwellManager;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.collectionview.view.CollectionView;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.content.overlays.binding.OverlayBindingActionService;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.download.ApplicationDownloadManager;
import com.taldarix.applab.operation.download.CollectionDownloadManager;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.FontUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for creating new instances of view controllers
 */
@Singleton
public class ViewControllerFactory {

    /**
     * Services filled in by the Dagger adapter after construction. The factory only stores them
     * and passes them into the objects it creates, so each new service needs a field here and a
     * matching entry in the adapter.
     */
    @Inject SignalFactory _signalFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;
    @Inject DeviceUtils _deviceUtils;
    @Inject ViewFactory _viewFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject CollectionEvents _collectionEvents;
    @Inject ArticleEvents _articleEvents;
    @Inject BannerEvents _bannerEvents;
    @Inject ReferralMetrics _referralMetrics;
    @Inject EntitlementService _entitlementService;
    @Inject AuthenticationModel _authenticationModel;
    @Inject PreferencesService _preferencesService;
    @Inject PurgeManager _purgeManager;
    @Inject SearchEvents _searchEvents;
    @Inject PinManager _pinManager;
    @Inject FontUtils _fontUtils;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * The fields above are still null while this runs; they are set afterward by the adapter's
     * injectMembers.
     */
    @Inject
    public ViewControllerFactory() {}

    /**
     * Creates a new entity view controller class corresponding to the collection element's content
     * element's type
     * @param context the context of the collection the element belongs to
     * @param element the collection element
     * @param distanceFromFocusElement the distance of the element from the focused element
     * @param viewableElementIndex the index of the element among the viewable elements
     * @param visibleToUser whether the element is visible to the user
     * @param preventNewDownloads whether new downloads should be prevented
     * @return an entity view controller class corresponding to the type
     * @throws IllegalArgumentException if the content element is neither an article nor a collection
     */
    public AbstractEntityViewController createEntityViewController(
            final CollectionContext context, final CollectionElement element,
            final int distanceFromFocusElement, final int viewableElementIndex,
            final boolean visibleToUser, final boolean preventNewDownloads) {
        // The element's content decides which controller class is built, and only the two types
        // checked below are handled.
        ContentElement<?> contentElement = element.getContentElement();
        AbstractEntityViewController controller;

        if (contentElement instanceof Article) {
            // Articles get the article controller, which is the only entity controller given
            // visibleToUser and ArticleViewUtils. The cast to Article is sound because the
            // instanceof check has already passed.
            controller = new ArticleViewController(context, element, (Article)
                    contentElement, distanceFromFocusElement, viewableElementIndex, visibleToUser,
                    preventNewDownloads, _viewFactory, _executor, _threadUtils,
                    _deviceUtils, _signalFactory, _articleViewUtils);
        }
        else if (contentElement instanceof Collection) {
            // Collections get a browse controller with the largest set of services, including
            // pinning, purging, search and chrome customization. visibleToUser is not passed on
            // for this type.
            controller = new BrowseViewController(context, element, distanceFromFocusElement,
                    viewableElementIndex, preventNewDownloads,
                    _threadUtils, _executor, _settingsService, _deviceUtils, _viewFactory,
                    _networkUtils, _collectionEvents, _articleEvents, _bannerEvents,
                    _signalFactory, _purgeManager, _authenticationModel, _searchEvents, _pinManager,
                _chromeCustomization);
        }
        else {
            // Any other ContentElement subtype ends up here, and the message carries its simple
            // class name. For example, a subclass named Foo gives "Unhandled collection element
            // type: Foo".
            throw new IllegalArgumentException("Unhandled collection element type: "
                    + contentElement.getClass().getSimpleName());
        }

        return controller;
    }

    public AbstractArticleContentViewController createArticleContentViewController(
            final CollectionContext collectionContext,
            final DynamicContentContext dynamicContentContext, final int distanceFromFocusElement,
            boolean visibleToUser) {
        AbstractArticleContentViewController controller;
        // The dynamic content decides the controller; the three checks below are tried in order
        // and the first match wins.
        DynamicContent dynamicContent = dynamicContentContext.getDynamicContent();

        // The HTML check runs first, so content that isHtmlArticle accepts gets the HTML
        // controller even if it is also an Article marked fit-to-screen.
        if (_articleViewUtils.isHtmlArticle(dynamicContent)) {
            controller = new HtmlArticleContentViewController(collectionContext,
                    dynamicContentContext, distanceFromFocusElement, _signalFactory, _collectionEvents,
                    _articleEvents);
        }
        else if (dynamicContent instanceof Article && ((Article) dynamicContent).isFitToScreen()) {
            // Reached only for non-HTML content that is an Article with isFitToScreen true. This
            // is the only article content controller given visibleToUser.
            controller = new FixedLayoutArticleContentViewController(collectionContext,
                    dynamicContentContext, distanceFromFocusElement, visibleToUser, _signalFactory,
                    _collectionEvents, _articleEvents);
        }
        else {
            // Fallback for everything else, including non-HTML articles that are not fit-to-screen
            // and any DynamicContent that is not an Article at all, so no content type is rejected
            // here.
            controller = new PdfFitWidthArticleContentViewController(collectionContext,
                    dynamicContentContext, distanceFromFocusElement, _signalFactory, _collectionEvents,
                    _articleEvents);
        }

        return controller;
    }

    public CollectionViewController createCollectionViewController(
            final CollectionActivity activity, final HudViewController hudViewController,
            final CollectionFragment collectionFragment, final CollectionView collectionView,
            final LoadAt loadAt) {
        // Uses none of the injected services; every collaborator, including the HUD controller,
        // comes from the caller.
        return new CollectionViewController(activity, hudViewController, collectionFragment, collectionView, loadAt);
    }

    public HudViewController createHudViewController(final CollectionActivity activity) {
        // The HUD controller is built only from the activity and injected services. It therefore
        // has to be created before createCollectionViewController and createCollectionContext,
        // which both take it as an argument.
        return new HudViewController(activity, _threadUtils, _referralMetrics, _executor,
                _networkUtils, _entitlementService, _authenticationModel, _viewFactory,
            _preferencesService, _deviceUtils, _searchEvents, _fontUtils, _chromeCustomization);
    }

    public CollectionContext createCollectionContext(final CollectionActivity activity,
            final HudViewController hudViewController, final CollectionElement collectionElement,
            final UnversionedReference<Publication> publicationReference,
            final CollectionElement drawerCollectionElement,
            final CollectionFragment collectionFragment,
            final ApplicationDownloadManager downloadManager, final boolean isDirectOpen) {
        // Passes this factory into the context along with the caller's arguments, giving the
        // context a reference it can use to reach these create methods.
        return new CollectionContext(activity, hudViewController, collectionElement,
                publicationReference, drawerCollectionElement, collectionFragment,
                downloadManager, this, isDirectOpen);
    }

    /**
     * Creates a new instance of an OverlayBindingActionService
     * @param fragment the collection fragment passed to the returned service
     * @return a new overlay binding action service
     */
    public OverlayBindingActionService createOverlayBindingActionService(final CollectionFragment fragment) {
        // Each call yields a new service bound to the given fragment, sharing the factory's single
        // background executor.
        return new OverlayBindingActionService(_executor, fragment);
    }

    /**
     * Create a new instance of a CollectionDownloadManager
     * @param collection the collection
     * @param scrollPositionManager the scroll position manager of the collection
     * @return a new collection download manager
     */
    public CollectionDownloadManager createCollectionDownloadManager(final Collection collection,
            final CollectionScrollPositionManager scrollPositionManager) {
        // The second constructor argument is always true from this factory, and the signal factory
        // is the only injected service passed.
        return new CollectionDownloadManager(collection, true, scrollPositionManager,
                _signalFactory);
    }

    public MeteringDwellManager createMeteringDwellManager(final CollectionContext collectionContext,
                                                           final CollectionScrollPositionManager scrollPositionManager) {
        // Uses no injected services; both arguments are passed straight through.
        return new MeteringDwellManager(collectionContext, scrollPositionManager);
    }

    public CollectionScrollPositionManager createCollectionScrollPositionManager(
            final CollectionElement collectionElement, final Collection collection,
            final CollectionScrollPositionManager.ScrollPositionManagerMode mode,
            final boolean isDirectOpen) {
        // The mode and isDirectOpen come from the caller unchanged, and only the signal factory is
        // added from the injected services.
        return new CollectionScrollPositionManager(
                collectionElement, collection, mode, _signalFactory, isDirectOpen);
    }
}
