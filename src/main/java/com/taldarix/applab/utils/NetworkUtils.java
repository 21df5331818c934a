/*
 * Reports whether the device is connected and dispatches a PropertyChange signal on every
 * connectivity broadcast. The receiver is registered in the constructor on the given context and
 * is never unregistered, so it lasts as long as that context. Each dispatch reads isOnline afresh
 * instead of keeping the last state.
 */
package com.taldarix.applab.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's connectivity, and a signal on each change of it.
 */
@Singleton
public class NetworkUtils
{
	private final ConnectivityManager _connectivityManager;
	private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;

	@Inject
	@SuppressWarnings("deprecation")
	public NetworkUtils(Context context, SignalFactory signalFactory)
	{
		// Connectivity is read through the deprecated NetworkInfo API, hence the warning
		// suppressions.
		_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_networkChangedSignal = signalFactory.createSignal();
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				boolean isOnline = isOnline();
				// The old value is given as the opposite of the new one, not the last state seen,
				// so a broadcast that changes nothing still reports a flip.
				_networkChangedSignal.dispatch(new PropertyChange<NetworkUtils>(NetworkUtils.this, "isOnline", !isOnline, isOnline, null));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@SuppressWarnings("deprecation")
	public boolean isOnline()
	{
		NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();
		// No active network counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal()
	{
		return _networkChangedSignal;
	}
}
