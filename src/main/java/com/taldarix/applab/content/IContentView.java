/*
 * Its one method hands out the Android view behind the content.
 */
package com.taldarix.applab.content;

import android.view.View;

/**
 * Content whose lifecycle a ContentLifecycleDelegate tracks.
 */
public interface IContentView
{
	View getView();
}
