/*
 * Built for one shared element and registered for the tracking broadcast of one share action. On
 * each broadcast it hands the chosen component and the element to SocialShareService and logs the
 * channel name the service returns. Nothing here unregisters the receiver.
 */
package com.taldarix.applab.socialshare;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.joins.CollectionElement;

/**
 * Receives the tracking broadcast of a share chooser, "social.analytics." + the share action,
 * which carries the app chosen (EXTRA_CHOSEN_COMPONENT), and tracks that app's channel for the
 * element shared.
 */
public class SocialShareTrackingReceiver extends BroadcastReceiver
{
	/**
	 * The share action is appended to this prefix, so each action has its own broadcast and a
	 * receiver hears only its own action.
	 */
	static final String ACTION_PREFIX = "social.analytics.";

	private final SocialShareService _socialShareService;
	private final CollectionElement _collectionElement;

	public SocialShareTrackingReceiver(SocialShareService socialShareService, CollectionElement collectionElement)
	{
		_socialShareService = socialShareService;
		_collectionElement = collectionElement;
	}

	/**
	 * Registers for the tracking broadcast of the share action; only this app sends it.
	 */
	public void register(Context context, String action)
	{
		IntentFilter filter = new IntentFilter(ACTION_PREFIX + action);
		// From Android 13 registerReceiver takes an export flag, and not exported keeps broadcasts
		// from other apps out. Earlier versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(this, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The chosen component may be missing from the intent, in which case null is passed on.
		ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
		// The service both tracks the share and names the channel, which this receiver only logs.
		String channel = _socialShareService.sendAnalytics(component, _collectionElement);
		DpsLog.i(DpsLogCategory.VIEW_CONTROLLER, "Shared %s through %s", _collectionElement, channel);
	}
}
