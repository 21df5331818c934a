/*
 * Lets Dagger create InAppBrowserFragment instances and fill in their four injected fields. attach
 * looks up a binding for each dependency by its fully qualified class name, and getDependencies
 * reports those bindings as members-injection dependencies. get constructs a fragment with its
 * no-argument constructor and passes it to injectMembers. attach must run before get or
 * injectMembers, since the binding fields stay null until then.
 */
package com.taldarix.applab.webview;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.utils.ExternalIntentHandler;
import com.taldarix.applab.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InAppBrowserFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new instances via {@code new InAppBrowserFragment()}
 * <li>Linking dependencies (@Inject fields, @Provides methods, etc.)</li>
 * <li>Retaining a reference to each instance's injectable members for future member injection</li>
 * <li>Proxying injectable members through to users</li>
 * </ul>
 */
public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
    implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
  private Binding<ChromeCustomization> _chromeCustomization;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;
  private Binding<WebViewUtils> _webViewUtils;

  public InAppBrowserFragment$$InjectAdapter() {
    // Passing the class name as the provide key lets the graph supply whole fragments; the
    // members-only adapters in this package pass null there and can only inject existing objects.
    super("com.taldarix.applab.webview.InAppBrowserFragment", "members/com.taldarix.applab.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key strings must match the dependency types' fully qualified names, so renaming or
    // moving one of those classes needs the matching string changed.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.taldarix.applab.web.WebViewUtils", InAppBrowserFragment.class, getClass().getClassLoader());
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.taldarix.applab.utils.ExternalIntentHandler", InAppBrowserFragment.class, getClass().getClassLoader());
    _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.taldarix.applab.webview.WebViewClientFactory", InAppBrowserFragment.class, getClass().getClassLoader());
    _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", InAppBrowserFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go in the members-injection set and getBindings stays empty, because the
    // fragment's constructor takes no injected arguments.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
    injectMembersBindings.add(_chromeCustomization);
  }

  @Override
  public InAppBrowserFragment get() {
    InAppBrowserFragment result = new InAppBrowserFragment();
    // Each call builds a new fragment, and all four fields are assigned before the caller receives
    // it.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InAppBrowserFragment object) {
    // Each binding's get supplies the value, so whether a field holds a shared object or a fresh
    // one depends on how that dependency is bound in the graph.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
    object._chromeCustomization = _chromeCustomization.get();
  }
}
