/*
 * Fills the injected fields of HtmlCardView for Dagger's object graph. attach looks up one binding
 * per injected field, plus the members binding of CardView. getDependencies reports all of them as
 * members-injection dependencies. injectMembers copies each binding's value into the view and then
 * passes the same object to the CardView binding. attach must run before the other two methods,
 * because every binding field stays null until it does.
 */
package com.taldarix.applab.browseview.view;

import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationManager;
import com.taldarix.applab.operation.purge.PurgeManager;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.ViewUtils;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlCardView$$InjectAdapter extends Binding<HtmlCardView>
    implements MembersInjector<HtmlCardView>
{
    /**
     * The fields are filled by attach, and injectMembers reads them later, so that is the order of
     * calls the linker must follow.
     */
    private Binding<OperationManager> _operationManager;
    private Binding<OperationFactory> _operationFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<PurgeManager> _purgeManager;
    private Binding<SharedResourceUtils> _sharedResourceUtils;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ViewUtils> _viewUtils;
    /**
     * Binding for CardView's own injected members. It is kept apart from the field bindings so
     * that inherited fields are filled by the same injectMembers call.
     */
    private Binding<CardView> supertype;

    public HtmlCardView$$InjectAdapter()
    {
        // The provide key is null and only the members key is given, so this binding can fill an
        // existing HtmlCardView but never creates one. The false flag marks it as not a singleton.
        super(null, "members/com.taldarix.applab.browseview.view.HtmlCardView", false, HtmlCardView.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(final Linker linker)
    {
        // Each request uses the dependency's fully qualified class name as its key and names
        // HtmlCardView as the class that requires it.
        _operationManager = (Binding<OperationManager>) linker.requestBinding("com.taldarix.applab.operation.OperationManager", HtmlCardView.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.taldarix.applab.operation.OperationFactory", HtmlCardView.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.taldarix.applab.collectionview.controller.ArticleViewUtils", HtmlCardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.taldarix.applab.utils.concurrent.ThreadUtils", HtmlCardView.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.taldarix.applab.operation.purge.PurgeManager", HtmlCardView.class, getClass().getClassLoader());
        _sharedResourceUtils = (Binding<SharedResourceUtils>) linker.requestBinding("com.taldarix.applab.utils.SharedResourceUtils", HtmlCardView.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.taldarix.applab.utils.NetworkUtils", HtmlCardView.class, getClass().getClassLoader());
        _viewUtils = (Binding<ViewUtils>) linker.requestBinding("com.taldarix.applab.utils.ViewUtils", HtmlCardView.class, getClass().getClassLoader());
        // Unlike the requests above, this one uses the "members/" key form, which matches this
        // adapter's own key, and passes two extra flags.
        supertype = (Binding<CardView>) linker.requestBinding("members/com.taldarix.applab.browseview.view.CardView", HtmlCardView.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings)
    {
        // Nothing is added to getBindings because HtmlCardView needs no constructor injection. All
        // nine bindings count as members-injection dependencies.
        injectMembersBindings.add(_operationManager);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_sharedResourceUtils);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_viewUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(final HtmlCardView object)
    {
        // The view's fields are package-private, which lets this adapter in the same package
        // assign them directly.
        object._operationManager = _operationManager.get();
        object._operationFactory = _operationFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._purgeManager = _purgeManager.get();
        object._sharedResourceUtils = _sharedResourceUtils.get();
        object._networkUtils = _networkUtils.get();
        object._viewUtils = _viewUtils.get();
        // Delegates to CardView's binding on the same object so its inherited injected fields are
        // filled too. Without this call they would stay null.
        supertype.injectMembers(object);
    }
}
