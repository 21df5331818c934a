package com.taldarix.applab.webview;

import com.taldarix.applab.collectionview.gesture.DpsGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<JavascriptEventToViewerGesture>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Linking dependencies (@Inject fields, @Provides methods, etc.)</li>
 * <li>Retaining a reference to each instance's injectable members for future member injection</li>
 * <li>Proxying injectable members through to users</li>
 * </ul>
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
    implements MembersInjector<JavascriptEventToViewerGesture> {
  /**
   * Binding for the central gesture detector field.
   */
  private Binding<DpsGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // Members only, with no provide key and no singleton, because the handler is built with its
    // web view argument.
    super(null, "members/com.taldarix.applab.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _centralGestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.taldarix.applab.collectionview.gesture.DpsGestureDetector", JavascriptEventToViewerGesture.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    // Set during the constructor's inject call, before _webView is assigned. onJSEvent uses it
    // without a null check.
    object._centralGestureDetector = _centralGestureDetector.get();
  }
}
