package com.taldarix.applab;

import android.content.Context;

import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.library.settings.AcknowledgementActivity;
import com.taldarix.applab.library.settings.SettingsActivity;
import com.taldarix.applab.library.settings.SettingsFragment;
import com.taldarix.applab.utils.ActivityLifecycleService;
import com.taldarix.applab.utils.AlertUtils;

import dagger.Module;
import dagger.Provides;

/**
 * The application's Dagger module: what the graph hands out by name, and the bindings that no
 * {@code @Inject} constructor makes.
 */
@Module(
		injects = {
				AcknowledgementActivity.class,
				ActivityLifecycleService.class,
				AlertUtils.class,
				AnalyticsTracker.class,
				ChromeCustomization.class,
				SettingsActivity.class,
				SettingsFragment.class,
				SettingsService.class
		},
		library = true)
public class ApplicationModule
{
	private final MainApplication _application;

	public ApplicationModule(MainApplication application)
	{
		_application = application;
	}

	@Provides
	MainApplication provideApplication()
	{
		return _application;
	}

	@Provides
	Context provideContext()
	{
		return _application;
	}
}
