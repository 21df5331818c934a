/*
 * Sends the install-referrer broadcast and checks that Analytics received exactly one referrer
 * intent carrying the same referrer extra.
 */
package com.taldarix.applab.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest
{
	@Test
	public void theInstallReferrerBroadcastReachesAcquisitionTracking()
	{
		Analytics.clear();
		MainApplication.getAppContext().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=store&utm_campaign=launch"));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, Analytics.getReferrers().size());
		assertEquals("utm_source=store&utm_campaign=launch", Analytics.getReferrers().get(0).getStringExtra("referrer"));
	}
}
