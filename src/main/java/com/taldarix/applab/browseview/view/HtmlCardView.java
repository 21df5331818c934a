/*
 * Shows one dynamic banner card inside a BrowseView as an HTML web view. When the view is attached
 * to the window, it checks whether the banner and its shared resources are installed, parsed and
 * up to date. If they are, it shows a web view, either reused from the BrowseView's cache or
 * created new. If not, it starts a single download operation, and when that completes it retries
 * on the UI thread. Purge blockers and change-signal handlers are registered for the banner and
 * its shared resources. They are released when the card's banner changes. Focus changes forward
 * in-view events to the web view and request shared-resource update checks.
 */
package com.taldarix.applab.browseview.view;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.collectionview.gesture.HasOnGestureListener;
import com.taldarix.applab.collectionview.gesture.OnGestureListener;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Card;
import com.taldarix.applab.model.DistilledCardTemplate;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationManager;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.OperationTaskType;
import com.taldarix.applab.operation.download.DynamicBannerDownloadOperationCreator;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.operation.update.SharedResourceUpdateCheckOperationCreator;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.ViewUtils;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class HtmlCardView
    extends CardView
    implements HasOnGestureListener
{
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject OperationFactory _operationFactory;
    @Inject OperationManager _operationManager;
    @Inject PurgeManager _purgeManager;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewUtils _viewUtils;

    /**
     * The web view may come from the BrowseView cache, so another HtmlCardView can take it away
     * and null this field (see addWebView).
     */
    private HtmlCardWebView _webView;
    /**
     * Stored even while there is no web view, so addWebView can send onInView to a web view added
     * later.
     */
    private boolean _isOnFocus = false;

    private BrowseView _browseView = null;

    private DynamicBanner _dynamicBanner = null;
    private CollectionElement _collectionElement = null;

    private DynamicBannerDownloadOperationCreator _dynamicBannerOperationCreator = null;

    /**
     * Non-null only after the installed shared resources were looked up. The reference list below
     * is filled in the same step, so clearSharedResources relies on both being set together.
     */
    private List<SharedResource> _sharedResources = null;
    private List<UnversionedReference<SharedResource>> _unversionedSharedResources = null;
    private OnGestureListener _gestureListener;

    /**
     * Runs when template distillation finishes, which may be off the UI thread. Posting
     * requestLayout through the view's queue makes the layout pass run on the UI thread, where the
     * template's size is then used.
     */
    private final Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(final Void data)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    requestLayout();
                }
            });
        }
    };

    public HtmlCardView(final BrowseView browseView)
    {
        // Injection happens right after the super call, before any injected utility is touched.
        super(browseView.getContext());
        _browseView = browseView;
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // These must be RecyclerView.LayoutParams, because updateTemplateProperties casts
        // getLayoutParams to that type to set margins.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Note: We only attach the gesture listener once. This should be sufficient for any gestures
        // associated with the Html card.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener();
    }

    @Override
    protected void onLayout(final boolean changed,
                            final int l, final int t, final int r, final int b)
    {
        // _distilledTemplate is inherited and must already be set. The web view is placed at the
        // template's metadata rectangle rather than filling the card. super.onLayout is not
        // called, so nothing is laid out before the template is ready.
        if (_distilledTemplate.initialized && _webView != null)
        {
            _webView.getView().layout(_distilledTemplate.metadataGroup.left,
                                      _distilledTemplate.metadataGroup.top,
                                      _distilledTemplate.metadataGroup.right,
                                      _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // For example, a template with width 300 and height 200 measures the card at exactly
        // 300x200 whatever the parent offered. Before distillation the parent's specs are used
        // as-is.
        if (_distilledTemplate.initialized)
        {
            // All the attributes are at play here
            updateTemplateProperties();

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.width,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            _distilledTemplate.height,
                            MeasureSpec.EXACTLY));
        }
        else
        {
            // When the template is distilled, refresh this specific view
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setDistilledTemplate(final DistilledCardTemplate distilledTemplate)
    {
        // The comparison is by identity, so passing the same template object again skips the
        // margin and background work.
        if (distilledTemplate != _distilledTemplate)
        {
            _distilledTemplate = distilledTemplate;
            updateTemplateProperties();
        }
    }

    private void updateTemplateProperties()
    {
        if (_distilledTemplate.initialized)
        {
            // Set template element attributes here if the element is not initialized with all the information it needs
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft,
                          _distilledTemplate.marginTop,
                          _distilledTemplate.marginRight,
                          _distilledTemplate.marginBottom);
            // The layout params object is set again after its margins change, so the view picks up
            // the new margins on the next layout.
            setLayoutParams(lp);
            setBackgroundColor(_distilledTemplate.backgroundColor);
        }
    }

    @Override
    public void setCard(final Card card)
    {
        // The old banner is kept so the cleanup below runs only when the banner really changes.
        final DynamicBanner previousDynamicBanner = _dynamicBanner;
        super.setCard(card);

        if (card != null)
        {
            // The card's content element must be a DynamicBanner, or this cast throws. The banner
            // is registered as a purge blocker held by this view for as long as it is shown.
            _dynamicBanner = (DynamicBanner) card.getContentElement();
            _collectionElement = card.getCollectionElement();
            _purgeManager.registerPurgeBlocker(_dynamicBanner, this, false);
        }
        else
        {
            _dynamicBanner = null;
            _collectionElement = null;
        }

        // Any web view is dropped even when the banner is unchanged, so the next attach rebuilds
        // or reuses one for the new card.
        if (_webView != null)
        {
            removeAllViews();
            _webView = null;
        }

        if (previousDynamicBanner != null && previousDynamicBanner != _dynamicBanner)
        {
            // Runs under the same lock as downloadAndParseBanner and its completion handler, so a
            // download finishing now sees a null creator and ignores itself.
            synchronized (this)
            {
                if (_dynamicBannerOperationCreator != null)
                {
                    _operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD,
                                                      _dynamicBannerOperationCreator);
                    _dynamicBannerOperationCreator.unregisterRemovedHandler();
                    _dynamicBannerOperationCreator = null;
                }
            }

            // Releases the old banner's purge blocker and the shared resources that were gathered
            // for it.
            _purgeManager.unregisterPurgeBlocker(previousDynamicBanner, this, false, true);
            clearSharedResources();
        }
    }

    private void clearSharedResources()
    {
        if (_sharedResources != null)
        {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Clearing cached version of shared resources.", hashCode());

            // Clear our use of the shared resource references
            for (final UnversionedReference<SharedResource> unversionedReference : _unversionedSharedResources)
            {
                // Detaches the change handler so updates to the old banner's resources no longer
                // reload this view.
                unversionedReference.getChangedSignal().remove(_referenceChangeHandler);
            }
            _unversionedSharedResources = null;

            // Clear our use of the shared resources
            for (final SharedResource sharedResource : _sharedResources)
            {
                _purgeManager.unregisterPurgeBlocker(sharedResource, this, false, true);
            }
            _sharedResources = null;
        }
    }

    public void setOnFocus(final boolean isOnFocus)
    {
        // Lifecycle events are sent only on a real change and only when a web view exists. Gaining
        // focus also asks for update checks on every shared resource of the banner.
        if (_isOnFocus != isOnFocus && _webView != null)
        {
            if (isOnFocus)
            {
                _webView.getLifecycleDelegate().onInView();
                checkForUpdatesOnSharedResources();
            }
            else
            {
                _webView.getLifecycleDelegate().onExitInView();
            }
        }

        _isOnFocus = isOnFocus;
    }

    private void checkForUpdatesOnSharedResources()
    {
        if (_dynamicBanner != null && _collectionElement != null)
        {
            final List<DynamicContentSharedResource> contentSharedResources = _dynamicBanner.getSharedResources();
            for (final DynamicContentSharedResource contentSharedResource : contentSharedResources)
            {
                final UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();

                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Requesting shared resource update check for %s", hashCode(), reference.getEntityId());
                // Each request is keyed by the resource reference, and the update-check creator is
                // given the collection that owns the card.
                _operationManager.requestOperation(OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                        reference,
                        new SharedResourceUpdateCheckOperationCreator(reference,
                                                                      _collectionElement.getCollection(),
                                                                      _operationFactory),
                        false);
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.CARD_VIEW, "Unable to check for shared resource updates. Banner or CollectionElement is null. banner=%s, collectionElement=%s", _dynamicBanner, _collectionElement);
        }
    }

    private void addWebView()
    {
        final Uri uri = _articleViewUtils.getDynamicContentHtmlUri(_dynamicBanner);
        // The BrowseView cache is asked for a web view matching this card and its current shared
        // resources. A miss creates and caches a new one.
        _webView = _browseView.getCachedWebview(_card, _sharedResources);

        if (_webView == null)
        {
            final DynamicContentContext contentContext = new DynamicContentContext(_collectionElement, _dynamicBanner, _sharedResources);
            _webView = new HtmlCardWebView(_collectionContext,
                                           contentContext,
                                           uri);
            _browseView.addCachedWebview(_card, _webView);
        }
        else
        {
            // detach it from previous parent
            final ViewParent parent = _webView.getView().getParent();
            // A reused web view may still be inside another HtmlCardView. That card is emptied and
            // loses its reference, because a View can have only one parent, and the other card
            // would otherwise still believe it owns the web view.
            if (parent instanceof HtmlCardView)
            {
                ((HtmlCardView) parent).removeAllViews();
                ((HtmlCardView) parent)._webView = null;
            }
        }

        // Put the visible webView in this HtmlCardView
        final View view = _webView.getView();
        final ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        // Content is loaded after the view is added. onInView follows only if focus was already
        // gained, since setOnFocus skipped it while no web view existed.
        _viewUtils.addView(this, view);
        _webView.loadContent();
        if (_isOnFocus)
        {
            _webView.getLifecycleDelegate().onInView();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onAttachedToWindow()", hashCode());

        // The first attempt after attaching allows shared-resource updates. Retries after a
        // download pass false.
        downloadAndDisplayDynamicBanner(true);
    }

    private void downloadAndDisplayDynamicBanner(final boolean allowSharedResourceUpdates)
    {
        // An existing web view that the BrowseView reports as up to date ends the work. An
        // outdated one is kept. The steps below only fetch missing pieces and do not replace it,
        // because a new web view is added only when the field is null.
        if (_webView != null)
        {
            if (_browseView.isUpToDate(_webView, _card, _sharedResources))
            {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not null. No need to add the WebView.", hashCode());
                return;
            }

            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] WebView is not out of date. Need to update the WebView.", hashCode());
        }

        if (_card == null)
        {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Card is null. Not showing DynamicBanner.", hashCode());
            return;
        }

        // A download callback can run this after the view has left the window, so nothing is shown
        // unless the view is still attached.
        if (!_viewUtils.isAttachedToWindow(this))
        {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView is not attached. Returning.", hashCode());
            return;
        }

        boolean isInstalled = _dynamicBanner.isInstalled();
        boolean isParsed = _dynamicBanner.isParsed();
        if (isInstalled && isParsed)
        {
            final ManifestJsonDescriptor manifestJson = _dynamicBanner.getManifestJson();

            if (manifestJson == null)
            {
                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Must parse manifest json before getting list of shared resources.", hashCode());
                downloadAndParseBanner();
            }
            else
            {
                if (_sharedResources == null)
                {
                    // Updates are allowed only when the caller permits them and the device is
                    // online. A null result means some shared resource is missing, which triggers
                    // a banner download. An empty list is valid and allows display.
                    _sharedResources = _sharedResourceUtils.getInstalledSharedResources(manifestJson, this, allowSharedResourceUpdates && _networkUtils.isOnline(), _purgeManager);
                    if (_sharedResources == null)
                    {
                        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Shared resources were null. Shared resources must be non-null (including empty) before showing webview.", hashCode());
                        downloadAndParseBanner();
                        return;
                    }

                    // Every shared resource named in the manifest gets the change handler, so a
                    // newer version or a pending auto-update can reload this card.
                    final Collection<DynamicContentSharedResource> contentSharedResources = manifestJson.sharedResourcesMap.values();
                    _unversionedSharedResources = new ArrayList<>();

                    for (final DynamicContentSharedResource contentSharedResource : contentSharedResources)
                    {
                        final UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
                        _unversionedSharedResources.add(reference);
                        reference.getChangedSignal().add(_referenceChangeHandler);
                    }
                }

                if (_webView == null)
                {
                    DpsLog.d(DpsLogCategory.CARD_VIEW, "[%x] Showing dynamic banner: %s", hashCode(), _dynamicBanner.getName());
                    addWebView();
                    // Marks the card's download as complete once the web view is shown.
                    setDownloadComplete(true);
                }
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Download needed. installed=%b, parsed=%b.", hashCode(), isInstalled, isParsed);
            downloadAndParseBanner();
        }
    }

    /**
     * Synchronized so that at most one download creator exists per view. While a creator is
     * pending, further calls (from attach, retries or change events) return without requesting
     * again.
     */
    private synchronized void downloadAndParseBanner()
    {
        if (_dynamicBannerOperationCreator != null)
        {
            DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation creator was not null. Not re-downloading.", hashCode());
            return;
        }

        // Most likely we need to download the banner (or the files required for the banner)
        _dynamicBannerOperationCreator =
                new DynamicBannerDownloadOperationCreator(
                        _collectionElement.getCollection(),
                        _collectionElement,
                        _dynamicBanner,
                        new Signal.Handler<Operation>()
                        {
                            @Override
                            public void onDispatch(final Operation operation)
                            {
                                DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] Finished DynamicBanner download operation.", HtmlCardView.this.hashCode());

                                synchronized (HtmlCardView.this)
                                {
                                    // The identity check drops callbacks from a creator that was
                                    // cancelled or replaced, so a stale completion cannot clear
                                    // the creator of the current download.
                                    if (_dynamicBannerOperationCreator == null ||
                                        _dynamicBannerOperationCreator.getRemovedHandler() != this)
                                    {
                                        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] DynamicBanner download operation dispatched for the wrong download (%s)", HtmlCardView.this.hashCode(), _dynamicBannerOperationCreator);
                                        return;
                                    }

                                    _dynamicBannerOperationCreator.unregisterRemovedHandler();
                                    _dynamicBannerOperationCreator = null;
                                }

                                // The download is marked complete whatever the final state. Only a
                                // COMPLETED operation leads to another display attempt, and it
                                // runs on the UI thread because it touches views.
                                setDownloadComplete(true);

                                if (operation.getState() == OperationState.COMPLETED)
                                {
                                    _threadUtils.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // After the download operation completes, try to show the banner again.
                                            downloadAndDisplayDynamicBanner(false);
                                        }
                                    });
                                }
                            }
                        },
                        _operationFactory);

        // The creator serves both as the operation's key and as its creator, so cancelOperation
        // can find it later through the same object.
        _operationManager.requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD,
                                           _dynamicBannerOperationCreator,
                                           _dynamicBannerOperationCreator,
                                           false);
    }

    /**
     * The creator is nulled so a later attach starts a fresh download. As on a banner change, the
     * cancelled download's handler is unregistered under the lock.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DpsLog.v(DpsLogCategory.CARD_VIEW, "[%x] HtmlCardView.onDetachedFromWindow()", hashCode());

        // Under the same lock as the completion handler, a download finishing during detach finds
        // a null creator and returns without retrying.
        synchronized (this)
        {
            _operationManager.cancelOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, _dynamicBannerOperationCreator);
            if (_dynamicBannerOperationCreator != null)
            {
                _dynamicBannerOperationCreator.unregisterRemovedHandler();
            }
            _dynamicBannerOperationCreator = null;
        }
    }

    /**
     * Reacts to batches of property changes on the banner's shared-resource references. It is
     * attached in downloadAndDisplayDynamicBanner and detached in clearSharedResources.
     */
    private final Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>> _referenceChangeHandler =
            new Signal.Handler<List<PropertyChange<UnversionedReference<SharedResource>>>>()
            {
                @Override
                public void onDispatch(final List<PropertyChange<UnversionedReference<SharedResource>>> changes)
                {
                    // Looping through the properties to see if any are interesting to this CardView.
                    for (final PropertyChange<UnversionedReference<SharedResource>> change : changes)
                    {
                        // A tryAutoUpdate change whose new value is true starts a banner download,
                        // which is skipped if one is already pending.
                        if ("tryAutoUpdate".equals(change.getPropertyName()) && (Boolean) change.getNewValue())
                        {
                            // This means that the shared resource in question is being updated.
                            DpsLog.d(DpsLogCategory.CARD_VIEW,
                                     "[%x] Detected that a shared resource update is available for our banner. Downloading new version.",
                                     HtmlCardView.this.hashCode());
                            downloadAndParseBanner();
                        }
                        else if ("currentVersion".equals(change.getPropertyName()))
                        {
                            // A new version of the shared resource was downloaded. We need to unload and reload the
                            // HtmlCardWebView so that we can display using the new version of the resource.
                            DpsLog.d(DpsLogCategory.CARD_VIEW,
                                     "[%x] Detected that a shared resource update was downloaded for our banner. Unloading view to display new version.",
                                     HtmlCardView.this.hashCode());
                            // A currentVersion change whose new resource is not installed stops
                            // the loop, so later changes in the same batch are not handled.
                            if (!((SharedResource) change.getNewValue()).isInstalled())
                            {
                                DpsLog.e(DpsLogCategory.CARD_VIEW,
                                         "[%x] New version of the banner's shared resource is not installed. This should not happen.",
                                         HtmlCardView.this.hashCode());
                                break;
                            }
                            else
                            {
                                // For a batch with tryAutoUpdate=true followed by an installed
                                // currentVersion, a download is requested first, then this reload
                                // runs. It drops the web view and the cached shared resources and
                                // rebuilds both from the new versions.
                                _threadUtils.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (_webView != null)
                                        {
                                            DpsLog.d(DpsLogCategory.CARD_VIEW,
                                                     "[%x] We're displaying an old version of the banner. Removing view so that we can show the new version.",
                                                     HtmlCardView.this.hashCode());
                                            removeAllViews();
                                            _webView = null;
                                        }

                                        // Clearing first also removes this handler from the old
                                        // references, and the display attempt then adds it back to
                                        // the references of the new manifest.
                                        clearSharedResources();
                                        downloadAndDisplayDynamicBanner(false);
                                    }
                                });
                            }
                        }
                    }
                }
            };

    @Override
    public OnGestureListener getOnGestureListener()
    {
        // The same listener object is returned every time, because it is created once in the
        // constructor.
        return _gestureListener;
    }
}
