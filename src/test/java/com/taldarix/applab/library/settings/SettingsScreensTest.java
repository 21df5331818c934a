/*
 * Robolectric tests of the settings flow, starting from the launcher. The launcher's menu item
 * must start the settings activity. That activity has a white custom title view in its action bar,
 * is locked to portrait, and lists two preferences, the second of which starts the
 * acknowledgements activity. The second test builds the acknowledgements activity directly and
 * checks that its bundled HTML arrives as styled text, with the tags removed, in the dark body
 * colour.
 */
package com.taldarix.applab.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ListView;

import com.taldarix.applab.R;
import com.taldarix.applab.chrome.ChromeTextView;
import com.taldarix.applab.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest
{
	@Test
	public void settingsShowsItsEntriesUnderTheStyledBarAndOpensAcknowledgements()
	{
		// The launcher's menu opens the settings screen.
		CollectionActivity launcher = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		// clickMenuItem sends the item through the activity's options menu handling, but
		// Robolectric only records the resulting activity start. The recorded intent is therefore
		// fetched next and used to build the settings activity by hand.
		shadowOf(launcher).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Building with the captured intent gives SettingsActivity the same component and extras
		// the launcher sent; setup runs create through resume, so the action bar and the list
		// exist.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();

		ChromeTextView title = (ChromeTextView) activity.getSupportActionBar().getCustomView();
		assertEquals("Settings", title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// android.R.id.list is the ListView that a preference screen fills, so the adapter count
		// is the number of top-level preferences.
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Sign in", ((Preference) list.getAdapter().getItem(0)).getTitle().toString());
		assertEquals("Acknowledgements", ((Preference) list.getAdapter().getItem(1)).getTitle().toString());
		// Clicks position 1, the Acknowledgements row, without a view; the test expects this to
		// start AcknowledgementActivity.
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AcknowledgementActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void acknowledgementsRenderTheRawHtml()
	{
		AcknowledgementActivity activity = Robolectric.buildActivity(AcknowledgementActivity.class).setup().get();

		assertEquals("Acknowledgements", ((ChromeTextView) activity.getSupportActionBar().getCustomView()).getText().toString());
		ChromeTextView text = (ChromeTextView) activity.findViewById(R.id.text_view);
		Spanned html = (Spanned) text.getText();
		assertTrue(html.toString().contains("Apache Cordova"));
		// Together, the absence of a literal <b> tag and the presence of at least one StyleSpan
		// show that the markup was parsed into spans rather than shown as text.
		assertFalse(html.toString().contains("<b>"));
		assertTrue(html.getSpans(0, html.length(), StyleSpan.class).length > 0);
		// #212121 is the same text colour AlertUtilsTest expects for alert messages.
		assertEquals(Color.parseColor("#212121"), text.getCurrentTextColor());
	}
}
