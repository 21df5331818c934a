/*
 * Starts the app under Robolectric and reports on one screen. It reads the application and its
 * settings from the graph and picks the activity. It drives that activity through setup and lets
 * the main looper run for about five seconds. It then measures and lays out the decor view at a
 * fixed pixel size, prints the view tree and writes a PNG of it.
 */
package com.taldarix.applab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldarix.applab.configuration.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command's launcher. Robolectric is the app's Android system here: it creates the
 * manifest's Application (with the stand-in services on this machine), then this launches the
 * manifest's launcher activity (or the one -Dlaunch.activity names), prints its view tree and saves
 * a screenshot to target/launch.png.
 * Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch
{
	private static final int WIDTH = 1080;
	private static final int HEIGHT = 1920;

	@Test
	public void launch() throws Exception
	{
		MainApplication application = MainApplication.getApplication();
		SettingsService settings = application.getApplicationGraph().get(SettingsService.class);
		System.out.println("Application: " + application.getClass().getName() + " " + MainApplication.getViewerVersion());
		System.out.println("Project: " + settings.getProjectId() + ", delivery endpoint: " + settings.getDeliveryEndpoint());

		// -Dlaunch.activity=<class> opens that activity of the app instead of the launcher.
		String activityName = System.getProperty("launch.activity");
		// With the property set, the intent names that class in this app's package. Without it,
		// the package manager's launcher intent is used, and that is null when the manifest
		// declares none.
		Intent intent = activityName != null ? new Intent().setClassName(application, activityName)
				: application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		if (intent == null)
		{
			System.out.println("The manifest has no launcher activity yet.");
			return;
		}
		// The class comes from the intent's component. setup() creates, starts, resumes and shows
		// the activity before the looper is pumped.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Fifty rounds of idling the main looper with 100 ms sleeps take about five seconds. They
		// let work posted from other threads run on the main thread before the tree is captured.
		for (int i = 0; i < 50; i++)
		{
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the root to this size, so the tree is laid out and drawable whatever
		// size the window had.
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the target directory must already exist,
		// or FileOutputStream throws.
		File file = new File("target/launch.png");
		try (OutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view, String indent)
	{
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String id = view.getId() != View.NO_ID && view.getResources() != null ? " #" + safeName(view) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String safeName(View view)
	{
		try
		{
			// The lookup throws for ids with no resource entry, such as ids assigned in code; the
			// raw number is printed instead.
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch (RuntimeException e)
		{
			return String.valueOf(view.getId());
		}
	}
}
