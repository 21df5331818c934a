/*
 * Tells the Dagger 1 object graph how to build a ViewControllerFactory and fill its twenty @Inject
 * fields. The graph first calls attach, which asks the Linker for one binding per dependency key.
 * getDependencies then reports those bindings so the graph can link them. Finally get or
 * injectMembers reads each binding and assigns its value to the matching field of the target. The
 * bindings sit in this adapter's fields between attach and injection, so attach must run before
 * either of the other two.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.analytics.ArticleEvents;
import com.taldarix.applab.analytics.BannerEvents;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.analytics.metrics.ReferralMetrics;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.FontUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides {@link ViewControllerFactory} instances and injects their members.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory>
    implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ViewFactory> _viewFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ArticleEvents> _articleEvents;
  private Binding<BannerEvents> _bannerEvents;
  private Binding<ReferralMetrics> _referralMetrics;
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<PreferencesService> _preferencesService;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SearchEvents> _searchEvents;
  private Binding<PinManager> _pinManager;
  private Binding<FontUtils> _fontUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewControllerFactory$$InjectAdapter() {
    // The first key is the provide key used when ViewControllerFactory itself is requested, and
    // the members/ key is used for members-only injection. The true flag marks the binding as a
    // singleton, matching the @Singleton on the class. The class object is the requiredBy value
    // that identifies who needs this binding.
    super("com.taldarix.applab.collectionview.controller.ViewControllerFactory", "members/com.taldarix.applab.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  @Override  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names its dependency by fully qualified class name, with ViewControllerFactory
    // as the requester and this adapter's class loader for resolving the key. The string must
    // match the dependency type exactly, since a mistyped name asks the Linker for a different
    // key. The cast is unchecked because requestBinding returns an untyped binding.
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.taldarix.applab.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.taldarix.applab.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.taldarix.applab.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.taldarix.applab.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.taldarix.applab.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>)linker.requestBinding("com.taldarix.applab.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _bannerEvents = (Binding<BannerEvents>)linker.requestBinding("com.taldarix.applab.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>)linker.requestBinding("com.taldarix.applab.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.taldarix.applab.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.taldarix.applab.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>)linker.requestBinding("com.taldarix.applab.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
    _searchEvents = (Binding<SearchEvents>)linker.requestBinding("com.taldarix.applab.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.taldarix.applab.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
      _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.taldarix.applab.utils.FontUtils", ViewControllerFactory.class, getClass().getClassLoader());
      _chromeCustomization = (Binding<ChromeCustomization>)linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", ViewControllerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings. The factory is
    // built with a no-argument constructor and receives everything through fields, so there are no
    // constructor bindings to report.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_articleEvents);
    injectMembersBindings.add(_bannerEvents);
    injectMembersBindings.add(_referralMetrics);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_searchEvents);
    injectMembersBindings.add(_pinManager);
      injectMembersBindings.add(_fontUtils);
      injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public ViewControllerFactory get() {
    // Constructs with the empty constructor and then fills every field before returning, so a
    // factory handed out here is never half-injected. The singleton flag set in the constructor
    // lets the graph reuse this result rather than call get again.
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewControllerFactory object) {
    // Assigns each field from its binding's get, in the same order the bindings were requested in
    // attach. Calling this before attach fails with a NullPointerException on the first binding
    // field, since all of them are still null.
    object._signalFactory = _signalFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._deviceUtils = _deviceUtils.get();
    object._viewFactory = _viewFactory.get();
    object._networkUtils = _networkUtils.get();
    object._collectionEvents = _collectionEvents.get();
    object._articleEvents = _articleEvents.get();
    object._bannerEvents = _bannerEvents.get();
    object._referralMetrics = _referralMetrics.get();
    object._entitlementService = _entitlementService.get();
    object._authenticationModel = _authenticationModel.get();
    object._preferencesService = _preferencesService.get();
    object._purgeManager = _purgeManager.get();
    object._searchEvents = _searchEvents.get();
    object._pinManager = _pinManager.get();
    object._fontUtils = _fontUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
