package com.taldarix.applab.webview;

import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<InAppBrowserClient>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Linking dependencies (@Inject fields, @Provides methods, etc.)</li>
 * <li>Retaining a reference to each instance's injectable members for future member injection</li>
 * <li>Proxying injectable members through to users</li>
 * </ul>
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient>
    implements MembersInjector<InAppBrowserClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public InAppBrowserClient$$InjectAdapter() {
    // Members only, with no provide key and no singleton: the client is built by its own
    // constructor, which takes arguments.
    super(null, "members/com.taldarix.applab.webview.InAppBrowserClient", false, InAppBrowserClient.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.taldarix.applab.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override
  public void injectMembers(InAppBrowserClient object) {
    object._networkUtils = _networkUtils.get();
    // Runs inside the client's constructor, so both utilities are present before the first request
    // reaches the client.
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }
}
