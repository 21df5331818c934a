/*
 * Fills the seven injected fields of CollectionDependencyHelper for the Dagger 1 runtime. attach
 * must run first. It asks the Linker for one binding per dependency type, keyed by fully qualified
 * class name. getDependencies then reports those bindings as members-injection dependencies so the
 * graph can account for them. get builds a helper with its no-argument constructor and fills it
 * through injectMembers, which pulls one instance from each linked binding.
 */
package com.taldarix.applab.operation.helpers;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} implementation for {@link com.taldarix.applab.operation.helpers.CollectionDependencyHelper}.
 */
public final class CollectionDependencyHelper$$InjectAdapter extends Binding<CollectionDependencyHelper>
    implements MembersInjector<CollectionDependencyHelper>, Provider<CollectionDependencyHelper> {
  /**
   * Each field holds the linked binding for the helper field of the same name; all are null until
   * attach runs, so attach must precede get and injectMembers.
   */
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<EntitlementHelper> _entitlementHelper;

  public CollectionDependencyHelper$$InjectAdapter() {
    // The provider key is the plain class name and the members key adds the members/ prefix; true
    // flags the binding as a singleton, matching the @Singleton on the helper.
    super("com.taldarix.applab.operation.helpers.CollectionDependencyHelper", "members/com.taldarix.applab.operation.helpers.CollectionDependencyHelper", true, CollectionDependencyHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified class name, passes the helper as
    // the requesting class, and resolves through this adapter's class loader; the casts are
    // unchecked because the Linker hands back untyped bindings.
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.taldarix.applab.utils.EntityDeliveryServiceParser", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.taldarix.applab.model.factory.EntityFactory", CollectionDependencyHelper.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", CollectionDependencyHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.taldarix.applab.configuration.SettingsService", CollectionDependencyHelper.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.taldarix.applab.utils.HttpUtils", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementHelper", CollectionDependencyHelper.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed to inject the members of this class.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled, because every dependency of the helper arrives through
    // a field and its constructor takes none; getBindings stays untouched.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_entitlementHelper);
  }

  @Override public CollectionDependencyHelper get() {
    // Builds a new helper with its empty constructor and fills every field before returning it, so
    // a caller of get never receives a half-injected instance.
    CollectionDependencyHelper result = new CollectionDependencyHelper();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(CollectionDependencyHelper object) {
    // Assigns straight to the helper's package-private fields, which this adapter can reach
    // because it shares the helper's package; each get asks the linked binding for its current
    // instance.
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._entitlementService = _entitlementService.get();
    object._entitlementHelper = _entitlementHelper.get();
  }
}
