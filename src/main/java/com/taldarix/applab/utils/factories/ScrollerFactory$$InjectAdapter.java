/*
 * Dagger binding that supplies ScrollerFactory by calling its no-argument constructor. It requests
 * no other bindings and injects no fields.
 */
package com.taldarix.applab.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    // The arguments are the provide key, the members key, true to mark the binding as a singleton,
    // and the class the binding is required by.
    super("com.taldarix.applab.utils.factories.ScrollerFactory", "members/com.taldarix.applab.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}
