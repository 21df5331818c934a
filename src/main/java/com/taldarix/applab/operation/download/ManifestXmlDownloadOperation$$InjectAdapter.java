package com.taldarix.applab.operation.download;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ManifestXmlDownloadOperation>} implementation which injects the
 * {@code @Inject} annotated fields of {@code ManifestXmlDownloadOperation}.
 */
public final class ManifestXmlDownloadOperation$$InjectAdapter extends Binding<ManifestXmlDownloadOperation>
implements MembersInjector<ManifestXmlDownloadOperation> {
  /**
   * Members injector for ManifestXmlDownloadOperation. It fills _loggingService and
   * _chromeCustomization, then delegates the inherited fields.
   */
  private Binding<LoggingService> _loggingService;
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<AbstractDynamicContentDownloadOperation> supertype;

  public ManifestXmlDownloadOperation$$InjectAdapter() {
    // Members-only binding with no provide key; the operation is constructed directly with its
    // arguments.
    super(null, "members/com.taldarix.applab.operation.download.ManifestXmlDownloadOperation", NOT_SINGLETON, ManifestXmlDownloadOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>) linker.requestBinding("com.taldarix.applab.logging.LoggingService", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", ManifestXmlDownloadOperation.class, getClass().getClassLoader());
    // The superclass binding continues the injection chain through
    // AbstractDynamicContentDownloadOperation to its own superclasses.
    supertype = (Binding<AbstractDynamicContentDownloadOperation>) linker.requestBinding("members/com.taldarix.applab.operation.download.AbstractDynamicContentDownloadOperation", ManifestXmlDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The supertype is listed with the fields so graph validation also checks the inherited
    // dependencies.
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_chromeCustomization);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code ManifestXmlDownloadOperation}.
   */
  @Override
  public void injectMembers(ManifestXmlDownloadOperation object) {
    object._loggingService = _loggingService.get();
    object._chromeCustomization = _chromeCustomization.get();
    // Inherited fields are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
