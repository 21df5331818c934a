package com.taldarix.applab.library.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.taldarix.applab.R;

/**
 * The default settings: a list of entries. Each entry opens its screen or runs its action when
 * tapped.
 */
public class SettingsFragment extends PreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context context = getActivity();
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

		// The sign in / sign out entry (by the signed-in state: the web sign-in dialog, or
		// SignOutOperation) goes here, above the acknowledgements, with the entitlement UI.

		Preference acknowledgements = new Preference(context);
		acknowledgements.setTitle(R.string.acknowledgements);
		acknowledgements.setIntent(new Intent(context, AcknowledgementActivity.class));
		screen.addPreference(acknowledgements);

		setPreferenceScreen(screen);
	}
}
