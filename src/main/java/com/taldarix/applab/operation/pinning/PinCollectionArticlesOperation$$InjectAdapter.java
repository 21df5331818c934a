/*
 * Injects the PurgeManager, ExceptionUtils and PinUtils fields of a PinCollectionArticlesOperation
 * through Dagger's Binding API. attach resolves one binding per field plus a members-only binding
 * for Operation. getDependencies reports those four bindings so the graph can check them.
 * injectMembers fills the fields and then hands the same object to the Operation binding. attach
 * must run before injectMembers, because every binding field is null until then.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.collectionview.pinning.PinUtils;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.utils.ExceptionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PinCollectionArticlesOperation$$InjectAdapter extends Binding<PinCollectionArticlesOperation> implements MembersInjector<PinCollectionArticlesOperation> {
  private Binding<PurgeManager> _purgeManager;
  private Binding<ExceptionUtils> _exceptionUtils;
  private Binding<PinUtils> _pinUtils;
  private Binding<Operation> supertype;

  public PinCollectionArticlesOperation$$InjectAdapter() {
    // A null provide key means this binding only injects members of an existing object and never
    // constructs one; false marks it as not a singleton.
    super(null, "members/com.taldarix.applab.operation.pinning.PinCollectionArticlesOperation", false, PinCollectionArticlesOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.taldarix.applab.operation.purge.PurgeManager", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.taldarix.applab.utils.ExceptionUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    _pinUtils = (Binding<PinUtils>) linker.requestBinding("com.taldarix.applab.collectionview.pinning.PinUtils", PinCollectionArticlesOperation.class, getClass().getClassLoader());
    // The members/ key asks for field injection of the Operation superclass; the trailing false
    // and true let it resolve even when Operation has no injected members, and mark it as a
    // library binding.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.taldarix.applab.operation.Operation", PinCollectionArticlesOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_exceptionUtils);
    injectMembersBindings.add(_pinUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionArticlesOperation object) {
    object._purgeManager = _purgeManager.get();
    object._exceptionUtils = _exceptionUtils.get();
    object._pinUtils = _pinUtils.get();
    // Superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
