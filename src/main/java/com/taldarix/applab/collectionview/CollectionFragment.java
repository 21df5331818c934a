/*
 * Hosts the collection screen and hands its work to a CollectionViewController. onCreateView
 * builds the CollectionView and the controller, telling it where to open from the saved state, and
 * onViewCreated starts the load. onSaveInstanceState writes the top context back, so a recreated
 * fragment reopens where it was. onDestroyView releases the controller. A stopped signal lets
 * other code react when the fragment stops, and Back is passed on to the controller.
 */
package com.taldarix.applab.collectionview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.collectionview.controller.CollectionViewController;
import com.taldarix.applab.collectionview.controller.CollectionViewUtils;
import com.taldarix.applab.collectionview.controller.ViewControllerFactory;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.collectionview.view.CollectionView;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * The collection screen of a CollectionActivity: its view is a CollectionView, controlled by a
 * CollectionViewController that opens the publication's top collection where the saved state
 * says, or where it was last. It injects itself, because it is made with new and remade by the
 * fragment manager.
 */
public class CollectionFragment extends Fragment
{
	@Inject ViewControllerFactory _controllerFactory;
	@Inject CollectionViewUtils _collectionViewUtils;
	@Inject SignalFactory _signalFactory;
	@Inject ChromeCustomization _chromeCustomization;
	@Inject DeviceUtils _deviceUtils;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;
	@Inject ViewFactory _viewFactory;
	@Inject PinManager _pinManager;

	/**
	 * Created in the constructor only after injection has run, since _signalFactory is null before
	 * that; the one signal lasts as long as the fragment.
	 */
	private final SignalFactory.SignalImpl<Void> _stoppedSignal;
	private CollectionViewController _collectionViewController;

	public CollectionFragment()
	{
		// Injection must come first, because the next line uses the injected _signalFactory.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_stoppedSignal = _signalFactory.createSignal();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The cast assumes the fragment is attached to a CollectionActivity; the controller needs
		// that activity's HUD view controller.
		CollectionActivity activity = (CollectionActivity) getActivity();
		CollectionView collectionView = _viewFactory.createCollectionFragmentLayout(activity);
		// getLoadAt reads where to open from the saved bundle; on first creation
		// savedInstanceState is null and is passed on as is.
		_collectionViewController = _controllerFactory.createCollectionViewController(activity, activity.getHudViewController(),
				this, collectionView, _collectionViewUtils.getLoadAt(savedInstanceState));
		return collectionView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Loading starts only once the view has been returned and created; load itself runs on the
		// background executor and shows its results on the UI thread.
		_collectionViewController.load();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// State can be saved before onCreateView has run, while the controller is still null; no
		// position is saved then.
		if (_collectionViewController != null)
		{
			// Saves the top context, at the bottom of the controller's stack, not the context in
			// view, so a recreated fragment opens the top collection where it was.
			_collectionViewUtils.saveLoadAt(outState, _collectionViewController.getTopCollectionContext());
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		_stoppedSignal.dispatch(null);
	}

	@Override
	public void onDestroyView()
	{
		// The controller is released before the view goes; this destroys the entity in view and
		// pops every collection context.
		_collectionViewController.onDestroy();
		super.onDestroyView();
	}

	/**
	 * Dispatches when the fragment stops, as when its activity goes to the background or changes
	 * configuration.
	 */
	public Signal<Void> getStoppedSignal()
	{
		return _stoppedSignal;
	}

	public CollectionViewController getCollectionViewController()
	{
		return _collectionViewController;
	}

	/**
	 * @return false when the collection view has nothing to go back to
	 */
	public boolean onBackPressed()
	{
		// The controller is null before onCreateView, and false is returned then as well.
		return _collectionViewController != null && _collectionViewController.onBackPressed();
	}
}
