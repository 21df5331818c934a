/*
 * Creates and fills `WebViewAuthenticationFragment` instances for a Dagger 1 object graph.
 * `attach` looks up one binding for each of eight dependencies by its fully qualified type name.
 * `getDependencies` reports those bindings to the graph. `get` builds a fragment with its
 * no-argument constructor and then assigns each field through `injectMembers`. `attach` must run
 * before `get` or `injectMembers`, because the binding fields stay null until the linker has
 * filled them.
 */
package com.taldarix.applab.auth;

import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.FontUtils;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WebViewAuthenticationFragment$$InjectAdapter extends Binding<WebViewAuthenticationFragment> implements MembersInjector<WebViewAuthenticationFragment>, Provider<WebViewAuthenticationFragment> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<HttpUtils> _httpUtils;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<FontUtils> _fontUtils;

    public WebViewAuthenticationFragment$$InjectAdapter() {
        // The first key is used when the fragment itself is requested, and the `members/` key when
        // only its fields are injected; `false` marks the binding as not a singleton, so each
        // `get` returns a new fragment.
        super("com.taldarix.applab.auth.WebViewAuthenticationFragment", "members/com.taldarix.applab.auth.WebViewAuthenticationFragment", false, WebViewAuthenticationFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's class name, so it must match the key under which the graph
        // provides that type. The fragment class is passed as the requester, and this adapter's
        // class loader is used to resolve the binding.
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.taldarix.applab.analytics.AnalyticsTracker", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("com.taldarix.applab.web.WebViewUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.taldarix.applab.utils.HttpUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", WebViewAuthenticationFragment.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.taldarix.applab.utils.FontUtils", WebViewAuthenticationFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eight bindings are members-injection dependencies and none goes into `getBindings`.
        // The fragment is built through its no-argument constructor, so only its fields need them.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_fontUtils);
    }

    @Override
    public WebViewAuthenticationFragment get() {
        // The fragment's constructor also injects itself from the application graph, so fields set
        // there are assigned again by the call below.
        WebViewAuthenticationFragment result = new WebViewAuthenticationFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(WebViewAuthenticationFragment object) {
        // Each field is filled from its own binding, in the same order as `attach`; the target
        // fields are package-private, which lets this same-package adapter write them directly.
        object._entitlementService = _entitlementService.get();
        object._deviceUtils = _deviceUtils.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._webViewUtils = _webViewUtils.get();
        object._executor = _executor.get();
        object._httpUtils = _httpUtils.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._fontUtils = _fontUtils.get();
    }
}
