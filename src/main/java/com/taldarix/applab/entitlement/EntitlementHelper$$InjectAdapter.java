/*
 * Builds and populates EntitlementHelper instances for Dagger's runtime graph. attach resolves one
 * binding for each of the seven field dependencies, and getDependencies reports them all as
 * members-injection dependencies. get calls the no-arg constructor and then injectMembers, which
 * sets every field from its binding. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.taldarix.applab.entitlement;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.operation.VersionedEntityMimeTypes;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link dagger.internal.Binding Binding} implementation for
 * {@link com.taldarix.applab.entitlement.EntitlementHelper}.
 */
public final class EntitlementHelper$$InjectAdapter extends
        Binding<EntitlementHelper> implements Provider<EntitlementHelper>,
        MembersInjector<EntitlementHelper> {
    /**
     * Each binding is null until attach assigns it, and injectMembers calls get on each one.
     */
    private Binding<EntitlementService> _entitlementService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<PreferencesService> _preferencesService;
    private Binding<VersionedEntityMimeTypes> _versionedMimeTypes;

    public EntitlementHelper$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key and a singleton flag of
        // true, which matches the @Singleton annotation on EntitlementHelper; the class is passed
        // as the required-by source.
        super("com.taldarix.applab.entitlement.EntitlementHelper", "members/com.taldarix.applab.entitlement.EntitlementHelper", true,
                EntitlementHelper.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names. EntitlementHelper.class is given as the requester,
        // and the adapter's own class loader is used to load each dependency class.
        _entitlementService =
                (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", EntitlementHelper.class,
                        getClass().getClassLoader());
        _networkUtils =
                (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", EntitlementHelper.class,
                        getClass().getClassLoader());
        _httpUtils =
                (Binding<HttpUtils>) linker.requestBinding("com.taldarix.applab.utils.HttpUtils", EntitlementHelper.class,
                        getClass().getClassLoader());
        _settingsService =
                (Binding<SettingsService>) linker.requestBinding("com.taldarix.applab.configuration.SettingsService", EntitlementHelper.class,
                        getClass().getClassLoader());
        _entityParser =
                (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.taldarix.applab.utils.EntityDeliveryServiceParser",
                        EntitlementHelper.class,
                        getClass().getClassLoader());
        _preferencesService =
                (Binding<PreferencesService>) linker.requestBinding("com.taldarix.applab.utils.PreferencesService", EntitlementHelper.class,
                        getClass().getClassLoader());
        _versionedMimeTypes =
                (Binding<VersionedEntityMimeTypes>) linker.requestBinding("com.taldarix.applab.operation.VersionedEntityMimeTypes",
                        EntitlementHelper.class, getClass().getClassLoader());
    }

    /**
     * Used internally retrieve the bindings for all
     * dependencies/injectable members of the class this adapter binds.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members-injection set and none into the constructor set,
        // because the constructor takes no arguments and all seven values are injected into
        // fields.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_versionedMimeTypes);
    }

    /**
     * Invokes the no-arg constructor, injects any members the injectable
     * class may have, and returns the result.
     */
    @Override
    public EntitlementHelper get() {
        // The fresh instance has all seven fields null until injectMembers fills them, so it must
        // not be used before that call.
        EntitlementHelper result = new EntitlementHelper();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any required dependencies into {@code t}.
     */
    @Override
    public void injectMembers(EntitlementHelper t) {
        // These direct assignments compile only because EntitlementHelper's @Inject fields are
        // package-private and this adapter is in the same package. Each binding's get may create a
        // new instance or return a shared one, depending on how that dependency is bound.
        t._entitlementService = _entitlementService.get();
        t._networkUtils = _networkUtils.get();
        t._httpUtils = _httpUtils.get();
        t._settingsService = _settingsService.get();
        t._entityParser = _entityParser.get();
        t._preferencesService = _preferencesService.get();
        t._versionedMimeTypes = _versionedMimeTypes.get();
    }
}
