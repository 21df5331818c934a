package com.taldarix.applab.model;

import com.taldarix.applab.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection}-binding for {@link com.taldarix.applab.model.DynamicBanner}.
 * 
 * This class acts as an injector for static fields of <code>DynamicBanner</code>.
 */
public final class DynamicBanner$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.taldarix.applab.persistence.PersistenceManager", DynamicBanner.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // Fills the static field shared by every DynamicBanner. getDao() relies on this having run
    // first.
    DynamicBanner._persistenceManager = _persistenceManager.get();
  }

}
