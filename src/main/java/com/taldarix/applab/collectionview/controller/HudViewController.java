/*
 * Keeps the collection activity's support action bar and the update pill in step with what the
 * screen shows. The constructor tints the bar once from the navigation bar chrome style, and
 * callers then push state in: setTitle sets the title and Up, setCollection sets the pin button,
 * and setShareElement sets the share element. A new share element rebuilds the options menu, which
 * is the point where the share state can be read back through getShareElement. The update pill may
 * be requested from any thread but is always built on the UI thread, and at most one pill exists
 * at a time. Every bar method returns quietly when the activity has no support action bar, except
 * addSearchField.
 */
package com.taldarix.applab.collectionview.controller;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.taldarix.applab.R;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.analytics.metrics.ReferralMetrics;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.browseview.view.UpdatePill;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.pinning.PinView;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.FontUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;
import com.taldarix.applab.utils.factories.ViewFactory;

/**
 * The HUD over a collection activity's content: the action bar, in the navigation bar's chrome
 * style, with the title of what shows and Up when there is something to go back to, the update
 * pill, the pin button of the collection in view, the share action when what shows can be
 * shared, and the search field when the publication has search enabled. The HUD hides while
 * the user reads on through a browse page and shows again when it is reset.
 */
public class HudViewController
{
	private final CollectionActivity _activity;
	private final ThreadUtils _threadUtils;
	private final ViewFactory _viewFactory;
	private final SearchEvents _searchEvents;
	/**
	 * At most one pill exists; showUpdatePill replaces any earlier one and hideUpdatePill sets
	 * this back to null.
	 */
	private UpdatePill _updatePill;
	/**
	 * Null whenever the last element given had no social sharing URL, so a previous element's
	 * share is never kept.
	 */
	private CollectionElement _shareElement;
	/**
	 * Created on the first setCollection that finds an action bar, then kept as the bar's custom
	 * view and reused for every later collection.
	 */
	private PinView _pinView;

	public HudViewController(CollectionActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
			BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
			AuthenticationModel authenticationModel, ViewFactory viewFactory, PreferencesService preferencesService,
			DeviceUtils deviceUtils, SearchEvents searchEvents, FontUtils fontUtils, ChromeCustomization chromeCustomization)
	{
		_activity = activity;
		_threadUtils = threadUtils;
		_viewFactory = viewFactory;
		_searchEvents = searchEvents;
		// The style, or its background color, may be null; the bar then keeps its theme
		// background.
		ChromeStyleDescriptor style = chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null && style != null && style.backgroundColor != null)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(style.backgroundColor));
		}
	}

	/**
	 * Adds the search field to the action bar: a keyword opens the publication's search
	 * collection for it in the view controller.
	 */
	public void addSearchField(Menu menu, final CollectionViewController viewController)
	{
		// The field is built with the bar's themed context so that it matches the bar's text and
		// colors. This line needs the activity to have a support action bar.
		SearchView searchView = new SearchView(_activity.getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String keyword)
			{
				// The term of an empty search's event; the results' browse page tracks the others.
				_searchEvents.setSearchTerm(keyword);
				viewController.search(keyword);
				// Returning true tells the SearchView that the submit was handled, so it runs no
				// default search action of its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String text)
			{
				// Returning false leaves text changes to the SearchView; nothing is searched while
				// the user types.
				return false;
			}
		});
		// SHOW_AS_ACTION_ALWAYS keeps the field in the bar itself rather than in the overflow
		// menu.
		menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, R.string.menu_search).setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Puts the HUD back in its default state: shown, with what shows under it unchanged.
	 */
	public void resetState()
	{
		show();
	}

	public void show()
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.show();
		}
	}

	public void hide()
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}
	}

	/**
	 * @param title the title of what shows
	 * @param canGoBack whether Back returns to something shown before
	 */
	public void setTitle(CharSequence title, boolean canGoBack)
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setTitle(title);
			// The Up arrow appears only when canGoBack is true, and it is removed again when a
			// later call passes false.
			actionBar.setDisplayHomeAsUpEnabled(canGoBack);
		}
	}

	/**
	 * Offers the share action for the element that shows, when its content has a social sharing
	 * URL.
	 */
	public void setShareElement(CollectionElement element)
	{
		// Both the element and its content element must be non-null. For example, moving from an
		// article that has a sharing URL to one without one clears the share.
		_shareElement = element.getContentElement().getSocialSharingUrl() == null ? null : element;
		// Rebuilding the menu is what makes the share action appear or disappear.
		_activity.supportInvalidateOptionsMenu();
	}

	/**
	 * The element the share action shares, or null when there is nothing to share.
	 */
	public CollectionElement getShareElement()
	{
		return _shareElement;
	}

	/**
	 * Shows the pin button for the collection in view, or hides it when none is (null).
	 */
	public void setCollection(CollectionElement collectionElement, FilteredCollection collection)
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		// Without a bar, the pin view is not created; a later call that finds a bar creates it
		// then.
		if (actionBar == null)
		{
			return;
		}
		if (_pinView == null)
		{
			_pinView = _viewFactory.createPinView(_activity, null);
			// The pin button sits at the bar's end edge, centered vertically.
			actionBar.setCustomView(_pinView, new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
		}
		// A null collection hides the custom view but leaves the pin view holding its last
		// collection; it is shown again on the next non-null call.
		actionBar.setDisplayShowCustomEnabled(collection != null);
		if (collection != null)
		{
			_pinView.setCollection(collectionElement, collection);
		}
	}

	/**
	 * Shows the update pill at the top of the container; a tap hides it and runs onUpdate. May be
	 * called on any thread.
	 */
	public void showUpdatePill(final FrameLayout container, final Runnable onUpdate)
	{
		// Posting to the UI thread is what lets this be called from a background thread.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Removes any pill still showing, so two pills never stack in the container.
				hideUpdatePill();
				_updatePill = _viewFactory.createUpdatePill(_activity, container);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				// WRAP_CONTENT with TOP | CENTER_HORIZONTAL centers the pill at the top edge of
				// the container at its natural size.
				container.addView(_updatePill, params);
				_updatePill.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The pill is hidden before onUpdate runs, so a new pill that onUpdate
						// shows is not removed by this tap's clean-up.
						hideUpdatePill();
						onUpdate.run();
					}
				});
			}
		});
	}

	public void hideUpdatePill()
	{
		// The pill may already have been taken out of its parent. The cast holds because
		// showUpdatePill only ever adds the pill to a FrameLayout.
		if (_updatePill != null && _updatePill.getParent() != null)
		{
			((FrameLayout) _updatePill.getParent()).removeView(_updatePill);
		}
		// The field is cleared even when the pill was already detached, so repeated calls do
		// nothing.
		_updatePill = null;
	}
}
