/*
 * Supplies VersionedEntityMimeTypes to Dagger by calling its no-argument constructor. The true
 * flag marks the binding as singleton, matching the class annotation. There are no fields to
 * inject, so no attach step is needed.
 */
package com.taldarix.applab.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {
  public VersionedEntityMimeTypes$$InjectAdapter() {
    super("com.taldarix.applab.operation.VersionedEntityMimeTypes", "members/com.taldarix.applab.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  @Override
  public VersionedEntityMimeTypes get() {
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }

}
