/*
 * Prepares a Robolectric test process and then drains it. onCreate starts StandInServer, gives the
 * fake file system room and resets Glide's process-wide state, all before the real
 * MainApplication.onCreate runs. onTerminate pauses and destroys the tracked activities, then
 * polls until no other thread is running code of the app's package, for at most ten seconds.
 */
package com.taldarix.applab;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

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
			// A start failure surfaces as IllegalStateException, so app creation fails at once
			// instead of letting tests run without the server.
			StandInServer.start();
			// Robolectric's storage has no room unless a test says so: here, 4 GB.
			ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
			// Glide is one per process, and it waits for ever on a load whose answer was posted to
			// an earlier test's main thread: each test gets a Glide of its own.
			Method tearDown = Glide.class.getDeclaredMethod("tearDown");
			tearDown.setAccessible(true);
			tearDown.invoke(null);
			Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
			applicationManager.setAccessible(true);
			// Cleared so that the previous test's application RequestManager is not reused with
			// the fresh Glide.
			applicationManager.set(RequestManagerRetriever.get(), null);
		}
		catch (IOException | ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/**
	 * Robolectric ends each test here. Its activities are destroyed, and the app's threads finish
	 * the work the test started: Robolectric would run their late posts to the main thread while it
	 * sets up the next test, and the model's statically injected persistence would store their
	 * results in the next test's database.
	 */
	@Override
	public void onTerminate()
	{
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// RESUMED comes first because those activities need onPause before onDestroy; paused,
		// stopped and created ones go straight to onDestroy.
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
		try
		{
			// A 10000 ms deadline with 20 ms sleeps gives about 500 checks at most; once it
			// passes, termination goes on even with threads still at work.
			for (long end = System.currentTimeMillis() + 10000; isAppWorking() && System.currentTimeMillis() < end; )
			{
				Thread.sleep(20);
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag and still lets termination go ahead.
			Thread.currentThread().interrupt();
		}
		super.onTerminate();
	}

	private static boolean isAppWorking()
	{
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
		{
			for (StackTraceElement frame : thread.getValue())
			{
				// Any frame of a class under the app's package or its subpackages counts, even on
				// a thread merely waiting inside app code. The calling thread is skipped, since it
				// is running this very check.
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(MainApplication.class.getPackage().getName() + "."))
				{
					return true;
				}
			}
		}
		return false;
	}
}
