/*
 * Builds LocalSettingsReader instances through constructor injection. attach resolves the Android
 * Context binding, getDependencies reports it as a get-time dependency, and get passes the
 * resolved Context straight to the constructor. This adapter does not implement MembersInjector
 * and has no member-injection step, because the reader has no injected fields.
 */
package com.taldarix.applab.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link LocalSettingsReader}'s constructor.
 * 
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader>
		implements
			Provider<LocalSettingsReader>
{
	/**
	 * Stays null until attach runs, so calling get before linking fails.
	 */
	private Binding<Context>	context;

	public LocalSettingsReader$$InjectAdapter()
	{
		super(
				"com.taldarix.applab.configuration.LocalSettingsReader",
				"members/com.taldarix.applab.configuration.LocalSettingsReader",
				true,
				LocalSettingsReader.class);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param linker
	 *            the binding linker
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		context = (Binding<Context>)linker.requestBinding(
				"android.content.Context",
				LocalSettingsReader.class,
				getClass().getClassLoader());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param getBindings
	 *            the get bindings
	 * @param injectMembersBindings
	 *            the inject members bindings
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Listed in the get set because the Context is a constructor argument rather than an
		// injected field.
		getBindings.add(context);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return LocalSettingsReader
	 */
	@Override
	public LocalSettingsReader get()
	{
		LocalSettingsReader result = new LocalSettingsReader(context.get());
		return result;
	}
}
