/*
 * Dagger binding that builds CQMApplication instances and fills their injected fields. attach
 * resolves the push service binding and the members binding of the CQMCordovaPlugin superclass,
 * and getDependencies reports both as members-injection dependencies. get and injectMembers then
 * assign the push service field and hand the object to the superclass binding.
 */
package com.taldarix.applab.extensibility.application;

import com.taldarix.applab.extensibility.CQMCordovaPlugin;
import com.taldarix.applab.push.PushService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Adapter for CQMApplication
 */
public final class CQMApplication$$InjectAdapter extends Binding<CQMApplication> implements MembersInjector<CQMApplication>, Provider<CQMApplication> {
    private Binding<PushService> _pushService;
    private Binding<CQMCordovaPlugin> supertypeBinding;

    /**
     * The first key is the one for providing the object, and the second is for injecting members
     * into an existing one.
     */
    public CQMApplication$$InjectAdapter() {
        super("com.taldarix.applab.extensibility.application.CQMApplication", "members/com.taldarix.applab.extensibility.application.CQMApplication", false, CQMApplication.class);
    }

    @Override
    public void attach(Linker linker) {
        _pushService = (Binding<PushService>) linker.requestBinding("com.taldarix.applab.push.PushService", CQMApplication.class, getClass().getClassLoader());
        supertypeBinding = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.taldarix.applab.extensibility.CQMCordovaPlugin", CQMApplication.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(supertypeBinding);
    }

    @Override
    public CQMApplication get() {
        // Construction needs no arguments, so getDependencies leaves getBindings empty and all
        // wiring happens in injectMembers.
        CQMApplication result = new CQMApplication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CQMApplication object) {
        // The field can be written directly because it is package-private and this adapter shares
        // its package.
        object._pushService = _pushService.get();
        supertypeBinding.injectMembers(object);
    }
}
