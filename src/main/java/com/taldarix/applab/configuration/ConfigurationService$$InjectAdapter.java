/*
 * Builds ConfigurationService instances for Dagger's object graph using field injection. attach
 * resolves bindings for the parser, the preferences factory and the HTTP helper. getDependencies
 * lists them as member-injection dependencies. get creates the service with its empty constructor,
 * then injectMembers assigns the three package-private fields directly, which works because the
 * adapter sits in the same package.
 */
package com.taldarix.applab.configuration;

import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ConfigurationService}'s constructor.
 * 
 */
public final class ConfigurationService$$InjectAdapter extends Binding<ConfigurationService>
		implements
			MembersInjector<ConfigurationService>,
			Provider<ConfigurationService>
{
	/**
	 * Each of these three fields stays null until attach runs, and injectMembers needs all of
	 * them.
	 */
	private Binding<ConfigurationParser>		_configParser;
	private Binding<SharedPreferencesFactory>	_sharedPreferencesFactory;
	private Binding<HttpUtils>	_httpUtils;

	public ConfigurationService$$InjectAdapter()
	{
		super(
				"com.taldarix.applab.configuration.ConfigurationService",
				"members/com.taldarix.applab.configuration.ConfigurationService",
				true,
				ConfigurationService.class);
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
		// These lookups use keys without the members/ prefix, so they ask for fully provided
		// instances rather than member injectors.
		_configParser = (Binding<ConfigurationParser>)linker.requestBinding(
				"com.taldarix.applab.configuration.ConfigurationParser",
				ConfigurationService.class,
				getClass().getClassLoader());
		_sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding(
				"com.taldarix.applab.utils.SharedPreferencesFactory",
				ConfigurationService.class,
				getClass().getClassLoader());
		_httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.taldarix.applab.utils.HttpUtils", ConfigurationService.class, getClass().getClassLoader());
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
		// All three go into the member-injection set because they fill fields after construction
		// and are not constructor arguments.
		injectMembersBindings.add(_configParser);
		injectMembersBindings.add(_sharedPreferencesFactory);
		injectMembersBindings.add(_httpUtils);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return ConfigurationService
	 */
	@Override
	public ConfigurationService get()
	{
		// Construction comes first, then injection, so the service's fields are unset until
		// injectMembers returns.
		ConfigurationService result = new ConfigurationService();
		injectMembers(result);
		return result;

	}

	/**
	 * Inject members.
	 * 
	 * @param object
	 *            ConfigurationService
	 */
	@Override
	public void injectMembers(ConfigurationService object)
	{
		// Each provider's get supplies the instance; for the singleton parser binding, this is the
		// shared instance.
		object._configParser = _configParser.get();
		object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
		object._httpUtils = _httpUtils.get();
	}
}
