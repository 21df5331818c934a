/*
 * Supplies Dagger with field injection for DynamicContentSharedResource. attach asks the linker
 * for the SignalFactory, BackgroundExecutor and SharedResourceUtils bindings. getDependencies
 * reports those three as members-injection dependencies so the graph can link and check them.
 * injectMembers then copies each binding's value into the matching package-private field of an
 * existing instance. attach must run before the other two methods, because until then the three
 * binding fields are null.
 */
package com.taldarix.applab.model.joins;

import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentSharedResource$$InjectAdapter
    extends Binding<DynamicContentSharedResource>
    implements MembersInjector<DynamicContentSharedResource> {

  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public DynamicContentSharedResource$$InjectAdapter() {
    // The null provide key with only a members/ key means this binding fills the fields of an
    // instance created elsewhere and never constructs one; false marks it as not a singleton.
    super(null, "members/com.taldarix.applab.model.joins.DynamicContentSharedResource", false,
        DynamicContentSharedResource.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "com.taldarix.applab.signal.SignalFactory", DynamicContentSharedResource.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
        "com.taldarix.applab.utils.concurrent.BackgroundExecutor", DynamicContentSharedResource.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding(
        "com.taldarix.applab.utils.SharedResourceUtils", DynamicContentSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(DynamicContentSharedResource object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
