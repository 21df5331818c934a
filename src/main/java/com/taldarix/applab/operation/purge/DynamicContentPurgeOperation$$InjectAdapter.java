/*
 * Supplies DynamicContentPurgeOperation with its FileUtils. attach resolves, via the Linker, the
 * FileUtils binding and the member binding of AbstractPurgeOperation, and getDependencies lists
 * both among member-injection dependencies. injectMembers assigns the field and then hands the
 * object to the superclass binding.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DynamicContentPurgeOperation$$InjectAdapter extends Binding<DynamicContentPurgeOperation> implements MembersInjector<DynamicContentPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public DynamicContentPurgeOperation$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.operation.purge.DynamicContentPurgeOperation", false, DynamicContentPurgeOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    // These two fields start null and are set only here, so attach has to precede the other
    // methods.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.taldarix.applab.utils.FileUtils", DynamicContentPurgeOperation.class, getClass().getClassLoader());
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding("members/com.taldarix.applab.operation.purge.AbstractPurgeOperation", DynamicContentPurgeOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DynamicContentPurgeOperation object) {
    // Direct assignment works because the target field is package-private and this class shares
    // its package.
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }
}
