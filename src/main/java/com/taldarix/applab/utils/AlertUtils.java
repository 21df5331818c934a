/*
 * Creates dialogs styled like the settings chrome and bound to the activity that MainApplication
 * reports as current. When there is no current activity, it logs an error and returns null
 * instead.
 */
package com.taldarix.applab.utils;

import android.app.Activity;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.chrome.ChromeAlertDialog;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {
    @Inject PreferencesService _preferencesService;
    @Inject NetworkUtils _networkUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject ChromeCustomization _chromeCustomization;

    /**
     * The constructor does nothing, so every dependency is null until injectMembers fills the
     * fields.
     */
    @Inject
    public AlertUtils() {

    }

    @Inject
    FontUtils _fontUtils;

    /**
     * Returns null whenever no activity is current, so callers must check the result before
     * building a dialog.
     */
    public ChromeAlertDialog createAlertBuilder(){
        ChromeAlertDialog alertBuilder = null;
        Activity currentActivity = MainApplication.getCurrentActivity();

        if(currentActivity != null) {
            // Dialogs reuse the SETTINGS chrome style
            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
            alertBuilder = new ChromeAlertDialog(MainApplication.getCurrentActivity(), ccsd, _fontUtils);

        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
        }

        return alertBuilder;
    }


}
