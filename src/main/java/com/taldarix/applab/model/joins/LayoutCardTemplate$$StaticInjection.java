/*
 * Fills the static PersistenceManager field of LayoutCardTemplate from the Dagger graph. attach
 * requests the binding from the linker and inject stores its value, so attach must come first.
 * LayoutCardTemplate.getDao reads that field when it first creates its DAO.
 */
package com.taldarix.applab.model.joins;

import com.taldarix.applab.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class LayoutCardTemplate$$StaticInjection
    extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
        "com.taldarix.applab.persistence.PersistenceManager", LayoutCardTemplate.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    LayoutCardTemplate._persistenceManager = this._persistenceManager.get();
  }
}
