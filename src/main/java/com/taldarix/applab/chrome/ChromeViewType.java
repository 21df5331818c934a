/*
 * The keys of the chrome styles; a style's type attribute must match one of these names exactly.
 */
package com.taldarix.applab.chrome;

/**
 * The parts of the app's UI whose look the chrome styles (res/xml/chrome.xml) can set.
 */
public enum ChromeViewType
{
	NAVIGATION_BAR_STYLE,
	STATUS_BAR_STYLE,
	SETTINGS,
	UPDATE_PILL_STYLE
}
