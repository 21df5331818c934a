/*
 * Lets Dagger create LayoutCardTemplate through its no-argument constructor; it registers both a
 * provide key and a members/ key, and get injects no fields.
 */
package com.taldarix.applab.model.joins;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class LayoutCardTemplate$$InjectAdapter
    extends Binding<LayoutCardTemplate>
    implements Provider<LayoutCardTemplate> {

  public LayoutCardTemplate$$InjectAdapter() {
    super("com.taldarix.applab.model.joins.LayoutCardTemplate", "members/com.taldarix.applab.model.joins.LayoutCardTemplate",
        false, LayoutCardTemplate.class);
  }

  @Override
  public LayoutCardTemplate get() {
    LayoutCardTemplate result = new LayoutCardTemplate();
    return result;
  }
}
