/*
 * Dagger binding that supplies StreamFactory by calling its no-argument constructor. It has no
 * dependencies and no fields to inject.
 */
package com.taldarix.applab.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so one instance is shared across the graph.
    super("com.taldarix.applab.utils.factories.StreamFactory", "members/com.taldarix.applab.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
