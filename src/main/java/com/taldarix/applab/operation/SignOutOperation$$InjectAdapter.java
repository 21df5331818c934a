/*
 * Builds and injects SignOutOperation instances for Dagger. Unlike the members-only adapters, it
 * passes a provide key, so get can construct the operation through the no-argument constructor.
 * attach resolves the authentication provider binding and the Operation members binding, and it
 * must run before get or injectMembers. getDependencies lists both bindings. get creates the
 * object and runs injectMembers on it, which sets the provider field and then injects the
 * inherited fields.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOutOperation$$InjectAdapter extends Binding<SignOutOperation> implements MembersInjector<SignOutOperation>, Provider<SignOutOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignOutOperation$$InjectAdapter() {
    // The false flag marks the binding as not singleton, so each get returns a new operation.
    super("com.taldarix.applab.operation.SignOutOperation", "members/com.taldarix.applab.operation.SignOutOperation", false, SignOutOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.taldarix.applab.auth.AuthenticationProvider", SignOutOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.taldarix.applab.operation.Operation", SignOutOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOutOperation get() {
    SignOutOperation result = new SignOutOperation();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOutOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }

}
