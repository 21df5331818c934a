/*
 * Injects the DpsSafeKeyGenerator and PurgeManager fields of a PinCollectionBrowsePageOperation
 * through Dagger's Binding API. It then delegates to the members binding of
 * FileListDownloadOperation, so inherited fields are filled as well. attach must run before
 * injectMembers, because the bindings it resolves are null until then.
 */
package com.taldarix.applab.operation.pinning;

import com.taldarix.applab.glide.DpsSafeKeyGenerator;
import com.taldarix.applab.operation.FileListDownloadOperation;
import com.taldarix.applab.operation.purge.PurgeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PinCollectionBrowsePageOperation$$InjectAdapter extends Binding<PinCollectionBrowsePageOperation> implements MembersInjector<PinCollectionBrowsePageOperation> {
  private Binding<DpsSafeKeyGenerator> _safeKeyGenerator;
  private Binding<PurgeManager> _purgeManager;
  private Binding<FileListDownloadOperation> supertype;

  public PinCollectionBrowsePageOperation$$InjectAdapter() {
    // The null provide key means this binding injects an existing instance and cannot create one;
    // false marks it as not a singleton.
    super(null, "members/com.taldarix.applab.operation.pinning.PinCollectionBrowsePageOperation", false, PinCollectionBrowsePageOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _safeKeyGenerator = (Binding<DpsSafeKeyGenerator>) linker.requestBinding("com.taldarix.applab.glide.DpsSafeKeyGenerator", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.taldarix.applab.operation.purge.PurgeManager", PinCollectionBrowsePageOperation.class, getClass().getClassLoader());
    // Requested as a members-only library binding that may have no injections, so the base class
    // resolves whether or not it declares injected fields.
    supertype = (Binding<FileListDownloadOperation>) linker.requestBinding("members/com.taldarix.applab.operation.FileListDownloadOperation", PinCollectionBrowsePageOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_safeKeyGenerator);
    injectMembersBindings.add(_purgeManager);
    // Listed only as members-injection dependencies, matching a binding that never provides
    // instances.
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PinCollectionBrowsePageOperation object) {
    object._safeKeyGenerator = _safeKeyGenerator.get();
    object._purgeManager = _purgeManager.get();
    supertype.injectMembers(object);
  }

}
