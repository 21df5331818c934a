/*
 * Dagger binding that creates CollectionFragment instances and fills in their nine injected
 * fields. attach resolves each dependency through the linker by its type's key, getDependencies
 * reports all of them as members-injection dependencies, and get or injectMembers copies each
 * resolved value into the fragment's field. attach must run before get or injectMembers, since the
 * binding fields stay null until then.
 */
package com.taldarix.applab.collectionview;

import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.controller.CollectionViewUtils;
import com.taldarix.applab.collectionview.controller.ViewControllerFactory;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves as both the provider of new fragments and the injector for fragments the framework
 * creates itself.
 */
public final class CollectionFragment$$InjectAdapter extends Binding<CollectionFragment>
        implements MembersInjector<CollectionFragment>, Provider<CollectionFragment> {
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ChromeCustomization> _chromeCustomization;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ViewFactory> _viewFactory;
    private Binding<PinManager> _pinManager;

    public CollectionFragment$$InjectAdapter() {
        // The arguments are the provide key, the members key, the singleton flag and the requiring
        // class. With the flag false, each get builds a new fragment.
        super("com.taldarix.applab.collectionview.CollectionFragment", "members/com.taldarix.applab.collectionview.CollectionFragment", false, CollectionFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names. CollectionFragment.class is recorded as the class
        // that requires them, and this adapter's class loader is used to look up their bindings.
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.taldarix.applab.collectionview.controller.ViewControllerFactory", CollectionFragment.class, getClass().getClassLoader());
        _collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.taldarix.applab.collectionview.controller.CollectionViewUtils", CollectionFragment.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.taldarix.applab.signal.SignalFactory", CollectionFragment.class, getClass().getClassLoader());
        _chromeCustomization = (Binding<ChromeCustomization>) linker.requestBinding("com.taldarix.applab.chrome.ChromeCustomization", CollectionFragment.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.taldarix.applab.utils.DeviceUtils", CollectionFragment.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor", CollectionFragment.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", CollectionFragment.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.taldarix.applab.utils.factories.ViewFactory", CollectionFragment.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.taldarix.applab.collectionview.pinning.PinManager", CollectionFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Each binding goes into the members set and none into the get set, because the fragment
        // receives them as fields rather than constructor arguments.
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_chromeCustomization);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_pinManager);
    }

    @Override
    public CollectionFragment get() {
        // Uses the no-argument constructor, then injects, so the fields are unset until
        // injectMembers returns.
        CollectionFragment result = new CollectionFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CollectionFragment object) {
        // Assigns the fields directly, which requires that they be visible within the package;
        // each call to get on a binding yields the value to store.
        object._controllerFactory = _controllerFactory.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._signalFactory = _signalFactory.get();
        object._chromeCustomization = _chromeCustomization.get();
        object._deviceUtils = _deviceUtils.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._viewFactory = _viewFactory.get();
        object._pinManager = _pinManager.get();
    }
}
