/*
 * Supplies PreflightPublication's static SignalFactory. attach resolves the binding and inject
 * writes its value into the static field. This must happen before any PreflightPublication is
 * constructed or deserialized, because init calls _signalFactory.createSignal.
 */
package com.taldarix.applab.model.preflight;

import com.taldarix.applab.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A static-inject binding for {@code com.taldarix.applab.model.preflight.PreflightPublication}
 * that fills its static {@code @Inject} annotated fields.
 */
public final class PreflightPublication$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.taldarix.applab.signal.SignalFactory", PreflightPublication.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    PreflightPublication._signalFactory = _signalFactory.get();
  }
}
