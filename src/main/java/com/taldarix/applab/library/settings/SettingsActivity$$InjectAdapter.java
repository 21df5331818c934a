/*
 * Supplies SettingsActivity instances to the Dagger 1 graph and injects their fields. The Linker
 * must first call attach, which resolves bindings for DeviceUtils, ChromeCustomization, FontUtils
 * and the members-only binding of DpsActivity. getDependencies lists these four as field
 * dependencies. get() constructs an activity with new and passes it to injectMembers.
 * injectMembers assigns the three subclass fields from their bindings and then delegates to the
 * DpsActivity binding for the inherited fields.
 */
package com.taldarix.applab.library.settings;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsActivity$$InjectAdapter extends Binding<com.taldarix.applab.library.settings.SettingsActivity>
		implements MembersInjector<com.taldarix.applab.library.settings.SettingsActivity>, Provider<com.taldarix.applab.library.settings.SettingsActivity> {
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;
	private Binding<DpsActivity> supertype;

	public SettingsActivity$$InjectAdapter() {
		// The provide key and the "members/" key name the same class. False means no instance is
		// cached, so every get() creates a new activity.
		super("com.taldarix.applab.library.settings.SettingsActivity", "members/com.taldarix.applab.library.settings.SettingsActivity", false, com.taldarix.applab.library.settings.SettingsActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", com.taldarix.applab.library.settings.SettingsActivity.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", com.taldarix.applab.library.settings.SettingsActivity.class, getClass().getClassLoader());
		_fontUtils = (Binding<FontUtils>) linker.requestBinding("com.taldarix.applab.utils.FontUtils", com.taldarix.applab.library.settings.SettingsActivity.class, getClass().getClassLoader());
		// Only DpsActivity's field injector is requested here, because the activity already exists
		// when inherited fields are filled.
		supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.taldarix.applab.utils.DpsActivity", com.taldarix.applab.library.settings.SettingsActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Nothing goes into getBindings, since construction needs no arguments.
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public com.taldarix.applab.library.settings.SettingsActivity get() {
		com.taldarix.applab.library.settings.SettingsActivity result = new com.taldarix.applab.library.settings.SettingsActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(com.taldarix.applab.library.settings.SettingsActivity object) {
		// These fields stay null until attach runs, so this method depends on linking having
		// happened. The subclass fields are filled before the inherited ones.
		object._deviceUtils = _deviceUtils.get();
		object._chromeCustomization = _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
		supertype.injectMembers(object);
	}

}
