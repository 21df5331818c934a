/*
 * Gives each plugin subclass the web view context of the page it runs in. Cordova's initialize
 * unwraps the host view and keeps that view's context in a protected field, which subclasses read
 * after calling super.initialize.
 */
package com.taldarix.applab.extensibility;

import android.view.View;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.webview.DpsSystemWebView;
import com.taldarix.applab.webview.DpsWebViewContext;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Base class for all DPS plugins.
 */
public class CQMCordovaPlugin extends CordovaPlugin {
    /**
     * The web view context this plugin is attached to.
     */
    protected DpsWebViewContext _dpsWebViewContext = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        View view = webView.getView();
        // Only this view type carries a context; for any other view the field stays null and
        // subclasses must cope with that.
        if (view instanceof DpsSystemWebView) {
            _dpsWebViewContext = ((DpsSystemWebView) view).getDpsWebViewContext();
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN, "Expected CordovaWebView.getView() to return a DpsSystemWebView. " +
                    "Instead it returned %s", view);
        }
    }

}
