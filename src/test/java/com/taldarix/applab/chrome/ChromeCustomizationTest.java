/*
 * Checks ChromeCustomization, looked up in the application graph. For the status bar style,
 * getCustomDrawable returns null unless its last argument is true, and the navigation bar style's
 * drawable carries a colour filter. registerViews gives a plain view the update pill style's
 * colour as its background.
 */
package com.taldarix.applab.chrome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChromeCustomizationTest
{
	@Test
	public void drawablesAreTintedOnlyWhereTheStyleHasTheColourAndPlainViewsTakeTheBackground()
	{
		ChromeCustomization chrome = MainApplication.getApplication().getApplicationGraph().get(ChromeCustomization.class);

		assertNull(chrome.getCustomDrawable(ChromeViewType.STATUS_BAR_STYLE, R.drawable.ic_action_back_white, false));
		assertNotNull(chrome.getCustomDrawable(ChromeViewType.STATUS_BAR_STYLE, R.drawable.ic_action_back_white, true));
		assertNotNull(chrome.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false).getColorFilter());

		View pill = new View(MainApplication.getAppContext());
		chrome.registerViews(ChromeViewType.UPDATE_PILL_STYLE, pill);
		// A plain View has no image to tint, so its background becomes a ColorDrawable of the
		// style's colour.
		assertEquals(Color.parseColor("#1B4F72"), ((ColorDrawable) pill.getBackground()).getColor());
	}
}
