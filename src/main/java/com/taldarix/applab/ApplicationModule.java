package com.taldarix.applab;

import android.content.Context;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.utils.ActivityLifecycleService;

import dagger.Module;
import dagger.Provides;

/**
 * The application's Dagger module: what the graph hands out by name, and the bindings that no
 * {@code @Inject} constructor makes.
 */
@Module(
		injects = {
				ActivityLifecycleService.class,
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
