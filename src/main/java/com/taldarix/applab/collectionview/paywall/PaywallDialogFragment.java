/*
 * Shows a full-screen translucent paywall for one collection and closes it by itself once the user
 * signs in or gains an entitlement covering that collection. showDialog passes only the collection
 * id in the arguments, and onAttach injects the dependencies. onCreateDialog then loads the
 * collection, builds the view and subscribes two handlers to the authentication and entitlement
 * signals; onDestroyView unsubscribes them. The handlers read _collection and
 * _authenticationModel, so they rely on injection and onCreateDialog having run first.
 */
package com.taldarix.applab.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.DatabaseUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PaywallDialogFragment extends DialogFragment {
	
	/**
	 * Does nothing for a null activity or when a fragment with the same tag already exists, so
	 * repeated calls open at most one paywall. executePendingTransactions makes the new fragment
	 * findable by tag at once, so an immediate second call sees it. collection must not be null.
	 */
	public static void showDialog(Activity activity, Collection collection) {
		FragmentManager fragmentManager = (activity == null ? null : activity.getFragmentManager());
		if (fragmentManager != null && fragmentManager.findFragmentByTag(PAYWALL_DIALOG) == null) {
			PaywallDialogFragment dialog = new PaywallDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("collectionId", collection.getId());
			dialog.setArguments(bundle);
			dialog.show(fragmentManager, PAYWALL_DIALOG);
			fragmentManager.executePendingTransactions();
		}
	}
	
	/**
	 * A null activity, or no fragment under the tag, leaves nothing to dismiss.
	 */
	public static void dismissDialog(Activity activity) {
		FragmentManager fragmentManager = (activity == null ? null : activity.getFragmentManager());
		if (fragmentManager != null) {
			DialogFragment dialog = (DialogFragment)fragmentManager.findFragmentByTag(PAYWALL_DIALOG);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Injection happens here, before onCreateDialog, which needs _databaseUtils and the other
		// injected fields.
		super.onAttach(activity);
		((MainApplication)(activity.getApplicationContext())).getApplicationGraph().inject(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments come from showDialog; a fragment created any other way without them fails
		// here.
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
		}
		String collectionId = bundle.getString("collectionId");
		if (collectionId == null) {
			throw new IllegalStateException("Bundle should contain a Collection Id");
		}
		_collection = _databaseUtils.getCollection(collectionId);
		
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		_paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);
		// Subscribed here and removed in onDestroyView, so each dialog creation adds one pair of
		// handlers and each view teardown removes that pair.
		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
		_paywallView.updateAuthenticationState();
    	dialog.setContentView(_paywallView);
    	// SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the soft keyboard
    	// opens.
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	dialog.setCanceledOnTouchOutside(true);
    	return dialog;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing both handlers stops later signals from dismissing a fragment whose view is
		// already gone.
		_authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
		_entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
	}
	
	private final static String PAYWALL_DIALOG = "PaywallDialog";
	
	@Inject
	ViewFactory _viewFactory;
	
	@Inject
	AuthenticationModel _authenticationModel;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	DatabaseUtils _databaseUtils;

	private Collection _collection = null;
	private PaywallView _paywallView = null;
	
	/**
	 * Acts only on an isSignedIn change that leaves the user signed in; a sign-out change is
	 * ignored. dismissAllowingStateLoss avoids an exception if the signal arrives after the
	 * activity has saved its state.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
		@Override public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
			for (PropertyChange<AuthenticationModel> change : data) {
				if (change.getPropertyName().equals("isSignedIn")) {
					if (_authenticationModel.isSignedIn()) {
						dismissAllowingStateLoss();
					}
				}
			}
		}
	};
	
	private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
		@Override
		public void onDispatch(List<String> changedProductIds) {
			// Example: changedProductIds [a, b] and collection product ids [b, c] share b, so the
			// paywall closes, while [a] alone leaves it open. The null check covers a signal that
			// arrives before onCreateDialog has set _collection.
			if (_collection != null && ! Collections.disjoint(changedProductIds, _collection.getProductIds())) {
				dismissAllowingStateLoss();
			}
		}
	};

}
