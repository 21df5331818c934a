/*
 * Injects the authentication provider into a SignInOperation created elsewhere. The provide key is
 * null, so the adapter cannot construct the operation itself. The linker must call attach first to
 * resolve the provider binding and the Operation members binding. getDependencies lists both as
 * members-injection dependencies, and injectMembers assigns the provider before running the
 * parent's injector on the same instance.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInOperation$$InjectAdapter extends Binding<SignInOperation> implements MembersInjector<SignInOperation> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<Operation> supertype;

  public SignInOperation$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.operation.SignInOperation", false, SignInOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.taldarix.applab.auth.AuthenticationProvider", SignInOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.taldarix.applab.operation.Operation", SignInOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go in the members set because this adapter only injects fields, and
    // getBindings is left untouched.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(SignInOperation object) {
    object._authenticationProvider = _authenticationProvider.get();
    supertype.injectMembers(object);
  }

}
