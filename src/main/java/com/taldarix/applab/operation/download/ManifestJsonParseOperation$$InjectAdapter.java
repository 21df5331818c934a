/*
 * Wires the injected fields of ManifestJsonParseOperation into Dagger's object graph. attach asks
 * the Linker for one binding per dependency, keyed by its fully qualified type name, and also asks
 * for a members binding for the Operation superclass. getDependencies reports those same seven
 * bindings so the graph can be checked. injectMembers then copies each binding's value into the
 * matching field of a given instance and finally lets the superclass binding fill inherited
 * members. attach must run before the other two methods, because they read the fields that it
 * fills.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ManifestJsonParseOperation>} implementation which injects the
 * {@code @Inject} annotated fields of {@code ManifestJsonParseOperation}.
 */
public final class ManifestJsonParseOperation$$InjectAdapter extends Binding<ManifestJsonParseOperation>
implements MembersInjector<ManifestJsonParseOperation> {
  /**
   * One binding per injected field of the operation; each stays null until attach fills it.
   */
  private Binding<SettingsService> _settingsService;
  private Binding<EntityFactory> _entityFactory;
  private Binding<PurgeManager> _purgeManager;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementHelper> _entitlementHelper;
  /**
   * Members binding for the Operation superclass, used to inject the fields declared there after
   * this class's own fields.
   */
  private Binding<Operation> supertype;

  public ManifestJsonParseOperation$$InjectAdapter() {
    // The null first argument means that no provide key is registered, only the members key; this
    // matches the class implementing injectMembers and not get.
    super(null, "members/com.taldarix.applab.operation.download.ManifestJsonParseOperation", NOT_SINGLETON, ManifestJsonParseOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.taldarix.applab.configuration.SettingsService", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.taldarix.applab.model.factory.EntityFactory", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.taldarix.applab.operation.purge.PurgeManager", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.taldarix.applab.utils.SharedResourceUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", ManifestJsonParseOperation.class, getClass().getClassLoader());
    _entitlementHelper = (Binding<EntitlementHelper>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementHelper", ManifestJsonParseOperation.class, getClass().getClassLoader());
    // The two extra flags (mustHaveInjections false, library true) let the superclass binding be
    // requested even if Operation itself declares no injected fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.taldarix.applab.operation.Operation", ManifestJsonParseOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven are reported as members-injection dependencies and none as get dependencies,
    // because this binding only injects fields.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementHelper);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code ManifestJsonParseOperation}.
   */
  @Override
  public void injectMembers(ManifestJsonParseOperation object) {
    object._settingsService = _settingsService.get();
    object._entityFactory = _entityFactory.get();
    object._purgeManager = _purgeManager.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementHelper = _entitlementHelper.get();
    // Superclass injection runs after this class's own fields are set.
    supertype.injectMembers(object);
  }

}
