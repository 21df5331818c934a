/*
 * AlertUtils must build dialogs on the resumed activity, with message text in #212121. Once that
 * activity is paused, createAlertBuilder returns null, so callers must handle a missing builder.
 */
package com.taldarix.applab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.taldarix.applab.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilsTest
{
	@Test
	public void alertsShowOnTheCurrentActivityInTheSettingsStyleAndNeedOne()
	{
		AlertUtils alertUtils = MainApplication.getApplication().getApplicationGraph().get(AlertUtils.class);
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

		AlertDialog dialog = alertUtils.createAlertBuilder().setMessage("Failed").setPositiveButton("OK", null).show();
		// Runs pending main-looper work so the shown dialog's views exist before its message view
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.parseColor("#212121"), ((TextView) dialog.findViewById(android.R.id.message)).getCurrentTextColor());
		dialog.dismiss();

		// Pausing the only activity leaves no current activity.
		controller.pause();
		assertNull(alertUtils.createAlertBuilder());
	}
}
