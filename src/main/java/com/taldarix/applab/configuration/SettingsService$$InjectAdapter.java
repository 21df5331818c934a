/*
 * Dagger binding that builds the singleton SettingsService from seven other bindings. The linker
 * first calls attach, which looks up each dependency by its fully qualified class name and keeps
 * the returned binding in a field. getDependencies then reports those same seven bindings so the
 * graph can be linked and checked. get builds a new SettingsService from the current value of each
 * binding, so it needs attach to have run first.
 */
package com.taldarix.applab.configuration;

import com.taldarix.applab.utils.BackdoorUtils;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger inject adapter for the SettingsService.
 */
public final class SettingsService$$InjectAdapter extends Binding<SettingsService> implements Provider<SettingsService> {
	  /**
	   * Each field stays null until attach runs, and get dereferences all of them.
	   */
	  private Binding<LocalSettingsReader> localSettingsReader;
	  
	  private Binding<BackgroundExecutor> backgroundExecutor;
	  
	  private Binding<NetworkUtils> networkUtils;
	  
	  private Binding<BackdoorUtils> backdoorUtils;
	  
	  private Binding<ConfigurationService> configurationService;
	  
	  private Binding<HttpUtils> httpUtils;

	  private Binding<PreferencesService> preferencesService;

	  public SettingsService$$InjectAdapter() {
	    // The arguments are the provide key, the members-injection key, a singleton flag of true
	    // that matches the @Singleton annotation on SettingsService, and the class that requires
	    // these bindings.
	    super("com.taldarix.applab.configuration.SettingsService", "members/com.taldarix.applab.configuration.SettingsService", true, SettingsService.class);
	  }

	  /**
	   * {@inheritDoc}
	   */
	  @Override public void attach(Linker linker) {
	    // The key string must match the dependency's fully qualified class name exactly, or the
	    // linker cannot resolve it.
	    localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("com.taldarix.applab.configuration.LocalSettingsReader", SettingsService.class, getClass().getClassLoader());
	    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", SettingsService.class, getClass().getClassLoader());
	    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", SettingsService.class, getClass().getClassLoader());
	    backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.taldarix.applab.utils.BackdoorUtils", SettingsService.class, getClass().getClassLoader());
	    configurationService = (Binding<ConfigurationService>) linker.requestBinding("com.taldarix.applab.configuration.ConfigurationService", SettingsService.class, getClass().getClassLoader());
	    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.taldarix.applab.utils.HttpUtils", SettingsService.class, getClass().getClassLoader());
		  preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.taldarix.applab.utils.PreferencesService", SettingsService.class, getClass().getClassLoader());
	  }

	  /**
	   * {@inheritDoc}
	   *
	   * @param getBindings the set of dependent bindings.
	   */
	  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	    // Only getBindings is filled, because SettingsService takes all its dependencies through
	    // its constructor and has no injected fields.
	    getBindings.add(localSettingsReader);
	    getBindings.add(backgroundExecutor);
	    getBindings.add(networkUtils);
	    getBindings.add(backdoorUtils);
	    getBindings.add(configurationService);
	    getBindings.add(httpUtils);
		  getBindings.add(preferencesService);
	  }

	  /**
	   * {@inheritDoc}
	   *
	   * @return a new injected instance.
	   */
	  @Override public SettingsService get() {
	    // The arguments must stay in the constructor's parameter order. Building the service also
	    // loads settings, registers a network-change handler and schedules an endpoint refresh.
	    SettingsService result = new SettingsService(localSettingsReader.get(), backgroundExecutor.get(), networkUtils.get(), backdoorUtils.get(), configurationService.get(), httpUtils.get(), preferencesService.get());
	    return result;
	  }
	}
