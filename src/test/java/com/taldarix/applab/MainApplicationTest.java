/*
 * Checks that Robolectric starts TestMainApplication, that the application graph returns one
 * SettingsService instance across lookups, and that getCurrentActivity follows the resumed
 * activity and becomes null once that activity pauses.
 */
package com.taldarix.applab;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldarix.applab.configuration.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest
{
	@Test
	public void startBuildsTheGraphAndTracksTheResumedActivity()
	{
		MainApplication application = MainApplication.getApplication();
		assertTrue(application instanceof TestMainApplication);
		assertNotNull(application.getApplicationGraph());
		SettingsService settings = application.getApplicationGraph().get(SettingsService.class);
		// assertSame holds only if the graph keeps one instance, not a new one per get.
		assertSame(settings, application.getApplicationGraph().get(SettingsService.class));

		// setup runs create, start and resume, so the activity is current afterwards.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		assertSame(controller.get(), MainApplication.getCurrentActivity());
		controller.pause();
		assertNull(MainApplication.getCurrentActivity());
	}
}
