/*
 * Supplies AlertUtils to Dagger's object graph by field injection. attach requests bindings for
 * PreferencesService, NetworkUtils, ThreadUtils, ChromeCustomization and FontUtils.
 * getDependencies reports all five as field dependencies. get builds the object with its
 * no-argument constructor and then fills its fields through injectMembers. The five binding fields
 * stay null until attach runs, so the linker must attach this binding before get or injectMembers
 * is called.
 */
package com.taldarix.applab.utils;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<FontUtils> _fontUtils;

  public AlertUtils$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on AlertUtils.
    super("com.taldarix.applab.utils.AlertUtils", "members/com.taldarix.applab.utils.AlertUtils", true, AlertUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.taldarix.applab.utils.PreferencesService", AlertUtils.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", AlertUtils.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", AlertUtils.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", AlertUtils.class, getClass().getClassLoader());
    _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.taldarix.applab.utils.FontUtils", AlertUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go in the members set and none in the get set, because the constructor takes no
    // arguments and every dependency is a field.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(_fontUtils);
  }

  @Override
  public AlertUtils get() {
    // The object is injected before it is returned, so callers never see it with null fields.
    AlertUtils result = new AlertUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AlertUtils object) {
    // Each get call asks the corresponding binding for its current instance. The fields are
    // assigned in the order the bindings were requested.
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    object._chromeCustomization = _chromeCustomization.get();
    object._fontUtils = _fontUtils.get();
  }
}
