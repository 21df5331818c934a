/*
 * Asks the user to confirm a pin-related action on a collection and carries it out through
 * PinManager. showDialog stores the element and collection ids in the arguments, and the
 * constructor injects the dependencies. onCreateDialog reloads both objects, picks a message from
 * the collection's pin state and its last pin operation, and wires the two buttons. The chosen
 * branch sets one flag, resume. With it, Yes re-pins and No unpins on the background executor;
 * without it, Yes unpins on the executor and No only closes the dialog.
 */
package com.taldarix.applab.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.pinning.PinCollectionOperationList;
import com.taldarix.applab.utils.DatabaseUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

public class PinCollectionDialogFragment extends DialogFragment {
	
	/**
	 * Opens at most one dialog under the tag; executePendingTransactions makes the new fragment
	 * findable at once, so an immediate second call finds it. collectionElement and collection
	 * must not be null.
	 */
	public static void showDialog(Activity activity, CollectionElement collectionElement, FilteredCollection collection) {
		FragmentManager fragmentManager = (activity == null ? null : activity.getFragmentManager());
		if (fragmentManager != null && fragmentManager.findFragmentByTag(PIN_COLLECTION_DIALOG) == null) {
			PinCollectionDialogFragment dialog = new PinCollectionDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("collectionElementId", collectionElement.getId());
			bundle.putString("collectionId", collection.getId());
			dialog.setArguments(bundle);
			dialog.show(fragmentManager, PIN_COLLECTION_DIALOG);
			fragmentManager.executePendingTransactions();
		}
	}
	
	public PinCollectionDialogFragment() {
		// Injecting in the constructor sets the fields before onCreateDialog, including when the
		// system recreates the fragment through this no-argument constructor.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
		}
		
		// load the CollectionElement corresponding to the given Id
		Integer collectionElementId = bundle.getInt("collectionElementId", -1);
		// getInt returns the default -1 when the key is absent, so -1 marks a missing element id.
		if (collectionElementId == -1) {
			throw new IllegalStateException("Bundle should contain a CollectionElement Id");
		}
		// The query runs while holding CollectionElement.DATABASE_LOCK. If it fails,
		// _collectionElement keeps its null value.
		synchronized(CollectionElement.DATABASE_LOCK) {
			try {
				_collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
			}
			catch (SQLException e) {
				// The pin then goes on without the element, as PinCollectionArticlesOperation allows.
				DpsLog.e(DpsLogCategory.PINNING, e, "Failed to load the CollectionElement %d", collectionElementId);
			}
		}
		
		// load the FilteredCollection corresponding to the given Id
		String collectionId = bundle.getString("collectionId");
		if (collectionId == null) {
			throw new IllegalStateException("Bundle should contain a Collection Id");
		}
		_collection = _databaseUtils.getFilteredCollection(collectionId);
		
		String message;
		int positiveBtnCaptionResourceId;
		int negativeBtnCaptionResourceId;
		Boolean resumeDownload;

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
		// PINNED asks to unpin, with resume false. PINNED_WITH_ERROR asks to re-pin, with resume
		// true. Otherwise a FAILED pin operation asks to retry with resume true, and anything
		// else, including no operation at all, shows the in-progress unpin message with resume
		// false.
		if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
			resumeDownload = false;
			// The collection title fills the format placeholder in the string resource.
			message = String.format(getResources().getString(R.string.unpin_pinned_collection), _collection.getTitle());
		    positiveBtnCaptionResourceId = R.string.yes;
		    negativeBtnCaptionResourceId = R.string.no;
		} else if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
			resumeDownload = true;
			message = getResources().getString(R.string.repin_failed_collection_content_not_found);
		    positiveBtnCaptionResourceId = R.string.yes;
		    negativeBtnCaptionResourceId = R.string.no;
		} else {
			resumeDownload = false;
			PinCollectionOperationList pinOperation = _pinManager.getPinOperation(_collection);
			if (pinOperation != null && OperationState.FAILED == pinOperation.getState()) {
				resumeDownload = true;
				Throwable t = pinOperation.getThrowable();
				// Only a DistributionException with NETWORK_UNAVAILABLE selects the no-internet
				// text; any other throwable, including null, gets the content-not-found text.
				if (t instanceof DistributionException && ((DistributionException) t).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
					message = getResources().getString(R.string.repin_failed_collection_no_internet);
				} else {
					message = getResources().getString(R.string.repin_failed_collection_content_not_found);
				}
				DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s", message,
						t, (t instanceof DistributionException ? ((DistributionException) t).getErrorCode() : null));
			} else {
				message = getResources().getString(R.string.unpin_inprogress_collection);
			}
		    positiveBtnCaptionResourceId = R.string.yes;
		    negativeBtnCaptionResourceId = R.string.no;
		}
		// Html.fromHtml lets the string resources carry markup into the message.
		adBuilder.setMessage(Html.fromHtml(message));
		
		// Copied into a final local so the anonymous listeners can capture it.
		final Boolean resume = resumeDownload;
	    adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new Dialog.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int id) {
	    		if (resume) {
	    			// Re-pins using the element loaded above, which is null if its query failed.
	    			_pinManager.pinCollection(_collectionElement, _collection, false);
	    		}
	    		else {
			    	// Example: for a PINNED collection, Yes unpins every version with true on the
			    	// background executor, away from the click handler's thread.
			    	_executor.execute(new Runnable() {
			    		@Override
			    		public void run()
			    		{
			    			_pinManager.unpinAllCollectionVersions(_collection, true);
			    		}
			    	});
	    		}
	    		dialog.dismiss();
	    	}
	    });
	    adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new Dialog.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int id) {
	    		// Without resume, No only closes the dialog.
	    		if (resume) {
			    	_executor.execute(new Runnable() {
			    		@Override
			    		public void run()
			    		{
			    			// Declining a re-pin unpins every version with false, while Yes in the
			    			// unpin branches passes true.
			    			_pinManager.unpinAllCollectionVersions(_collection, false);
			    		}
			    	});
	    		}
	    		dialog.dismiss();
	    	}
	    });
	    AlertDialog ad = adBuilder.create();
	    ad.show();
	    // The message view is looked up after show(), once the dialog's layout has been built, and
	    // is then centred.
	    TextView messageText = (TextView)ad.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.CENTER);
		return ad;
	}
	
	private final static String PIN_COLLECTION_DIALOG = "PinCollectionDialog";
	
	@Inject
	PinManager _pinManager;

	@Inject
	BackgroundExecutor _executor;

	@Inject
	DatabaseUtils _databaseUtils;

	private CollectionElement _collectionElement = null;
	private FilteredCollection _collection = null;

}
