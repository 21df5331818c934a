/*
 * Lets Dagger's linker resolve and inject the three dependencies of PinCollectionDialogFragment.
 * attach looks up one binding per field, getDependencies reports them, and injectMembers copies
 * each binding's current value into the fragment. attach has to run first, because the binding
 * fields stay null until then.
 */
package com.taldarix.applab.collectionview.pinning;

import com.taldarix.applab.utils.DatabaseUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for com.taldarix.applab.collectionview.pinning.PinCollectionDialogFragment
 */

public final class PinCollectionDialogFragment$$InjectAdapter extends Binding<PinCollectionDialogFragment> implements MembersInjector<PinCollectionDialogFragment>, Provider<PinCollectionDialogFragment> {
  
  
  private Binding<PinManager> _pinManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DatabaseUtils> _databaseUtils;
  
  /**
   * The false argument marks the binding as not a singleton, and the last argument names the
   * fragment class the binding serves.
   */
  public PinCollectionDialogFragment$$InjectAdapter() {
    super("com.taldarix.applab.collectionview.pinning.PinCollectionDialogFragment", "members/com.taldarix.applab.collectionview.pinning.PinCollectionDialogFragment", false, PinCollectionDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    
    // PinManager's key is in the fragment's own package, while the other two keys are utility
    // types.
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.taldarix.applab.collectionview.pinning.PinManager", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", PinCollectionDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.taldarix.applab.utils.DatabaseUtils", PinCollectionDialogFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported only as members-injection dependencies, because the fragment is built with its
    // no-argument constructor.
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PinCollectionDialogFragment get() {
    // Constructs and then injects, so callers receive a fragment with every field set.
    PinCollectionDialogFragment result = new PinCollectionDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PinCollectionDialogFragment object) {
    
    object._pinManager = _pinManager.get();
    object._executor = _executor.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
