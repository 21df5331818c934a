/*
 * Provides ActivityLifecycleService through constructor injection. attach resolves the
 * MainApplication and SignalFactory bindings, getDependencies lists them as dependencies of get,
 * and get passes both to the constructor. It implements only Provider and not MembersInjector,
 * because the service takes everything through its constructor.
 */
package com.taldarix.applab.utils;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    super("com.taldarix.applab.utils.ActivityLifecycleService", "members/com.taldarix.applab.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  @Override
  public void attach(Linker linker) {
    app = (Binding<MainApplication>) linker.requestBinding("com.taldarix.applab.MainApplication", ActivityLifecycleService.class, getClass().getClassLoader());
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.taldarix.applab.signal.SignalFactory", ActivityLifecycleService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  @Override
  public ActivityLifecycleService get() {
    // Each call builds a new service that registers its own lifecycle listener. The singleton flag
    // passed to super is what limits this to one instance per graph.
    ActivityLifecycleService result = new ActivityLifecycleService(app.get(), signalFactory.get());
    return result;
  }
}
