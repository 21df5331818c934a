/*
 * Connects PaywallDialogFragment to Dagger's object graph. The linker resolves one binding for
 * each injected field, and those bindings are reported as dependencies. Each injection then copies
 * every binding's current value into the fragment's package-visible fields. attach must run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package com.taldarix.applab.collectionview.paywall;

import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.utils.DatabaseUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for com.taldarix.applab.collectionview.paywall.PaywallDialogFragment
 */

public final class PaywallDialogFragment$$InjectAdapter extends Binding<PaywallDialogFragment> implements MembersInjector<PaywallDialogFragment>, Provider<PaywallDialogFragment> {
  
  
  
  /**
   * Each field holds the linker's binding for one injected field of the fragment, keyed by the
   * dependency's fully qualified class name.
   */
  private Binding<ViewFactory> _viewFactory;
  private Binding<AuthenticationModel> _authenticationModel;
  private Binding<EntitlementService> _entitlementService;
  private Binding<DatabaseUtils> _databaseUtils;
  
  /**
   * Passes the provide key, the members key prefixed with "members/", false so the binding is not
   * a singleton, and the fragment class.
   */
  public PaywallDialogFragment$$InjectAdapter() {
    super("com.taldarix.applab.collectionview.paywall.PaywallDialogFragment", "members/com.taldarix.applab.collectionview.paywall.PaywallDialogFragment", false, PaywallDialogFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    
    // Each binding is requested with the fragment class as the requiring type and this adapter's
    // class loader.
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.taldarix.applab.utils.factories.ViewFactory", PaywallDialogFragment.class, getClass().getClassLoader());
    _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.taldarix.applab.auth.AuthenticationModel", PaywallDialogFragment.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.taldarix.applab.entitlement.EntitlementService", PaywallDialogFragment.class, getClass().getClassLoader());
    _databaseUtils = (Binding<DatabaseUtils>)linker.requestBinding("com.taldarix.applab.utils.DatabaseUtils", PaywallDialogFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are reported and getBindings is left untouched, because
    // construction uses the no-argument constructor.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_authenticationModel);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_databaseUtils);
  }

  @Override
  public PaywallDialogFragment get() {
    // Builds with the no-argument constructor and then fills the fields, so the returned fragment
    // is fully injected.
    PaywallDialogFragment result = new PaywallDialogFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaywallDialogFragment object) {
    
    // Values are taken from each binding at injection time and written straight into the
    // fragment's package-visible fields.
    object._viewFactory = _viewFactory.get();
    object._authenticationModel = _authenticationModel.get();
    object._entitlementService = _entitlementService.get();
    object._databaseUtils = _databaseUtils.get();
  }

}
