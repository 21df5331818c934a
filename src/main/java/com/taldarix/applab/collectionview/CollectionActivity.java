/*
 * The start activity. onCreate builds the drawer layout, the HUD controller and the collection
 * fragment, and onSaveInstanceState puts that fragment back into the saved state for the next
 * instance. The options menu shows share, search and settings according to the HUD and the
 * publication. Sharing keeps at most one tracking receiver, which is dropped on the next share or
 * in onDestroy.
 */
package com.taldarix.applab.collectionview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.collectionview.controller.HudViewController;
import com.taldarix.applab.collectionview.controller.ViewControllerFactory;
import com.taldarix.applab.library.settings.SettingsActivity;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.socialshare.SocialShareService;
import com.taldarix.applab.socialshare.SocialShareTrackingReceiver;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * The app's start screen: the collection fragment in the collection drawer layout, under the HUD.
 * The fragment is kept in the saved state, so that a recreated activity takes it back. Its share
 * action sends the share chooser for what shows and tracks the app chosen.
 */
public class CollectionActivity extends DpsActivity
{
	/**
	 * Used both as the fragment's tag and as its key in the saved state.
	 */
	static final String COLLECTION_FRAGMENT_TAG = "CollectionFragment";
	static final String SHARE_ACTION = "share";

	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject DeviceUtils _deviceUtils;
	@Inject SocialShareService _socialShareService;

	private HudViewController _hudViewController;
	private CollectionFragment _collectionFragment;
	private SocialShareTrackingReceiver _shareTrackingReceiver;

	public CollectionActivity()
	{
		// Injection runs in the constructor, so every injected field is set before onCreate.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The orientation is set before the content view is created.
		_deviceUtils.setOrientation(this);
		setContentView(_viewFactory.createCollectionDrawerLayout(this));
		_hudViewController = _controllerFactory.createHudViewController(this);
		// The factory gets the saved state and the tag, so a recreated activity can take the saved
		// fragment back.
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
		// putFragment needs a fragment that is added to the manager; one that is not added is
		// skipped.
		if (_collectionFragment.isAdded())
		{
			getSupportFragmentManager().putFragment(outState, COLLECTION_FRAGMENT_TAG, _collectionFragment);
		}
		// A static flag shared with the scroll position manager: true only when this save comes
		// from a configuration change.
		CollectionScrollPositionManager.IS_ROTATING = isChangingConfigurations();
	}

	@Override
	public void onBackPressed()
	{
		// The fragment handles back first, and the activity handles it only when the fragment does
		// not.
		if (!_collectionFragment.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregistered before super.onDestroy, while the activity can still unregister its
		// receivers.
		unregisterShareTrackingReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share item appears only while the HUD has an element to share.
		if (_hudViewController.getShareElement() != null)
		{
			menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.menu_share);
		}
		if (MainApplication.getPublication().getCurrent().isSearchEnabled())
		{
			// The search field is tied to the fragment's collection view controller.
			_hudViewController.addSearchField(menu, _collectionFragment.getCollectionViewController());
		}
		menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.menu_settings);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		if (item.getItemId() == R.id.menu_share)
		{
			share(_hudViewController.getShareElement());
			return true;
		}
		if (item.getItemId() == R.id.menu_settings)
		{
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the share chooser for the element; the app chosen comes back to a tracking receiver
	 * of this share, which replaces the one of the share before.
	 */
	private void share(CollectionElement element)
	{
		// The receiver of the previous share is dropped first, so at most one is ever registered.
		unregisterShareTrackingReceiver();
		_shareTrackingReceiver = new SocialShareTrackingReceiver(_socialShareService, element);
		_shareTrackingReceiver.register(this, SHARE_ACTION);
		// The share intent carries the same action that the receiver listens for.
		startActivity(_socialShareService.getShareIntent(this, element, SHARE_ACTION));
	}

	private void unregisterShareTrackingReceiver()
	{
		if (_shareTrackingReceiver != null)
		{
			unregisterReceiver(_shareTrackingReceiver);
			// Cleared so that a second call, from onDestroy or a later share, unregisters nothing.
			_shareTrackingReceiver = null;
		}
	}

	public HudViewController getHudViewController()
	{
		return _hudViewController;
	}
}
