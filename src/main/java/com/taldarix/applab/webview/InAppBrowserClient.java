/*
 * Supplies a WebViewClient for in-app browsing that maps the links and resource requests of
 * dynamic content onto shared resources. When the content element is DynamicContent,
 * shouldOverrideUrlLoading and shouldInterceptRequest both run the URL through
 * SharedResourceUtils. The first blocks navigation to URIs that cannot be resolved, and the second
 * serves mapped resources from local files. onPageStarted and onPageFinished share an atomic flag,
 * so the page's window.onAppear hook runs at most once per page start.
 */
package com.taldarix.applab.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class InAppBrowserClient extends WebViewClient {

    private final ContentElement _contentElement;

    private final Map<String, SharedResource> _sharedResources;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    @Inject
    NetworkUtils _networkUtils;

    // Set on page start, cleared once onAppear has been dispatched for that page.
    private final AtomicBoolean _canDispatchOnAppear = new AtomicBoolean(true);

    public InAppBrowserClient(ContentElement contentElement, Map<String, SharedResource> sharedResources) {
        // Injection precedes field assignment, so _sharedResourceUtils and _networkUtils are ready
        // before the first WebView callback; the resource map is kept by reference.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        this._contentElement = contentElement;
        this._sharedResources = sharedResources;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri localUri = Uri.parse(url);
        // Only DynamicContent elements carry shared resources; for any other element the URL is
        // tested exactly as parsed.
        if (_contentElement instanceof DynamicContent) {
            localUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) _contentElement, _sharedResources, Uri.parse(url));
        }

        boolean override = false;

        // Returning true stops the WebView from loading the URL itself; a resolvable URI returns
        // false, and the WebView navigates normally.
        if (!UriUtils.isResolvableUri(localUri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            override = true;
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
        }

        return override;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        WebResourceResponse response = null;

        if (_contentElement instanceof DynamicContent) {
            Uri originalUri = Uri.parse(url);
            Uri sharedResourceUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) _contentElement, _sharedResources, originalUri);
            // This is a reference comparison. A Uri object other than originalUri is treated as a
            // mapped shared resource, while getting the same instance back leaves the request to
            // the WebView.
            if (sharedResourceUri != originalUri) {
                String mimeType = _sharedResourceUtils.getMimeType(sharedResourceUri.toString());
                try {
                    // The mapped URI's path is opened as a local file and streamed to the WebView
                    // with the looked-up MIME type and UTF-8 encoding.
                    File file = new File(sharedResourceUri.getPath());
                    InputStream inputStream = new FileInputStream(file);
                    if (inputStream != null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    }
                } catch (FileNotFoundException e) {
                    // A missing file is logged, and the null response lets the WebView fetch the
                    // original URL itself.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", sharedResourceUri.toString());
                }
            }
        }

        // Null means the WebView performs its default load for this URL.
        return response;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // compareAndSet clears the flag in the same step that tests it, so a second onPageFinished
        // for the same page sees false and skips the script until onPageStarted sets the flag
        // again. The flag starts true, so the first page gets the call even without a start
        // callback.
        if(_canDispatchOnAppear.compareAndSet(true, false)) {
            // Call the page's onAppear handler, if it defines one.
            String onAppearJS =
            "(function() {\n" +
            "    if (window.onAppear) { window.onAppear(); }\n" +
            "})();";

            // The null callback discards whatever the script returns.
            view.evaluateJavascript(onAppearJS, null);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Re-arms the flag so the next onPageFinished runs the onAppear script for this new page.
        _canDispatchOnAppear.set(true);
    }
}
