/*
 * Supplies OverlayFactory instances to a Dagger 1 object graph by creating them with the
 * no-argument constructor and then filling their nine @Inject fields. The linker first calls
 * attach, which looks up one binding per dependency by its class-name key. getDependencies then
 * reports those bindings so the graph can be checked and linked. Only after that can get or
 * injectMembers run, because both read the binding fields that attach sets. Every dependency is
 * reported as a members-injection dependency, because OverlayFactory takes nothing through its
 * constructor.
 */
package com.taldarix.applab.content.overlays;

import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.content.MediaPlaybackManager;
import com.taldarix.applab.content.RendererFactory;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.BitmapUtils;
import com.taldarix.applab.utils.MediaUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Each Binding field is null until attach runs. After that, each one serves the OverlayFactory
 * field of the same name.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements Provider<OverlayFactory>, MembersInjector<OverlayFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;

  public OverlayFactory$$InjectAdapter() {
    // Passes the provide key (the class name), the members key (the class name prefixed with
    // members/), and true to mark the binding as a singleton, which matches the @Singleton on
    // OverlayFactory. The last argument is the class being bound.
    super("com.taldarix.applab.content.overlays.OverlayFactory", "members/com.taldarix.applab.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request names OverlayFactory as the class that needs the binding, so a missing binding
    // is reported against it. Each also passes this adapter's class loader to resolve the key.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.taldarix.applab.content.RendererFactory", OverlayFactory.class, getClass().getClassLoader());
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.taldarix.applab.collectionview.controller.ArticleViewUtils", OverlayFactory.class, getClass().getClassLoader());
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.taldarix.applab.image.BitmapFactory", OverlayFactory.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", OverlayFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.taldarix.applab.signal.SignalFactory", OverlayFactory.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.taldarix.applab.utils.BitmapUtils", OverlayFactory.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", OverlayFactory.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.taldarix.applab.content.MediaPlaybackManager", OverlayFactory.class, getClass().getClassLoader());
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.taldarix.applab.utils.MediaUtils", OverlayFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve bindings from a linker.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings, because construction needs no arguments. All nine bindings
    // are field dependencies, so they go into injectMembersBindings.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Returns the fully injected instance which the injector requested.
   */
  @Override
  public OverlayFactory get() {
    // The new instance has null dependencies until injectMembers fills them on the next line.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its injectable dependencies.
   */
  @Override
  public void injectMembers(OverlayFactory object) {
    // The values are read through the bindings at injection time, after linking, not stored during
    // attach. If attach has not run, these fields are null and the first get call throws a
    // NullPointerException.
    object._rendererFactory = _rendererFactory.get();
    object._articleViewUtils = _articleViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
