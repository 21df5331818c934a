/*
 * Fills a CollectionViewController's seventeen injected fields through Dagger's Binding and
 * MembersInjector contract. attach asks the Linker for one binding per dependency, keyed by its
 * fully qualified type name; getDependencies reports those bindings; injectMembers takes an
 * instance from each and assigns it straight into the controller field of the same name. attach
 * has to run before injectMembers, since until then every binding field is null. The adapter
 * itself creates no controller, it only fills one made elsewhere.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.content.MediaPlaybackManager;
import com.taldarix.applab.content.MemoryManager;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationManager;
import com.taldarix.applab.operation.download.ApplicationDownloadManager;
import com.taldarix.applab.placeholder.peekaboo.PeekabooManager;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Extends Binding so the Linker can link it like any other binding, and implements MembersInjector
 * so it can fill the fields of an existing controller.
 */
public final class CollectionViewController$$InjectAdapter
    extends
    Binding<CollectionViewController>
    implements
    MembersInjector<CollectionViewController>
{
    /**
     * Each field holds the binding for one dependency and stays null until attach. Adding a
     * dependency takes four matching edits: a field here, a request in attach, an entry in
     * getDependencies and an assignment in injectMembers.
     */
    private Binding<BackgroundExecutor>                 _executor;
    private Binding<EntityFactory>                      _entityFactory;
    private Binding<ViewFactory>                        _viewFactory;
    private Binding<ViewControllerFactory>              _controllerFactory;
    private Binding<MemoryManager>                      _memoryManager;
    private Binding<ThreadUtils>                        _threadUtils;
    private Binding<MediaPlaybackManager>               _mediaManager;
    private Binding<PeekabooManager>                    _peekabooManager;
    private Binding<NetworkUtils>                       _networkUtils;
    private Binding<EntitlementService>                 _entitlementService;
    private Binding<CollectionViewUtils>                _collectionViewUtils;
    private Binding<ApplicationDownloadManager>         _applicationDownloadManager;
    private Binding<AuthenticationModel>                _authenticationModel;
    private Binding<DpsCordovaWebViewFactory>           _webViewFactory;
    private Binding<PinManager>                         _pinManager;
    private Binding<OperationManager>                   _operationManager;
    private Binding<OperationFactory>                   _operationFactory;

    /**
     * Arguments are the provide key, the members key, the singleton flag and the requiring object.
     * A null provide key with a "members/" key registers this adapter only for member injection,
     * and false marks it as not a singleton.
     */
    public CollectionViewController$$InjectAdapter()
    {
        super(
            null, "members/com.taldarix.applab.collectionview.controller.CollectionViewController", false,
            CollectionViewController.class);
    }

    /**
     * Each request passes the key, the controller class as requester and this adapter's class
     * loader. The casts are unchecked, so a key bound to a different type is not caught here; it
     * surfaces as a ClassCastException when injectMembers assigns the value to the typed field.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker)
    {
        _executor =
            (Binding<BackgroundExecutor>) linker.requestBinding("com.taldarix.applab.utils.concurrent.BackgroundExecutor",
                CollectionViewController.class, getClass().getClassLoader());
        _entityFactory =
            (Binding<EntityFactory>) linker.requestBinding("com.taldarix.applab.model.factory.EntityFactory",
                CollectionViewController.class, getClass().getClassLoader());
        _viewFactory =
            (Binding<ViewFactory>) linker.requestBinding("com.taldarix.applab.utils.factories.ViewFactory",
                CollectionViewController.class, getClass().getClassLoader());
        _controllerFactory =
            (Binding<ViewControllerFactory>) linker.requestBinding(
                "com.taldarix.applab.collectionview.controller.ViewControllerFactory", CollectionViewController.class,
                getClass().getClassLoader());
        _memoryManager =
            (Binding<MemoryManager>) linker.requestBinding("com.taldarix.applab.content.MemoryManager",
                CollectionViewController.class, getClass().getClassLoader());
        _threadUtils =
            (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils",
                CollectionViewController.class, getClass().getClassLoader());
        _mediaManager =
            (Binding<MediaPlaybackManager>) linker.requestBinding("com.taldarix.applab.content.MediaPlaybackManager",
                CollectionViewController.class, getClass().getClassLoader());
        _peekabooManager =
            (Binding<PeekabooManager>) linker.requestBinding("com.taldarix.applab.placeholder.peekaboo.PeekabooManager",
                CollectionViewController.class, getClass().getClassLoader());
        _networkUtils =
            (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils",
                CollectionViewController.class, getClass().getClassLoader());
        _entitlementService =
            (Binding<EntitlementService>) linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService",
                CollectionViewController.class, getClass().getClassLoader());
        _collectionViewUtils =
            (Binding<CollectionViewUtils>) linker.requestBinding("com.taldarix.applab.collectionview.controller.CollectionViewUtils",
                CollectionViewController.class, getClass().getClassLoader());
        _applicationDownloadManager =
            (Binding<ApplicationDownloadManager>) linker.requestBinding(
                "com.taldarix.applab.operation.download.ApplicationDownloadManager", CollectionViewController.class,
                getClass().getClassLoader());
        _authenticationModel =
            (Binding<AuthenticationModel>) linker.requestBinding("com.taldarix.applab.auth.AuthenticationModel",
                CollectionViewController.class, getClass().getClassLoader());
        _webViewFactory =
            (Binding<DpsCordovaWebViewFactory>) linker.requestBinding("com.taldarix.applab.webview.DpsCordovaWebViewFactory",
                CollectionViewController.class, getClass().getClassLoader());
        _pinManager =
            (Binding<PinManager>) linker.requestBinding("com.taldarix.applab.collectionview.pinning.PinManager",
                CollectionViewController.class, getClass().getClassLoader());
        _operationManager =
            (Binding<OperationManager>) linker.requestBinding("com.taldarix.applab.operation.OperationManager",
                CollectionViewController.class, getClass().getClassLoader());
        _operationFactory =
            (Binding<OperationFactory>) linker.requestBinding("com.taldarix.applab.operation.OperationFactory",
                CollectionViewController.class, getClass().getClassLoader());
    }

    /**
     * All seventeen bindings are reported as field-injection dependencies; getBindings stays empty
     * because this adapter has no constructor or provider parameters to satisfy.
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_peekabooManager);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_applicationDownloadManager);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_webViewFactory);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_operationFactory);
    }

    /**
     * Assigns in declaration order, calling get() on each binding. The fields are written
     * directly, so they must be visible from this package. Calling this before attach hits a null
     * binding and throws NullPointerException; if any get() throws, earlier fields are already set
     * and later ones keep their old values.
     */
    @Override
    public void injectMembers(final CollectionViewController object)
    {
        object._executor = _executor.get();
        object._entityFactory = _entityFactory.get();
        object._viewFactory = _viewFactory.get();
        object._controllerFactory = _controllerFactory.get();
        object._memoryManager = _memoryManager.get();
        object._threadUtils = _threadUtils.get();
        object._mediaManager = _mediaManager.get();
        object._peekabooManager = _peekabooManager.get();
        object._networkUtils = _networkUtils.get();
        object._entitlementService = _entitlementService.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._applicationDownloadManager = _applicationDownloadManager.get();
        object._authenticationModel = _authenticationModel.get();
        object._webViewFactory = _webViewFactory.get();
        object._pinManager = _pinManager.get();
        object._operationManager = _operationManager.get();
        object._operationFactory = _operationFactory.get();
    }
}
