/*
 * Builds ConfigurationParser instances for Dagger's object graph. The linker calls attach first to
 * resolve the BaseXmlParser members binding. getDependencies reports that binding as a
 * member-injection dependency. get then creates a parser with the no-argument constructor and
 * hands all field injection to the superclass binding, because ConfigurationParser declares no
 * injected fields of its own.
 */
package com.taldarix.applab.configuration;

import com.taldarix.applab.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ConfigurationParser}'s constructor.
 * 
 */
public final class ConfigurationParser$$InjectAdapter extends Binding<ConfigurationParser>
		implements
			MembersInjector<ConfigurationParser>,
			Provider<ConfigurationParser>
{
	/**
	 * Holds the BaseXmlParser members binding. It stays null until attach runs, so get or
	 * injectMembers called before linking would throw NullPointerException.
	 */
	private Binding<BaseXmlParser>	supertype;

	public ConfigurationParser$$InjectAdapter()
	{
		// The true flag registers this binding as a singleton, matching the Singleton annotation
		// on ConfigurationParser.
		super(
				"com.taldarix.applab.configuration.ConfigurationParser",
				"members/com.taldarix.applab.configuration.ConfigurationParser",
				true,
				ConfigurationParser.class);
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
		supertype = (Binding<BaseXmlParser>)linker.requestBinding(
				"members/com.taldarix.applab.utils.BaseXmlParser",
				ConfigurationParser.class,
				getClass().getClassLoader(),
				false,
				true);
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
		// Goes into the member-injection set, not the get set, because the constructor takes no
		// arguments.
		injectMembersBindings.add(supertype);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return ConfigurationParser
	 */
	@Override
	public ConfigurationParser get()
	{
		ConfigurationParser result = new ConfigurationParser();
		injectMembers(result);
		return result;

	}

	/**
	 * Inject members.
	 * 
	 * @param object
	 *            ConfigurationParser
	 */
	@Override
	public void injectMembers(ConfigurationParser object)
	{
		// Injection goes only through the superclass binding, since every injected member of
		// ConfigurationParser is inherited from BaseXmlParser.
		supertype.injectMembers(object);
	}
}
