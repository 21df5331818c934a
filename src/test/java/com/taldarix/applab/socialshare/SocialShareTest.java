package com.taldarix.applab.socialshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;

import com.adobe.mobile.Analytics;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest
{
	private static final String URL = "https://share.applab.example/top";

	private static void addShareApp(String packageName, String activityName) throws Exception
	{
		ComponentName component = new ComponentName(packageName, activityName);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(MainApplication.getAppContext().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(MainApplication.getAppContext().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	@Test
	public void theShareActionOffersEachAppItsTextAndTracksTheChannelOfTheAppChosen() throws Exception
	{
		addShareApp("com.facebook.katana", "com.facebook.composer.ShareActivity");
		addShareApp("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		addShareApp("org.example.notes", "org.example.notes.NoteActivity");
		Analytics.clear();
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		for (int i = 0; i < 200 && activity.getHudViewController().getShareElement() == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		shadowOf(activity).clickMenuItem(R.id.menu_share);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The known apps come first; the last app's intent is the chooser's own.
		Parcelable[] initialIntents = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		Intent gmail = (Intent) initialIntents[0];
		assertEquals("text/html", gmail.getType());
		assertEquals("Top", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
		String mail = gmail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(mail, mail.contains("The newest stories of the sample.") && mail.contains("Shared via AppLab"));
		Intent facebook = (Intent) initialIntents[1];
		assertEquals(new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity"), facebook.getComponent());
		assertEquals(URL, facebook.getStringExtra(Intent.EXTRA_TEXT));
		Intent notes = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Top " + URL, notes.getStringExtra(Intent.EXTRA_TEXT));

		// The chooser fills the app chosen into the tracking broadcast it was given.
		PendingIntent tracking = PendingIntent.getBroadcast(activity, 0, new Intent("social.analytics.share").setPackage(activity.getPackageName()),
				PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
		tracking.send(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, facebook.getComponent()));
		shadowOf(Looper.getMainLooper()).idle();
		Analytics.Hit share = Analytics.getHits().get(Analytics.getHits().size() - 1);
		assertEquals("SocialShare", share.name);
		assertEquals("Facebook", share.contextData.get("shareChannel"));
		assertEquals("top", share.contextData.get("collectionName"));
	}
}
