/*
 * Sets up process-wide state when Android creates the application. It stores itself in a static,
 * builds the ObjectGraph from ApplicationModule and fills the static injections. It then
 * subscribes to activity resume and pause signals to track the foreground activity, and finally
 * requests SettingsService. The static accessors read the stored instance, so they depend on
 * onCreate having run; before that, all but getCurrentActivity throw NullPointerException.
 */
package com.taldarix.applab;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.ActivityLifecycleService;

import dagger.ObjectGraph;

/**
 * The application: builds the object graph, runs the static injections and starts the endpoint
 * warm-up.
 */
public class MainApplication extends Application
{
	private static MainApplication _application;
	/**
	 * Volatile because the signal handlers write it and a static getter that any thread may call
	 * reads it, so each read sees the latest write.
	 */
	private static volatile Activity _currentActivity;

	private ObjectGraph _applicationGraph;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored before the graph is built, so code run during graph creation or static injection
		// can already use the static accessors.
		_application = this;
		_applicationGraph = ObjectGraph.create(new ApplicationModule(this));
		_applicationGraph.injectStatics();

		ActivityLifecycleService activityLifecycleService = _applicationGraph.get(ActivityLifecycleService.class);
		activityLifecycleService.getActivityResumedSignal().add(new Signal.Handler<Activity>()
		{
			@Override
			public void onDispatch(Activity activity)
			{
				_currentActivity = activity;
			}
		});
		activityLifecycleService.getActivityPausedSignal().add(new Signal.Handler<Activity>()
		{
			@Override
			public void onDispatch(Activity activity)
			{
				// Clears only when the paused activity is the one last resumed. If a pause is
				// dispatched after another activity's resume, an unconditional clear would wipe
				// the newer activity.
				if (_currentActivity == activity)
				{
					_currentActivity = null;
				}
			}
		});

		// Creating the settings service starts the endpoint warm-up.
		_applicationGraph.get(SettingsService.class);
	}

	/**
	 * The reference to the publication of the project: the stored one, or a new one to a shell of
	 * the publication that SettingsService names.
	 */
	public static UnversionedReference<Publication> getPublication()
	{
		SettingsService settingsService = _application._applicationGraph.get(SettingsService.class);
		Publication publication = _application._applicationGraph.get(EntityFactory.class)
				.createPublication(settingsService.getProjectId(), settingsService.getPublicationHref());
		publication.backgroundPersist();
		return publication.getPublication();
	}

	public static MainApplication getApplication()
	{
		return _application;
	}

	public ObjectGraph getApplicationGraph()
	{
		return _applicationGraph;
	}

	public static Context getAppContext()
	{
		return _application.getApplicationContext();
	}

	/**
	 * @return the resumed activity, or null when none is in the foreground.
	 */
	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}

	public static boolean isTablet()
	{
		// The threshold is a smallest width of 600dp, so the answer is the same in either
		// orientation. A 360dp-wide phone returns false and a 600dp device returns true.
		return getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isPreflight()
	{
		return getAppContext().getResources().getBoolean(R.bool.preflight);
	}

	public static boolean isPerformance()
	{
		return getAppContext().getResources().getBoolean(R.bool.performance);
	}

	public static String getViewerVersion()
	{
		try
		{
			return getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Callers get null when the package info is missing; Launch prints whatever this
			// returns.
			return null;
		}
	}
}
