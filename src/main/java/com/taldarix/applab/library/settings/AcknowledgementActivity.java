/*
 * Shows a scrolling screen of acknowledgement text read from a raw HTML resource and styled by the
 * app's chrome settings. The constructor pulls its three helpers from the application object
 * graph, so they are set before onCreate uses them. onCreate first styles the action bar and
 * status bar from the navigation-bar and status-bar style descriptors. When no navigation style
 * exists, it falls back to a plain title. It then applies orientation and the settings background,
 * and finally loads, parses and shows the text. The action bar's home button goes back.
 */
package com.taldarix.applab.library.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeTextView;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

/**
 * This class displays acknowledgement text.
 */
public class AcknowledgementActivity extends DpsActivity
{
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject FontUtils _fontUtils;

    public AcknowledgementActivity()
    {
        // Injection happens in the constructor, so the three @Inject fields are filled as soon as
        // the framework creates the activity and before onCreate reads them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acknowledgement);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A null descriptor means no custom navigation style, and the else branch then uses the
        // standard action bar title.
        ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (csd != null)
        {
            actionBar.setDisplayShowCustomEnabled(true);
            // The built-in title is hidden because a styled ChromeTextView replaces it as the
            // custom view.
            actionBar.setDisplayShowTitleEnabled(false);
            if (csd.backgroundColor != null)
            {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
            }
            ChromeTextView titleView = new ChromeTextView(getBaseContext());
            titleView.setText(R.string.acknowledgements);
            titleView.setCustomStyle(csd, _fontUtils);
            actionBar.setCustomView(titleView);
            Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE,
                R.drawable.ic_action_back_white, false);
            // A null drawable leaves the default up indicator in place.
            if (backArrow != null)
            {
                actionBar.setHomeAsUpIndicator(backArrow);
            }
            ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            // The status bar is recolored only when a navigation style exists, because this check
            // sits inside the csd branch.
            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null)
            {
                Window window = getWindow();
                // The window must draw system bar backgrounds for a status bar color to show.
                // setStatusBarColor exists only from API 21, hence the version check.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        }
        else
        {
            actionBar.setTitle(R.string.acknowledgements);
        }
        _deviceUtils.setOrientation(this);
        ChromeStyleDescriptor appStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        // The settings style supplies the window background, whether or not a navigation style was
        // found.
        if (appStyleDescriptor != null && appStyleDescriptor.backgroundColor != null)
        {
            getWindow().setBackgroundDrawable(new ColorDrawable(appStyleDescriptor.backgroundColor));
        }
        try
        {
            // The cast expects text_view in the layout to be a ChromeTextView. A mismatch throws
            // ClassCastException, which the catch below absorbs. ScrollingMovementMethod lets the
            // TextView scroll its own content.
            ChromeTextView textView = (ChromeTextView) findViewById(R.id.text_view);
            textView.setMovementMethod(new ScrollingMovementMethod());
            _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);

            /* Get the acknowledgement text file */
            final Resources res = getResources();
            final InputStream inputStream = res.openRawResource(R.raw.acknowledgement);

            /* Extract the text*/
            String text;
            // The buffer is sized by available(). The stream is closed in finally even when read
            // throws.
            final byte[] buffer = new byte[inputStream.available()];
            try
            {
                inputStream.read(buffer);
            }
            finally
            {
                inputStream.close();
            }
            // The bytes are decoded with the platform default charset.
            text = new String(buffer);

            /* Format the text accordingly */
            Spanned convertedText;
            // From API 24 the flag-taking fromHtml is used. FROM_HTML_MODE_LEGACY keeps the
            // behaviour of the one-argument form used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                convertedText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                convertedText = Html.fromHtml(text);
            }

            textView.setText(convertedText);
        }
        catch (Exception e)
        {
            // Any failure while finding, reading or parsing is only logged. The activity stays
            // open, and the text view shows no acknowledgement text.
            DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Tapping the up arrow behaves like the back button. The item is still passed to
            // super, and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
