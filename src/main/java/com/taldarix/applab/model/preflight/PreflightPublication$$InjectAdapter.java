/*
 * Fills the four instance @Inject fields of PreflightPublication. attach resolves one binding per
 * dependency through the linker, getDependencies reports them as members-injection dependencies,
 * and injectMembers copies each binding's value into the object, so attach must run before
 * injectMembers. The super call passes null as the provide key, so this binding only injects into
 * existing instances and does not construct new ones.
 */
package com.taldarix.applab.model.preflight;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.taldarix.applab.model.preflight.PreflightPublication} that
 * injects its {@code @Inject} annotated fields.
 */
public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;

  public PreflightPublication$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.model.preflight.PreflightPublication", false, PreflightPublication.class);
  }

  /** 
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    // Each key is the dependency's fully qualified type name, requested on behalf of
    // PreflightPublication.
    _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.taldarix.applab.model.factory.EntityFactory", PreflightPublication.class, getClass().getClassLoader());
    _netExecutor = (Binding<NetworkExecutor>)linker.requestBinding("com.taldarix.applab.utils.concurrent.NetworkExecutor", PreflightPublication.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.taldarix.applab.configuration.SettingsService", PreflightPublication.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.taldarix.applab.utils.HttpUtils", PreflightPublication.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependency information.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    // All four are added to the members set; the getBindings set is left empty.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(final PreflightPublication object) {
    // Calls get on each binding every time an object is injected; whether this yields a shared
    // instance depends on how that binding is set up.
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
  }
}
