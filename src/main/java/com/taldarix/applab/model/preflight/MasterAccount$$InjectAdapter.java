package com.taldarix.applab.model.preflight;

import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.taldarix.applab.model.preflight.MasterAccount} that
 * injects its {@code @Inject} annotated fields.
 */
public final class MasterAccount$$InjectAdapter extends Binding<MasterAccount> implements MembersInjector<MasterAccount>, Provider<MasterAccount> {
  private Binding<BackgroundExecutor> _executor;

  public MasterAccount$$InjectAdapter() {
    // A non-null provide key lets this binding create instances through get(). false means not a
    // singleton, so each get() returns a new object.
    super("com.taldarix.applab.model.preflight.MasterAccount", "members/com.taldarix.applab.model.preflight.MasterAccount", false, MasterAccount.class);
  }

  /** 
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    // Resolved by class-name key. This must happen before get or injectMembers is called.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", MasterAccount.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependency information.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  /**
   * Returns a fully-injected instance of this binding. This method is
   * invoked by Dagger.
   */
  @Override
  public MasterAccount get() {
    // The no-arg constructor leaves the database fields null until the row is loaded.
    MasterAccount result =new MasterAccount();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(final MasterAccount object) {
    // Fills only the instance field. The static _persistenceManager is set by
    // MasterAccount$$StaticInjection.
    object._executor = _executor.get();
  }
}
