/*
 * Declares the Dagger 1 module that the application's ObjectGraph is built from. The injects list
 * names every class the graph may inject members into or hand out. staticInjections names the
 * classes whose static @Inject fields are filled when MainApplication calls injectStatics. The two
 * @Provides methods bind MainApplication and Context to the single instance given to the
 * constructor. The graph loads the module through ApplicationModule$$ModuleAdapter, whose INJECTS
 * and STATIC_INJECTIONS arrays repeat these two lists in the same order, so adding or removing a
 * class means editing both places.
 */
package com.taldarix.applab;

import android.content.Context;

import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.OverlayTracker;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.browseview.view.HtmlCardView;
import com.taldarix.applab.browseview.view.ImageCardView;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.collectionview.controller.CollectionViewController;
import com.taldarix.applab.collectionview.view.CollectionView;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.content.ScrollView2D;
import com.taldarix.applab.library.settings.AcknowledgementActivity;
import com.taldarix.applab.library.settings.SettingsActivity;
import com.taldarix.applab.library.settings.SettingsFragment;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.auth.WebViewAuthenticationFragment;
import com.taldarix.applab.collectionview.paywall.MeteringDwellManager;
import com.taldarix.applab.collectionview.paywall.PaywallDialogFragment;
import com.taldarix.applab.extensibility.application.CQMApplication;
import com.taldarix.applab.extensibility.entitlement.CQMEntitlement;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Banner;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.DynamicBannerSharedResource;
import com.taldarix.applab.model.joins.LayoutCardTemplate;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.preflight.MasterAccount;
import com.taldarix.applab.model.preflight.PreflightPublication;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.PurchaseOperation;
import com.taldarix.applab.operation.RefreshEntitlementsOperation;
import com.taldarix.applab.operation.RefreshOffersOperation;
import com.taldarix.applab.operation.RefreshProductIdsOperation;
import com.taldarix.applab.operation.SignInOperation;
import com.taldarix.applab.operation.SignOutOperation;
import com.taldarix.applab.operation.refresh.CollectionRefreshOperation;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.operation.refresh.LayoutRefreshOperation;
import com.taldarix.applab.operation.refresh.SearchRefreshOperation;
import com.taldarix.applab.utils.ActivityLifecycleService;
import com.taldarix.applab.utils.AlertUtils;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;
import com.taldarix.applab.webview.JavascriptEventToViewerGesture;

import com.taldarix.applab.model.joins.ArticleSharedResource;
import com.taldarix.applab.collectionview.pinning.PinCollectionDialogFragment;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.operation.OperationManager;
import com.taldarix.applab.operation.collection.CollectionElementsDownloadOperationBucket;
import com.taldarix.applab.operation.pinning.PinCollectionOperationList;
import com.taldarix.applab.operation.pinning.PinCollectionBrowsePageOperation;
import com.taldarix.applab.operation.pinning.PinCollectionDynamicBannersOperationList;
import com.taldarix.applab.operation.pinning.PinCollectionArticlesOperation;
import com.taldarix.applab.operation.purge.CollectionPurgeOperation;
import com.taldarix.applab.operation.purge.DynamicContentPurgeOperation;
import com.taldarix.applab.operation.purge.SharedResourcePurgeOperation;
import com.taldarix.applab.operation.download.DynamicContentDownloadOperationList;
import com.taldarix.applab.operation.download.DynamicContentUpdateOperationList;
import com.taldarix.applab.operation.download.ManifestXmlDownloadOperation;
import com.taldarix.applab.operation.download.ManifestJsonDownloadOperation;
import com.taldarix.applab.operation.download.ManifestJsonParseOperation;
import com.taldarix.applab.operation.download.DynamicContentFilesDownloadOperation;
import com.taldarix.applab.operation.download.SharedResourceDownloadOperation;
import com.taldarix.applab.operation.update.SharedResourceUpdateCheckOperation;
import com.taldarix.applab.collectionview.controller.ArticleViewController;
import com.taldarix.applab.collectionview.controller.FixedLayoutArticleContentViewController;
import com.taldarix.applab.collectionview.controller.PdfFitWidthArticleContentViewController;
import com.taldarix.applab.content.overlays.binding.OverlayBindingActionService;
import com.taldarix.applab.content.overlays.VideoOverlayView;
import com.taldarix.applab.content.overlays.AudioOverlayView;
import com.taldarix.applab.content.overlays.ScrollableFrameOverlayView;
import com.taldarix.applab.content.overlays.ImagePanOverlayView;
import com.taldarix.applab.collectionview.controller.HtmlArticleContentViewController;
import com.taldarix.applab.content.overlays.web.WebOverlayView;
import com.taldarix.applab.webview.DpsWebViewJavascriptInterface;
import com.taldarix.applab.webview.InAppBrowserClient;
import com.taldarix.applab.webview.InAppBrowserFragment;
import com.taldarix.applab.webview.WebViewClientFactory;

import dagger.Module;
import dagger.Provides;

/**
 * The application's Dagger module: what the graph hands out by name, and the bindings that no
 * {@code @Inject} constructor makes.
 */
@Module(
		injects = {
				AcknowledgementActivity.class,
				ActivityLifecycleService.class,
				AlertUtils.class,
				AnalyticsTracker.class,
				ChromeCustomization.class,
				SettingsActivity.class,
				SettingsFragment.class,
				SettingsService.class,
				EntityFactory.class,
				Publication.class,
				FilteredCollection.class,
				Article.class,
				Banner.class,
				DynamicBanner.class,
				Layout.class,
				CardTemplate.class,
				SharedResource.class,
				UnversionedReference.class,
				CollectionElement.class,
				LayoutCardTemplate.class,
				DynamicBannerSharedResource.class,
				MasterAccount.class,
				PreflightPublication.class,
				OperationFactory.class,
				EntitlementService.class,
				EntitlementHelper.class,
				AuthenticationModel.class,
				EntityRefreshOperation.class,
				CollectionRefreshOperation.class,
				LayoutRefreshOperation.class,
				RefreshOffersOperation.class,
				RefreshEntitlementsOperation.class,
				RefreshProductIdsOperation.class,
				SignInOperation.class,
				SignOutOperation.class,
				ArticleSharedResource.class,
				PinCollectionDialogFragment.class,
				PinManager.class,
				PurgeManager.class,
				SharedResourceUtils.class,
				OperationManager.class,
				CollectionElementsDownloadOperationBucket.class,
				PinCollectionOperationList.class,
				PinCollectionBrowsePageOperation.class,
				PinCollectionDynamicBannersOperationList.class,
				PinCollectionArticlesOperation.class,
				CollectionPurgeOperation.class,
				DynamicContentPurgeOperation.class,
				SharedResourcePurgeOperation.class,
				DynamicContentDownloadOperationList.class,
				DynamicContentUpdateOperationList.class,
				ManifestXmlDownloadOperation.class,
				ManifestJsonDownloadOperation.class,
				ManifestJsonParseOperation.class,
				DynamicContentFilesDownloadOperation.class,
				SharedResourceDownloadOperation.class,
				SharedResourceUpdateCheckOperation.class,
				CollectionActivity.class,
				CollectionFragment.class,
				CollectionViewController.class,
				CollectionView.class,
				ImageCardView.class,
				HtmlCardView.class,
				ScrollView2D.class,
				SearchRefreshOperation.class,
				OverlayTracker.class,
				BannerEvents.class,
				CollectionEvents.class,
				SearchEvents.class,
				DpsCordovaWebViewFactory.class,
				JavascriptEventToViewerGesture.class,
				WebViewAuthenticationFragment.class,
				PaywallDialogFragment.class,
				MeteringDwellManager.class,
				PurchaseOperation.class,
				CQMApplication.class,
				CQMEntitlement.class,
				ArticleViewController.class,
				FixedLayoutArticleContentViewController.class,
				PdfFitWidthArticleContentViewController.class,
				OverlayBindingActionService.class,
				VideoOverlayView.class,
				AudioOverlayView.class,
				ScrollableFrameOverlayView.class,
				ImagePanOverlayView.class,
				HtmlArticleContentViewController.class,
				WebOverlayView.class,
				DpsWebViewJavascriptInterface.class,
				InAppBrowserClient.class,
				InAppBrowserFragment.class,
				WebViewClientFactory.LinkHandlingInAppBrowserClient.class,
				WebViewClientFactory.class
		},
		staticInjections = {
				Entity.class,
				DynamicBanner.class,
				UnversionedReference.class,
				CollectionElement.class,
				LayoutCardTemplate.class,
				DynamicBannerSharedResource.class,
				ArticleSharedResource.class,
				MasterAccount.class,
				PreflightPublication.class
		},
		library = true)
public class ApplicationModule
{
	// Both @Provides methods return this instance. It is final and set once, so within one graph
	// every injection of MainApplication or Context receives this same object, even though neither
	// provider is marked singleton.
	private final MainApplication _application;

	// MainApplication.onCreate passes itself here and hands this module to ObjectGraph.create; the
	// provides adapters keep the module and call back into it. Nothing checks the argument, so a
	// null would reach every MainApplication or Context injection. Because the module is complete,
	// every dependency of the listed classes must resolve from these two bindings or from @Inject
	// constructors.
	public ApplicationModule(MainApplication application)
	{
		_application = application;
	}

	// Binds the concrete MainApplication type, so classes that need the app's own methods, such as
	// getApplicationGraph, can inject it without casting a Context. Package-private visibility is
	// enough because the adapter in the same package is the caller. With library = true, the graph
	// does not flag this binding when no entry point needs it.
	@Provides
	MainApplication provideApplication()
	{
		return _application;
	}

	// Binds android.content.Context to the application object. Anything that injects a Context
	// therefore gets an application-level context rather than an activity: it outlives any single
	// activity but carries no activity theme or window.
	@Provides
	Context provideContext()
	{
		// Returns the field rather than calling getApplicationContext(), so the bound Context is
		// exactly the object injected as MainApplication.
		return _application;
	}
}
