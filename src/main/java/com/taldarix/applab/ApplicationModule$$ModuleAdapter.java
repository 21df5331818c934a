/*
 * Registers ApplicationModule with the Dagger 1 ObjectGraph. The constructor gives the base
 * ModuleAdapter the entry-point keys, the static-injection classes and the module flags. When a
 * graph is built, getBindings receives the ApplicationModule instance and contributes two
 * ProvidesBinding objects keyed by type name, whose get methods call back into that instance. The
 * two arrays repeat the injects and staticInjections lists of the @Module annotation in the same
 * order. Since the graph reads them from here, a class listed only on the annotation is not an
 * entry point.
 */
package com.taldarix.applab;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * A manager of modules and provides adapters for {@link ApplicationModule}, written in the form
 * Dagger's compiler gives it: Dagger 1 loads a module only through this class.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule>
{
	/**
	 * Each key is "members/" followed by a class's binary name, which is the form Dagger 1 uses
	 * for members-injection bindings. That is why the nested LinkHandlingInAppBrowserClient
	 * follows a '$' rather than a '.'. Unlike the class literals on the annotation, nothing at
	 * compile time checks these strings against real classes.
	 */
	private static final String[] INJECTS = {
			"members/com.taldarix.applab.library.settings.AcknowledgementActivity",
			"members/com.taldarix.applab.utils.ActivityLifecycleService",
			"members/com.taldarix.applab.utils.AlertUtils",
			"members/com.taldarix.applab.analytics.AnalyticsTracker",
			"members/com.taldarix.applab.chrome.ChromeCustomization",
			"members/com.taldarix.applab.library.settings.SettingsActivity",
			"members/com.taldarix.applab.library.settings.SettingsFragment",
			"members/com.taldarix.applab.configuration.SettingsService",
			"members/com.taldarix.applab.model.factory.EntityFactory",
			"members/com.taldarix.applab.model.Publication",
			"members/com.taldarix.applab.model.FilteredCollection",
			"members/com.taldarix.applab.model.Article",
			"members/com.taldarix.applab.model.Banner",
			"members/com.taldarix.applab.model.DynamicBanner",
			"members/com.taldarix.applab.model.Layout",
			"members/com.taldarix.applab.model.CardTemplate",
			"members/com.taldarix.applab.model.SharedResource",
			"members/com.taldarix.applab.model.joins.UnversionedReference",
			"members/com.taldarix.applab.model.joins.CollectionElement",
			"members/com.taldarix.applab.model.joins.LayoutCardTemplate",
			"members/com.taldarix.applab.model.joins.DynamicBannerSharedResource",
			"members/com.taldarix.applab.model.preflight.MasterAccount",
			"members/com.taldarix.applab.model.preflight.PreflightPublication",
			"members/com.taldarix.applab.operation.OperationFactory",
			"members/com.taldarix.applab.entitlement.EntitlementService",
			"members/com.taldarix.applab.entitlement.EntitlementHelper",
			"members/com.taldarix.applab.auth.AuthenticationModel",
			"members/com.taldarix.applab.operation.refresh.EntityRefreshOperation",
			"members/com.taldarix.applab.operation.refresh.CollectionRefreshOperation",
			"members/com.taldarix.applab.operation.refresh.LayoutRefreshOperation",
			"members/com.taldarix.applab.operation.RefreshOffersOperation",
			"members/com.taldarix.applab.operation.RefreshEntitlementsOperation",
			"members/com.taldarix.applab.operation.RefreshProductIdsOperation",
			"members/com.taldarix.applab.operation.SignInOperation",
			"members/com.taldarix.applab.operation.SignOutOperation",
			"members/com.taldarix.applab.model.joins.ArticleSharedResource",
			"members/com.taldarix.applab.collectionview.pinning.PinCollectionDialogFragment",
			"members/com.taldarix.applab.collectionview.pinning.PinManager",
			"members/com.taldarix.applab.operation.purge.PurgeManager",
			"members/com.taldarix.applab.utils.SharedResourceUtils",
			"members/com.taldarix.applab.operation.OperationManager",
			"members/com.taldarix.applab.operation.collection.CollectionElementsDownloadOperationBucket",
			"members/com.taldarix.applab.operation.pinning.PinCollectionOperationList",
			"members/com.taldarix.applab.operation.pinning.PinCollectionBrowsePageOperation",
			"members/com.taldarix.applab.operation.pinning.PinCollectionDynamicBannersOperationList",
			"members/com.taldarix.applab.operation.pinning.PinCollectionArticlesOperation",
			"members/com.taldarix.applab.operation.purge.CollectionPurgeOperation",
			"members/com.taldarix.applab.operation.purge.DynamicContentPurgeOperation",
			"members/com.taldarix.applab.operation.purge.SharedResourcePurgeOperation",
			"members/com.taldarix.applab.operation.download.DynamicContentDownloadOperationList",
			"members/com.taldarix.applab.operation.download.DynamicContentUpdateOperationList",
			"members/com.taldarix.applab.operation.download.ManifestXmlDownloadOperation",
			"members/com.taldarix.applab.operation.download.ManifestJsonDownloadOperation",
			"members/com.taldarix.applab.operation.download.ManifestJsonParseOperation",
			"members/com.taldarix.applab.operation.download.DynamicContentFilesDownloadOperation",
			"members/com.taldarix.applab.operation.download.SharedResourceDownloadOperation",
			"members/com.taldarix.applab.operation.update.SharedResourceUpdateCheckOperation",
			"members/com.taldarix.applab.collectionview.CollectionActivity",
			"members/com.taldarix.applab.collectionview.CollectionFragment",
			"members/com.taldarix.applab.collectionview.controller.CollectionViewController",
			"members/com.taldarix.applab.collectionview.view.CollectionView",
			"members/com.taldarix.applab.browseview.view.ImageCardView",
			"members/com.taldarix.applab.browseview.view.HtmlCardView",
			"members/com.taldarix.applab.content.ScrollView2D",
			"members/com.taldarix.applab.operation.refresh.SearchRefreshOperation",
			"members/com.taldarix.applab.analytics.OverlayTracker",
			"members/com.taldarix.applab.analytics.BannerEvents",
			"members/com.taldarix.applab.analytics.CollectionEvents",
			"members/com.taldarix.applab.analytics.SearchEvents",
			"members/com.taldarix.applab.webview.DpsCordovaWebViewFactory",
			"members/com.taldarix.applab.webview.JavascriptEventToViewerGesture",
			"members/com.taldarix.applab.auth.WebViewAuthenticationFragment",
			"members/com.taldarix.applab.collectionview.paywall.PaywallDialogFragment",
			"members/com.taldarix.applab.collectionview.paywall.MeteringDwellManager",
			"members/com.taldarix.applab.operation.PurchaseOperation",
			"members/com.taldarix.applab.extensibility.application.CQMApplication",
			"members/com.taldarix.applab.extensibility.entitlement.CQMEntitlement",
			"members/com.taldarix.applab.collectionview.controller.ArticleViewController",
			"members/com.taldarix.applab.collectionview.controller.FixedLayoutArticleContentViewController",
			"members/com.taldarix.applab.collectionview.controller.PdfFitWidthArticleContentViewController",
			"members/com.taldarix.applab.content.overlays.binding.OverlayBindingActionService",
			"members/com.taldarix.applab.content.overlays.VideoOverlayView",
			"members/com.taldarix.applab.content.overlays.AudioOverlayView",
			"members/com.taldarix.applab.content.overlays.ScrollableFrameOverlayView",
			"members/com.taldarix.applab.content.overlays.ImagePanOverlayView",
			"members/com.taldarix.applab.collectionview.controller.HtmlArticleContentViewController",
			"members/com.taldarix.applab.content.overlays.web.WebOverlayView",
			"members/com.taldarix.applab.webview.DpsWebViewJavascriptInterface",
			"members/com.taldarix.applab.webview.InAppBrowserClient",
			"members/com.taldarix.applab.webview.InAppBrowserFragment",
			"members/com.taldarix.applab.webview.WebViewClientFactory$LinkHandlingInAppBrowserClient",
			"members/com.taldarix.applab.webview.WebViewClientFactory"
	};
	private static final Class<?>[] STATIC_INJECTIONS = {
			com.taldarix.applab.model.Entity.class,
			com.taldarix.applab.model.DynamicBanner.class,
			com.taldarix.applab.model.joins.UnversionedReference.class,
			com.taldarix.applab.model.joins.CollectionElement.class,
			com.taldarix.applab.model.joins.LayoutCardTemplate.class,
			com.taldarix.applab.model.joins.DynamicBannerSharedResource.class,
			com.taldarix.applab.model.joins.ArticleSharedResource.class,
			com.taldarix.applab.model.preflight.MasterAccount.class,
			com.taldarix.applab.model.preflight.PreflightPublication.class
	};
	private static final Class<?>[] INCLUDES = {};

	public ApplicationModule$$ModuleAdapter()
	{
		// The flags match the annotation. Overrides false means these bindings may not replace
		// another module's. Complete true means the module claims to satisfy all its entry points'
		// dependencies by itself. Library true means bindings that no entry point uses are not
		// reported as unused.
		super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical graph detection.
	 */
	@Override
	public void getBindings(BindingsGroup bindings, ApplicationModule module)
	{
		// Keys are fully qualified type names with no qualifier annotation, so every @Inject field
		// or parameter of type MainApplication or Context resolves here. A new @Provides method
		// needs both an adapter class below and a line here.
		bindings.contributeProvidesBinding("com.taldarix.applab.MainApplication", new ProvideApplicationProvidesAdapter(module));
		bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
	}

	/**
	 * A {@code Binding<MainApplication>} implementation which satisfies Dagger's infrastructure
	 * requirements including: owning the dependency links and providing the instance.
	 */
	public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<MainApplication>
	{
		/**
		 * The module instance passed to getBindings. get reads through it on every call, so the
		 * binding holds no value of its own.
		 */
		private final ApplicationModule module;

		public ProvideApplicationProvidesAdapter(ApplicationModule module)
		{
			// The arguments are the provided key, the scope, and the module class and method names
			// that identify where the binding came from. NOT_SINGLETON means the graph does not
			// cache the result and calls get on every request. The value is still one object,
			// because provideApplication returns a single field.
			super("com.taldarix.applab.MainApplication", NOT_SINGLETON, "com.taldarix.applab.ApplicationModule", "provideApplication");
			this.module = module;
			// Marks this binding as library, matching the module flag, so it is not reported when
			// nothing injects MainApplication.
			setLibrary(true);
		}

		@Override
		public MainApplication get()
		{
			return module.provideApplication();
		}
	}

	/**
	 * Has the same shape as ProvideApplicationProvidesAdapter, but it is bound to the key
	 * "android.content.Context" and calls provideContext, which returns the same application
	 * object.
	 */
	public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
	{
		private final ApplicationModule module;

		public ProvideContextProvidesAdapter(ApplicationModule module)
		{
			super("android.content.Context", NOT_SINGLETON, "com.taldarix.applab.ApplicationModule", "provideContext");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Context get()
		{
			return module.provideContext();
		}
	}
}
