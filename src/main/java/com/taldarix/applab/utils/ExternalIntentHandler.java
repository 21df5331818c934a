/*
 * Opens a link in whatever activity the system has for it and, on request, reports the click to
 * analytics with the overlay it came from. handleUriWithAnalytics calls handleUri and tracks only
 * when an activity was found. The http or https scheme decides whether the click is reported as
 * going to the external browser or to another application.
 */
package com.taldarix.applab.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.articlemodel.parser.OverlayType;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Opens links that the app does not show itself in the activity the system has for them (mail,
 * phone, other apps, the browser). It may be called on any thread.
 */
@Singleton
public class ExternalIntentHandler
{
	/**
	 * Keys of the overlay map given to trackURLClick.
	 */
	static final String OVERLAY_ID = "overlayId";
	static final String OVERLAY_TYPE = "overlayType";

	private final Context _context;
	private final AnalyticsTracker _analyticsTracker;

	@Inject
	public ExternalIntentHandler(Context context, AnalyticsTracker analyticsTracker)
	{
		_context = context;
		_analyticsTracker = analyticsTracker;
	}

	/**
	 * @return false when no activity handles the link
	 */
	public boolean handleUri(Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The context may not be an activity, and Android needs a new task to start an activity
		// from such a context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			_context.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			DpsLog.w(DpsLogCategory.WEBVIEW, "No activity for %s", uri);
			// A link with no activity to open it is logged and reported as not handled instead of
			// throwing.
			return false;
		}
	}

	/**
	 * Opens the link like {@link #handleUri}, and tracks the click of the overlay (or web view)
	 * that it came from.
	 */
	public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType)
	{
		boolean handled = handleUri(uri);
		if (handled)
		{
			Map<String, Object> overlay = new HashMap<>();
			overlay.put(OVERLAY_ID, overlayId);
			// A missing overlay type is tracked as a null tag.
			overlay.put(OVERLAY_TYPE, overlayType == null ? null : overlayType.tag);
			_analyticsTracker.trackURLClick(uri.toString(), UriUtils.isHttpUri(uri) ? AnalyticsTracker.UrlDestination.EXTERNAL_BROWSER
					: AnalyticsTracker.UrlDestination.APPLICATION, overlay);
		}
		return handled;
	}
}
