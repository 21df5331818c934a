package com.taldarix.applab;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * The application under Robolectric, which takes a {@code Test}-prefixed Application of the
 * manifest's package: the stand-in services run before the app starts.
 */
public class TestMainApplication extends MainApplication
{
	@Override
	public void onCreate()
	{
		try
		{
			StandInServer.start();
			// Glide is one per process, and it waits for ever on a load whose answer was posted to
			// an earlier test's main thread: each test gets a Glide of its own.
			Method tearDown = Glide.class.getDeclaredMethod("tearDown");
			tearDown.setAccessible(true);
			tearDown.invoke(null);
			Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
			applicationManager.setAccessible(true);
			applicationManager.set(RequestManagerRetriever.get(), null);
		}
		catch (IOException | ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/**
	 * Robolectric ends each test here. Its activities are destroyed with it: the loads they started
	 * still post to the main thread, and Robolectric runs those posts while it sets up the next test.
	 */
	@Override
	public void onTerminate()
	{
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		for (Stage stage : new Stage[] { Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.CREATED })
		{
			for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
			{
				if (stage == Stage.RESUMED)
				{
					instrumentation.callActivityOnPause(activity);
				}
				instrumentation.callActivityOnDestroy(activity);
			}
		}
		super.onTerminate();
	}
}
