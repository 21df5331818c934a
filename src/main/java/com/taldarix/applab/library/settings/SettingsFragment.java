/*
 * Builds the settings screen in code as two entries: a sign in / sign out entry and an
 * acknowledgements entry. The first entry reads AuthenticationModel when tapped and when its title
 * is drawn. It follows the model's changed signal, which is registered in onCreate and removed in
 * onDestroy, so the model holds the handler only while the fragment exists. Signal dispatches are
 * moved to the UI thread before the title is changed.
 */
package com.taldarix.applab.library.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.taldarix.applab.R;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.auth.WebViewAuthenticationFragment;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * The default settings: a list of entries. Each entry opens its screen or runs its action when
 * tapped.
 */
public class SettingsFragment extends PreferenceFragment
{
	@Inject AuthenticationModel _authenticationModel;
	@Inject OperationFactory _operationFactory;
	@Inject ThreadUtils _threadUtils;

	/**
	 * Assigned in onCreate before the handler is registered, because updateSignInOut dereferences
	 * it.
	 */
	private Preference _signInOut;

	/**
	 * The sign in / sign out entry follows the signed-in state.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
		{
			// The signal may dispatch on any thread, and preference titles must be changed on the
			// UI thread.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateSignInOut();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context context = getActivity();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

		// The sign in / sign out entry, by the signed-in state: the web sign-in dialog, or
		// SignOutOperation.
		_signInOut = new Preference(context);
		_signInOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// The signed-in state is read at tap time, so the action always matches the
				// current state even if the title has not been updated yet.
				if (!_authenticationModel.isSignedIn())
				{
					WebViewAuthenticationFragment.showAuthenticationDialog(getActivity());
				}
				else
				{
					try
					{
						_operationFactory.startSignOut();
					}
					catch (OperationException e)
					{
						// A sign-out that cannot start is only logged; the entry and its title
						// stay as they were.
						DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "Sign out not started");
					}
				}
				// Returning true marks the tap as handled.
				return true;
			}
		});
		screen.addPreference(_signInOut);
		// Sets the first title directly, because the handler only fires on later changes.
		updateSignInOut();
		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

		Preference acknowledgements = new Preference(context);
		acknowledgements.setTitle(R.string.acknowledgements);
		// A preference with an intent starts that activity when tapped, so no listener is needed
		// here.
		acknowledgements.setIntent(new Intent(context, AcknowledgementActivity.class));
		screen.addPreference(acknowledgements);

		setPreferenceScreen(screen);
	}

	@Override
	public void onDestroy()
	{
		// Removes the handler so the model no longer reaches this fragment after it is destroyed.
		_authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
		super.onDestroy();
	}

	private void updateSignInOut()
	{
		_signInOut.setTitle(_authenticationModel.isSignedIn() ? R.string.settings_sign_out : R.string.settings_sign_in);
	}
}
