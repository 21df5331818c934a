/*
 * Exposes Java methods to JavaScript running in a WebView, so page scripts can open links and
 * report touch and scroll activity. Links passed to openInNewWindow are routed by scheme either to
 * the collection's NavigationController or to the external intent handler. Touch events and scroll
 * queries are forwarded unchanged to the JavascriptEventHandler given at construction. The
 * constructor fills the injected fields from the application graph, so they are set before any
 * bridge method can run.
 */
package com.taldarix.applab.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.articlemodel.parser.OverlayType;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.controller.NavigationController;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.ExternalIntentHandler;
import com.taldarix.applab.utils.UriUtils;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    private final CollectionContext _collectionContext;

    private final DynamicContentContext _contentContext;

    private JavascriptEventHandler _handler;

    private String _webOverlayId;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    public DpsWebViewJavascriptInterface(CollectionContext collectionContext, DynamicContentContext contentContext, JavascriptEventHandler handler, String webOverlayId) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // The handler is required because jsEvent and api15CanScroll dereference it without a
        // check; the two contexts and the overlay id are stored as given, even when null.
        if(handler == null) throw new IllegalArgumentException("Handler cannot be null.");

        _collectionContext = collectionContext;
        _contentContext = contentContext;
        _handler = handler;
        _webOverlayId = webOverlayId;

    }

    @JavascriptInterface
    public void openInNewWindow(String href) {
        // Null or empty links are ignored without logging.
        if (!Strings.isNullOrEmpty(href)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);
            final Uri uri = Uri.parse(href);
            final NavigationController navController = _collectionContext.getNavigationController();
            // Scheme matching ignores case, so NAVTO: and navto: both navigate. A link without a
            // scheme has a null scheme, fails both tests and falls through to the file/http test
            // and then the external handler.
            if("navto".equalsIgnoreCase(uri.getScheme())) {
                // Bridge methods are invoked on a WebView background thread, so navto and goto
                // navigation is posted to the UI thread; uri and navController are final so the
                // Runnable can capture them.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleNavToUri(uri);
                    }
                });
            } else if("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and http links go to handleUri directly on the calling thread, together
                // with the content context.
                navController.handleUri(_contentContext, uri, true);
            } else {
                // Any other scheme is offered to an external activity, tagged with this overlay's
                // id and the WEBVIEW overlay type for analytics; a false result means nothing
                // could take it, and this is only logged.
                if(!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
                }
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String eventType, int scrollX, int scrollY, int dX, int dY, boolean consumed) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Received %s event with scrollX,Y: %d,%d deltaX,Y: %d,%d consumed: %s", eventType, scrollX, scrollY, dX, dY, consumed);
        _handler.onJSEvent(eventType, scrollX, scrollY, dX, dY, consumed);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int scrollX, int scrollY, int dX, int dY) {
        // The result goes straight back to the calling script, letting the page ask the handler
        // whether the web view should take a scroll of the given delta.
        return _handler.canScroll(scrollX, scrollY, dX, dY);
    }

}
