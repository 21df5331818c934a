/*
 * Fills MasterAccount's static PersistenceManager field. attach looks up the binding by the type's
 * fully qualified name, and inject then stores that binding's value in the static field. This has
 * to happen before the first call to MasterAccount.getDao, because getDao reads that field when it
 * creates the Dao.
 */
package com.taldarix.applab.model.preflight;

import com.taldarix.applab.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A static-inject binding for {@code com.taldarix.applab.model.preflight.MasterAccount}
 * that fills its static {@code @Inject} annotated fields.
 */
public final class MasterAccount$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.taldarix.applab.persistence.PersistenceManager", MasterAccount.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    MasterAccount._persistenceManager = _persistenceManager.get();
  }
}
