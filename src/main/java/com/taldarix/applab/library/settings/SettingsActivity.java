/*
 * Hosts the settings screen. The action bar and status bar are styled from the chrome descriptors,
 * and the content area is filled with a SettingsFragment. The constructor injects the activity's
 * fields from the application graph, so they are ready before onCreate runs. onCreate styles the
 * bars, sets orientation, then builds and injects the fragment and places it in the window's
 * content view. The home button acts as back.
 */
package com.taldarix.applab.library.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeTextView;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.FontUtils;

import javax.inject.Inject;

/**
 * This class hosts the default settings.
 */
public class SettingsActivity extends DpsActivity
{
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject FontUtils _fontUtils;

    public SettingsActivity()
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ChromeStyleDescriptor csd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (csd != null)
        {
            // Background and title are decided separately. A navigation style without primaryColor
            // still tints the bar but keeps the standard title and default up arrow.
            if (csd.backgroundColor != null)
            {
                actionBar.setBackgroundDrawable(new ColorDrawable(csd.backgroundColor));
            }
            if (csd.primaryColor != null)
            {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                ChromeTextView titleView = new ChromeTextView(getBaseContext());
                titleView.setText(R.string.menu_settings);
                titleView.setCustomStyle(csd, _fontUtils);
                actionBar.setCustomView(titleView);
                Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE,
                    R.drawable.ic_action_back_white, false);
                // A null drawable keeps the default up indicator.
                if (backArrow != null)
                {
                    actionBar.setHomeAsUpIndicator(backArrow);
                }
            }
            else
            {
                actionBar.setTitle(R.string.menu_settings);
            }
            // Status bar coloring is reached only when a navigation style exists.
            // setStatusBarColor needs API 21, and the system bar flag must be set for the color to
            // show.
            ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null)
            {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        }
        else
        {
            actionBar.setTitle(R.string.menu_settings);
        }
        _deviceUtils.setOrientation(this);

        // The fragment is created with new, so its fields are injected explicitly before it is
        // added.
        SettingsFragment fragment = new SettingsFragment();
        MainApplication.getApplication().getApplicationGraph().inject(fragment);
        // No setContentView is called, so replacing android.R.id.content puts the fragment in the
        // window's root content view. commit schedules the transaction rather than running it at
        // once.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow acts like back. The item still goes to super, and super's result is
            // returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
