/*
 * Cordova plugin that answers the getApplicationInfo and watchApplicationInfo actions from page
 * scripts. initialize first lets the superclass obtain the web view context, then asks the
 * application graph to inject the push service. It then caches the package info and the current
 * publication taken from the collection context. execute builds its reply from those cached values
 * plus a push token read fresh on each call.
 */
package com.taldarix.applab.extensibility.application;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.extensibility.CQMCordovaPlugin;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.push.PushService;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implement Application Service methods:
 * - getApplicationInfo.
 * - watchApplicationInfo
 */
public class CQMApplication extends CQMCordovaPlugin {

    @Inject
    PushService _pushService;

    /**
     * This stays null if the lookup failed or no context was available; getApplicationInfo is then
     * not served and execute returns false.
     */
    private PackageInfo _packageInfo = null;

    private Publication _publication = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Must run before the context check below, because it is what sets _dpsWebViewContext.
        super.initialize(cordova, webView);

        // Fills _pushService, which getApplicationInfo dereferences on every call.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (_dpsWebViewContext != null) {
            CollectionContext collectionContext = _dpsWebViewContext.getCollectionContext();
            Activity activity = collectionContext.getActivity();
            // The current publication is looked up only here, so later replies keep using this
            // object.
            _publication = collectionContext.getPublication().getCurrent();
            try {
                _packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Failed to get package info.");
            }
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "_dpsWebViewContext is NULL.");
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean actionHandled = false;

        // Without package info, the call falls through to the last branch, is logged as
        // unsupported and returns false.
        if ("getApplicationInfo".equals(action) && _packageInfo != null) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "getApplicationInfo is called");

            JSONObject jsonApplicationInfo = new JSONObject();
            jsonApplicationInfo.put("id", _packageInfo.applicationInfo.packageName);
            jsonApplicationInfo.put("version", _packageInfo.versionName);
            jsonApplicationInfo.put("runtimeVersion", MainApplication.getViewerVersion());
            // Both flags are false when no publication was found.
            jsonApplicationInfo.put("isSocialSharingEnabled", _publication != null && _publication.isSocialSharingEnabled());
            jsonApplicationInfo.put("isAppSearchEnabled", _publication != null && _publication.isSearchEnabled());
            jsonApplicationInfo.put("pushNotificationToken", _pushService.getGcmToken());

            // Set callback context
            callbackContext.success(jsonApplicationInfo);

            actionHandled = true;
        } else if ("watchApplicationInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_APPLICATION, "watchApplicationInfo is called");

            // NO_RESULT with keep-callback leaves the page's callback registered for later results
            // instead of completing it.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            actionHandled = true;
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_APPLICATION, "Unsupported method: %s", action);
        }

        return actionHandled;
    }
}
