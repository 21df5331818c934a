/*
 * Dagger binding that builds the singleton ViewFactory and fills its ten service fields. The
 * linker first calls attach, which looks up a binding for each service by its fully qualified type
 * name. getDependencies then reports those bindings as members-injection dependencies so the graph
 * can link them. get constructs the factory and hands it to injectMembers, which copies each
 * binding's value into the matching package-private field. attach must run before get or
 * injectMembers; until then every binding field is null.
 */
package com.taldarix.applab.utils.factories;

import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.purchasing.PurchasingService;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements MembersInjector<ViewFactory>, Provider<ViewFactory> {
  /**
   * Binding handles for the ten services, each one set only in attach.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<PinManager> _pinManager;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PurchasingService> _purchasingService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ChromeCustomization> _chromeCustomization;

  public ViewFactory$$InjectAdapter() {
    super("com.taldarix.applab.utils.factories.ViewFactory", "members/com.taldarix.applab.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request passes the dependency's type name as the key, ViewFactory as the class that
    // requires it, and this adapter's class loader to resolve it.
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.taldarix.applab.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.taldarix.applab.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding("com.taldarix.applab.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.taldarix.applab.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.taldarix.applab.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", ViewFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten go into the members set and none into the get set, because ViewFactory's constructor
    // takes no arguments and the services reach it only through field injection.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_purchasingService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public ViewFactory get() {
    ViewFactory result = new ViewFactory();
    // Without this call every service field stays null. Methods such as createUpdatePill and
    // createPinView would then throw NullPointerException.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewFactory object) {
    // Each field is read from its own binding alone, so the assignment order has no effect.
    object._entitlementService = _entitlementService.get();
    object._authModel = _authModel.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._pinManager = _pinManager.get();
    object._collectionEvents = _collectionEvents.get();
    object._purchasingService = _purchasingService.get();
    object._deviceUtils = _deviceUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
