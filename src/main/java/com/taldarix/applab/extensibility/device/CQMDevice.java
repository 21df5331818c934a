/*
 * Cordova plugin answering one action, getDeviceInfo, with an object whose class field is Tablet
 * or Phone according to MainApplication. Any other action makes execute return false without a
 * reply.
 */
package com.taldarix.applab.extensibility.device;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports device information to JavaScript.
 */
public class CQMDevice extends CQMCordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean actionHandled = false;

        if ("getDeviceInfo".equals(action)) {
            JSONObject jsonDeviceInfo = new JSONObject();
            // On a tablet the reply is {"class":"Tablet"}.
            jsonDeviceInfo.put("class", MainApplication.isTablet() ? "Tablet" : "Phone");

            // Set callback context
            callbackContext.success(jsonDeviceInfo);

            actionHandled = true;
        }

        return actionHandled;
    }
}
