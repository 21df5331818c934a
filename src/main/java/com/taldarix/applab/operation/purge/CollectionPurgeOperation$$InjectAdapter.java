/*
 * Injects the FileUtils dependency into a CollectionPurgeOperation. attach looks up the FileUtils
 * binding and the member binding of AbstractPurgeOperation through the Linker, and getDependencies
 * reports both as member-injection dependencies. injectMembers then fills the field and lets the
 * superclass binding inject its own members.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CollectionPurgeOperation$$InjectAdapter extends Binding<CollectionPurgeOperation> implements MembersInjector<CollectionPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public CollectionPurgeOperation$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.operation.purge.CollectionPurgeOperation", false, CollectionPurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    // Both binding fields are only assigned here, so attach must run before getDependencies or
    // injectMembers.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.taldarix.applab.utils.FileUtils", CollectionPurgeOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/com.taldarix.applab.operation.purge.AbstractPurgeOperation", CollectionPurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CollectionPurgeOperation object) {
    // The field is package-private in CollectionPurgeOperation, which is why this same-package
    // class can assign it directly.
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }
}
