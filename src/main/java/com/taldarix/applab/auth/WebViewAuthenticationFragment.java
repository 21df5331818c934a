package com.taldarix.applab.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.chrome.ChromeAlertDialog;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeTextView;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.FontUtils;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.web.WebViewUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment {
    @Inject EntitlementService _entitlementService;
    @Inject DeviceUtils _deviceUtils;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject WebViewUtils _webViewUtils;
    @Inject BackgroundExecutor _executor;
    @Inject HttpUtils _httpUtils;
    @Inject FontUtils _fontUtils;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * Null until `onCreateView` runs; `finishAuthentication` hides it, so a callback can only
     * arrive after the view exists.
     */
    protected WebView _webViewAuth = null;
    private ChromeTextView _closeButton = null;
    private LinearLayout _view = null;
    /**
     * Navigation-bar style read once in the constructor. It may be null, and it styles both the
     * dialog background and the error alert.
     */
    private ChromeStyleDescriptor _ccsd = null;

    public WebViewAuthenticationFragment() {
        // Injection must come first because the next lines read `_chromeCustomization`, and the
        // fields must be ready before `onCreateView`.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        _ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = (LinearLayout)inflater.inflate(R.layout.view_authentication_web_view, container);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WebAuthenticationDialog);
        // Color and opacity are applied only when each is present, and alpha on the root layout
        // also fades every child, including the web view.
        if (_ccsd != null) {
            if (_ccsd.backgroundColor != null) {
                _view.setBackgroundColor(_ccsd.backgroundColor);
            }
            if (_ccsd.backgroundOpacity != null) {
                _view.setAlpha(_ccsd.backgroundOpacity);
            }
        }

        _webViewAuth = (WebView)_view.findViewById(R.id.authentication_view);
        // Viewer configuration is applied before the client is set and the first URL is loaded, so
        // the initial page already uses it.
        _webViewUtils.applyViewerConfig(_webViewAuth);
        _webViewAuth.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;

                // The match uses `contains`, so any URL with this text anywhere, even inside a
                // query parameter, counts as the callback. For that URL the method returns
                // `false`. Every other URL is loaded into the same view and reported as handled.
                if (url.contains("aemm://auth")) {
                    handled = false;
                    finishAuthentication(url);
                } else {
                    handled = true;
                    view.loadUrl(url);
                }

                return handled;
            }

            // This overload and the one below (old integer code and newer request-based form) only
            // call the default implementation, so load errors get no special handling here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // Inject personalized info into the authentication URL and load up the webpage
        _webViewAuth.loadUrl(buildAuthenticationUrl());
        // `dismissAllowingStateLoss` lets the close button work even after the activity has saved
        // its state.
        _closeButton = (ChromeTextView)_view.findViewById(R.id.auth_close);
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewAuthenticationFragment.this.dismissAllowingStateLoss();
            }
        });
        // Registering the button puts it under chrome customization styling; its background is
        // then set from a freshly read navigation-bar descriptor.
        _chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _closeButton);
        ChromeStyleDescriptor nav_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (nav_ccsd != null && nav_ccsd.backgroundColor != null) {
            _closeButton.setBackgroundColor(nav_ccsd.backgroundColor);
        }
        // `setStatusBarColor` exists only from API 21, so older devices keep the default status
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ChromeStyleDescriptor status_ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (status_ccsd != null && status_ccsd.backgroundColor != null) {
                getDialog().getWindow().setStatusBarColor(status_ccsd.backgroundColor);
            }
        }
        return _view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only a `CollectionActivity` host has its HUD state reset; other hosts get nothing extra.
        Activity activity = getActivity();
        if (activity instanceof CollectionActivity) {
            ((CollectionActivity) activity).getHudViewController().resetState();
        }
    }

    /**
     * The callback URL is parsed for three query parameters. For example,
     * `errorCode=user_cancelled` only logs at info level. `errorCode=error` shows the alert and
     * logs an error. Another non-empty code such as `timeout` shows the alert and logs an unknown
     * error. A missing or empty `errorCode` logs success. Every path dismisses the dialog and
     * starts the background refresh.
     */
    private void finishAuthentication(String callbackUrl) {
        _webViewAuth.setVisibility(View.INVISIBLE);
        Uri uri = Uri.parse(callbackUrl);
        String errorCode = uri.getQueryParameter("errorCode");
        String requestId = uri.getQueryParameter("requestId");
        if (!Strings.isNullOrEmpty(errorCode)) {
            String errorMessage = uri.getQueryParameter("errorMessage");
            if ("user_cancelled".equals(errorCode)) {
                DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
            } else {
                // The alert is attached to the application's current activity rather than to this
                // fragment, which is about to be dismissed.
                new ChromeAlertDialog(MainApplication.getCurrentActivity(), _ccsd,_fontUtils).setMessage(R.string.authenticationWebError)
                        .setPositiveButton(R.string.alert_ok, null).show();
                if ("error".equals(errorCode)) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                } else {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
            }
        } else {
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
        }

        // Dismissal comes first; the refresh runs on the executor so the main thread is not
        // blocked by network work.
        dismissAllowingStateLoss();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cached non-entitlements are cleared before the project info refresh. An
                // `IOException` from the refresh is only logged, and other exceptions are not
                // caught here.
                _entitlementService.clearNonEntitlements();

                // Now refresh the project info to get the user's integrator settings
                try {
                    _entitlementService.refreshProjectInfo();
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
                }
            }
        });
    }

    /**
     * The base URL from the entitlement service is expanded with four variables: device id, app
     * marketing version, bundle id and redirect. The redirect value is itself a URI template whose
     * `{?...}` form names the three query parameters that `finishAuthentication` reads.
     */
    protected String buildAuthenticationUrl() {
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("uuid", _analyticsTracker.getDeviceId());
        vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
        vars.put("bundleId", _entitlementService.getBundleId());
        vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");
        return _httpUtils.expandTemplates(_entitlementService.getWebAuthenticationBaseURL(), vars);
    }

    public static void showAuthenticationDialog(Activity activity) {
        // A null activity yields a null manager, so nothing is shown.
        FragmentManager fm = (activity == null) ? null : activity.getFragmentManager();
        // only show the dialog if it isn't already being displayed
        if (fm != null && fm.findFragmentByTag("WebViewAuthenticationFragment") == null) {
            WebViewAuthenticationFragment dialog = new WebViewAuthenticationFragment();
            dialog.show(fm, "WebViewAuthenticationFragment");
            // Running pending transactions now makes the fragment findable by its tag right away,
            // so an immediate second call sees it and returns.
            fm.executePendingTransactions();
        }
    }
}
