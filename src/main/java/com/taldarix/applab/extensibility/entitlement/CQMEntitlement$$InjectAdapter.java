/*
 * Dagger binding that creates CQMEntitlement objects and fills their four injected service fields.
 * attach looks up the entitlement service, purchasing service, background executor and database
 * utilities by key, plus the members binding of the CQMCordovaPlugin superclass. getDependencies
 * lists all five as members-injection dependencies so they are linked before use. get calls the
 * no-argument constructor and then injectMembers, which assigns each field from its binding before
 * passing the object to the superclass binding.
 */
package com.taldarix.applab.extensibility.entitlement;

import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.extensibility.CQMCordovaPlugin;
import com.taldarix.applab.purchasing.PurchasingService;
import com.taldarix.applab.utils.DatabaseUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter for CQMEntitlement
 */

public final class CQMEntitlement$$InjectAdapter extends Binding<CQMEntitlement> implements MembersInjector<CQMEntitlement>, Provider<CQMEntitlement> {
    /**
     * Each binding stays null until attach runs, so get and injectMembers work only after linking.
     */
    private Binding<EntitlementService> _entitlementService;
    private Binding<PurchasingService> _purchasingService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<CQMCordovaPlugin> supertypeBinding;

    public CQMEntitlement$$InjectAdapter() {
        // Passes the provide key and the members key under which this binding is registered.
        super("com.taldarix.applab.extensibility.entitlement.CQMEntitlement", "members/com.taldarix.applab.extensibility.entitlement.CQMEntitlement", false, CQMEntitlement.class);
    }

    @Override
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", CQMEntitlement.class, getClass().getClassLoader());
        _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.taldarix.applab.purchasing.PurchasingService", CQMEntitlement.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", CQMEntitlement.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.taldarix.applab.utils.DatabaseUtils", CQMEntitlement.class, getClass().getClassLoader());
        supertypeBinding = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.taldarix.applab.extensibility.CQMCordovaPlugin", CQMEntitlement.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_purchasingService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(supertypeBinding);
    }

    @Override
    public CQMEntitlement get() {
        CQMEntitlement result = new CQMEntitlement();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CQMEntitlement object) {
        // Fields are assigned directly, which needs them to be package-visible in CQMEntitlement.
        // The superclass binding runs last.
        object._entitlementService = _entitlementService.get();
        object._purchasingService = _purchasingService.get();
        object._executor = _executor.get();
        object._databaseUtils = _databaseUtils.get();
        supertypeBinding.injectMembers(object);
    }
}
