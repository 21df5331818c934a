/*
 * Builds AcknowledgementActivity instances for the Dagger 1 object graph and fills their injected
 * fields. attach must run first. It asks the Linker for bindings of DeviceUtils,
 * ChromeCustomization and FontUtils, plus the members-only binding of DpsActivity, and keeps each
 * one in a field. getDependencies reports those four bindings as field dependencies. get() creates
 * an activity with its no-argument constructor and hands it to injectMembers. injectMembers copies
 * one value from each binding into the activity's fields, then lets the supertype binding fill the
 * fields that DpsActivity declares.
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

public final class AcknowledgementActivity$$InjectAdapter extends Binding<com.taldarix.applab.library.settings.AcknowledgementActivity>
		implements MembersInjector<com.taldarix.applab.library.settings.AcknowledgementActivity>, Provider<com.taldarix.applab.library.settings.AcknowledgementActivity> {
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<ChromeCustomization> _chromeCustomization;
	private Binding<FontUtils> _fontUtils;
	private Binding<DpsActivity> supertype;

	public AcknowledgementActivity$$InjectAdapter() {
		// The first key serves provision and the "members/" key serves field injection. False
		// marks the binding as not a singleton, so every get() call yields a new activity.
		super("com.taldarix.applab.library.settings.AcknowledgementActivity", "members/com.taldarix.applab.library.settings.AcknowledgementActivity", false, com.taldarix.applab.library.settings.AcknowledgementActivity.class);
	}

	@Override
	public void attach(Linker linker) {
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", com.taldarix.applab.library.settings.AcknowledgementActivity.class, getClass().getClassLoader());
		_chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", com.taldarix.applab.library.settings.AcknowledgementActivity.class, getClass().getClassLoader());
		_fontUtils = (Binding<FontUtils>) linker.requestBinding("com.taldarix.applab.utils.FontUtils", com.taldarix.applab.library.settings.AcknowledgementActivity.class, getClass().getClassLoader());
		// The "members/" key asks only for DpsActivity's field injector, not for a way to
		// construct a DpsActivity, because the object already exists when this binding is used.
		supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.taldarix.applab.utils.DpsActivity", com.taldarix.applab.library.settings.AcknowledgementActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// getBindings stays empty because the constructor takes no arguments. All four bindings
		// are needed only for field injection.
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_chromeCustomization);
		injectMembersBindings.add(_fontUtils);
		injectMembersBindings.add(supertype);
	}

	@Override
	public com.taldarix.applab.library.settings.AcknowledgementActivity get() {
		com.taldarix.applab.library.settings.AcknowledgementActivity result = new com.taldarix.applab.library.settings.AcknowledgementActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(com.taldarix.applab.library.settings.AcknowledgementActivity object) {
		// Each binding field is null until attach has run, so calling this before linking throws
		// NullPointerException. The subclass fields are set before the supertype's fields.
		object._deviceUtils = _deviceUtils.get();
		object._chromeCustomization = _chromeCustomization.get();
		object._fontUtils = _fontUtils.get();
		supertype.injectMembers(object);
	}

}
