package com.taldarix.applab.collectionview;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.collectionview.controller.HudViewController;
import com.taldarix.applab.collectionview.controller.ViewControllerFactory;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * The app's start screen: the collection fragment in the collection drawer layout, under the HUD.
 * The fragment is kept in the saved state, so that a recreated activity takes it back.
 */
public class CollectionActivity extends DpsActivity
{
	static final String COLLECTION_FRAGMENT_TAG = "CollectionFragment";

	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject DeviceUtils _deviceUtils;

	private HudViewController _hudViewController;
	private CollectionFragment _collectionFragment;

	public CollectionActivity()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_deviceUtils.setOrientation(this);
		setContentView(_viewFactory.createCollectionDrawerLayout(this));
		_hudViewController = _controllerFactory.createHudViewController(this);
		_collectionFragment = _viewFactory.createCollectionFragment(this, savedInstanceState, COLLECTION_FRAGMENT_TAG);
	}

	/**
	 * Keeps the fragment, and tells the next scroll position manager of the top collection that
	 * the activity is only being recreated, when its configuration changes.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (_collectionFragment.isAdded())
		{
			getSupportFragmentManager().putFragment(outState, COLLECTION_FRAGMENT_TAG, _collectionFragment);
		}
		CollectionScrollPositionManager.IS_ROTATING = isChangingConfigurations();
	}

	@Override
	public void onBackPressed()
	{
		if (!_collectionFragment.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public HudViewController getHudViewController()
	{
		return _hudViewController;
	}
}
