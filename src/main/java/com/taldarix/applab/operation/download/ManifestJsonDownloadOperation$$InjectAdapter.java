package com.taldarix.applab.operation.download;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class that provides Dagger with a mechanism to inject dependencies
 * into ManifestJsonDownloadOperation, using the superclass' injection
 * points if they are not specified on ManifestJsonDownloadOperation.
 */
public final class ManifestJsonDownloadOperation$$InjectAdapter extends Binding<ManifestJsonDownloadOperation> implements MembersInjector<ManifestJsonDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestJsonDownloadOperation$$InjectAdapter() {
    super(null, "members/com.taldarix.applab.operation.download.ManifestJsonDownloadOperation", false, ManifestJsonDownloadOperation.class);
  }

  /**
   * Used internally by Dagger to inject the required dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The string keys are fully qualified class names. Renaming or moving a class breaks the
    // lookup at link time, not at compile time.
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.taldarix.applab.logging.LoggingService", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", ManifestJsonDownloadOperation.class, getClass().getClassLoader());
    // The last two arguments are false and true. The superclass binding is requested by its
    // members key and passes its own injections through.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.taldarix.applab.operation.download.AbstractDynamicContentDownloadOperation", ManifestJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to inject the required dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally by Dagger to inject the required dependencies.
   */
  @Override
  public void injectMembers(ManifestJsonDownloadOperation object) {
    // Both services are set before the superclass's members are injected. Superclass injection
    // therefore cannot overwrite them and does not depend on them.
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    supertype.injectMembers(object);
  }

}
