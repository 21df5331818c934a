/*
 * Lets Dagger fill the injected fields of a RefreshOffersOperation that was built elsewhere with
 * new. The provide key is null, so this adapter cannot construct the operation itself. attach must
 * run before injectMembers, because it looks up the entitlement service binding and the Operation
 * members binding. getDependencies reports both bindings for graph checks, and injectMembers sets
 * the field and then hands the object to the parent's injector.
 */
package com.taldarix.applab.operation;

import com.taldarix.applab.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RefreshOffersOperation$$InjectAdapter extends Binding<RefreshOffersOperation> implements MembersInjector<RefreshOffersOperation> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RefreshOffersOperation$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.operation.RefreshOffersOperation", false, RefreshOffersOperation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", RefreshOffersOperation.class, getClass().getClassLoader());
    supertype = (Binding<Operation>) linker.requestBinding("members/com.taldarix.applab.operation.Operation", RefreshOffersOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RefreshOffersOperation object) {
    // The subclass field is set first, then the inherited fields are injected on the same
    // instance.
    object._entitlementService = _entitlementService.get();
    supertype.injectMembers(object);
  }

}
