package com.taldarix.applab.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's own activities: an AppCompat activity, so that they have the support
 * action bar on every Android version.
 */
public class DpsActivity extends AppCompatActivity
{
}
