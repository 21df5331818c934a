/*
 * Receives the install referrer broadcast, logs that it arrived under acquisition tracking, and
 * hands the context and intent to Analytics.processReferrer.
 */
package com.taldarix.applab.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
      DpsLog.i(DpsLogCategory.ACQUISITION_TRACKING, "Install Referrer received.");
	    Analytics.processReferrer(context, intent);
    }
}
