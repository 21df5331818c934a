package com.taldarix.applab.webview;

import com.taldarix.applab.utils.ExternalIntentHandler;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DpsWebViewJavascriptInterface>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Linking dependencies (@Inject fields, @Provides methods, etc.)</li>
 * <li>Retaining a reference to each instance's injectable members for future member injection</li>
 * <li>Proxying injectable members through to users</li>
 * </ul>
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface>
    implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // There is no provide key, so this adapter only injects members into instances built
    // elsewhere. The false argument means the binding is not a singleton.
    super(null, "members/com.taldarix.applab.webview.DpsWebViewJavascriptInterface", false, DpsWebViewJavascriptInterface.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are the fully qualified class names, so moving or renaming those classes requires
    // changing these strings.
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.taldarix.applab.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(DpsWebViewJavascriptInterface object) {
    // Runs from the constructor's inject(this) call, before the constructor assigns its own
    // fields.
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }
}
