/*
 * Checks and runs the actions of overlays. Overlay views register under their article and overlay,
 * and unregister when done. executeAction runs an action only when the source's view is the one
 * registered for its overlay, and it handles only open-link actions, asking for confirmation when
 * the link wants it. The URI is then routed by scheme to navigation, the in-app browser or an
 * outside activity, and URL clicks are tracked. postConstruct must supply the collection context
 * before any link is opened.
 */
package com.taldarix.applab.content.overlays.binding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.analytics.OverlayTracker;
import com.taldarix.applab.articlemodel.OpenLinkAction;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.OverlayAction;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.collectionview.controller.NavigationController;
import com.taldarix.applab.content.overlays.IOverlayView;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.utils.ExternalIntentHandler;
import com.taldarix.applab.utils.UriUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Runs the actions that overlays' event bindings name, in a collection context. The overlays of
 * the articles near or in view are registered here with their views; an overlay that is not (its
 * article went out of reach) runs no action.
 */
public class OverlayBindingActionService
{
	@Inject ExternalIntentHandler _externalIntentHandler;

	private final BackgroundExecutor _executor;
	private final CollectionFragment _fragment;
	/**
	 * For each article, the view registered for each overlay; an article's inner map is removed
	 * once it empties, so no empty maps are left behind.
	 */
	private final Map<Article, Map<Overlay, View>> _overlays = new HashMap<>();
	private CollectionContext _collectionContext;

	public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_executor = executor;
		_fragment = fragment;
	}

	/**
	 * Must be called before any link is opened, because openLink reads the navigation controller
	 * from this context.
	 */
	public void postConstruct(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
	}

	/**
	 * Synchronized like unregisterOverlay and isRegistered, so the map is only touched under this
	 * object's lock; registering the same overlay again replaces its view.
	 */
	public synchronized void registerOverlay(Article article, Overlay overlay, View view)
	{
		Map<Overlay, View> overlays = _overlays.get(article);
		if (overlays == null)
		{
			overlays = new HashMap<>();
			_overlays.put(article, overlays);
		}
		overlays.put(overlay, view);
	}

	public synchronized void unregisterOverlay(Article article, Overlay overlay)
	{
		Map<Overlay, View> overlays = _overlays.get(article);
		if (overlays != null)
		{
			overlays.remove(overlay);
			if (overlays.isEmpty())
			{
				_overlays.remove(article);
			}
		}
	}

	private synchronized boolean isRegistered(IOverlayView source)
	{
		Map<Overlay, View> overlays = _overlays.get(source.getContentContext().getDynamicContent());
		// Views are compared by identity: if the overlay was registered again with a new view, an
		// action coming from the older view fails this check.
		return overlays != null && overlays.get(source.getData()) == source.getView();
	}

	/**
	 * Runs an action of an overlay's binding; called on the UI thread. A link that asks for it is
	 * confirmed by the reader first.
	 */
	public void executeAction(final IOverlayView source, OverlayAction action)
	{
		if (!isRegistered(source))
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "Overlay %s is not registered, so its action is not run", source.getData().id);
			return;
		}
		if (!(action instanceof OpenLinkAction))
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "No handler for the action %s of %s", action, source.getData().id);
			return;
		}
		final OpenLinkAction link = (OpenLinkAction) action;
		// With no URI there is nothing to open, and a fragment that is not added may have no
		// activity for the dialog, so the action is dropped without a log.
		if (link.uri == null || !_fragment.isAdded())
		{
			return;
		}
		if (link.requestNavigationConfirmation)
		{
			// Cancel does nothing and only OK opens the link; the registration check is not
			// repeated when OK is tapped.
			new AlertDialog.Builder(_fragment.getActivity())
					.setMessage(R.string.open_link_confirmation)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							openLink(source, link);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
		else
		{
			openLink(source, link);
		}
	}

	/**
	 * navto and goto links go to the context's navigation controller; web links open in the in-app
	 * browser (through the navigation controller) when the link asks for it, otherwise in the
	 * browser; file links, which only the app can open, in the in-app browser; other schemes go to
	 * the activity the system has for them.
	 */
	private void openLink(IOverlayView source, OpenLinkAction link)
	{
		Uri uri = link.uri;
		NavigationController navigationController = _collectionContext.getNavigationController();
		// The scheme tests ignore case, and a URI with no scheme matches neither test and falls
		// through; navto and goto links are not tracked as URL clicks.
		if ("navto".equalsIgnoreCase(uri.getScheme()))
		{
			navigationController.handleNavToUri(uri);
		}
		else if ("goto".equalsIgnoreCase(uri.getScheme()))
		{
			navigationController.handleGoToUri(uri);
		}
		else if (UriUtils.isFileUri(uri) || (UriUtils.isHttpUri(uri) && link.openInApplication))
		{
			navigationController.handleUri(source.getContentContext(), uri, true);
			trackUrlClick(source, uri, AnalyticsTracker.UrlDestination.IN_APP_BROWSER);
		}
		else if (_externalIntentHandler.handleUri(uri))
		{
			// The destination is the outside browser for web URIs and an application for anything
			// else; when the handler finds no activity, nothing is tracked and an error is logged.
			trackUrlClick(source, uri, UriUtils.isHttpUri(uri) ? AnalyticsTracker.UrlDestination.EXTERNAL_BROWSER : AnalyticsTracker.UrlDestination.APPLICATION);
		}
		else
		{
			DpsLog.e(DpsLogCategory.OVERLAYS, "No available activity for %s", uri);
		}
	}

	/**
	 * Through the overlay's own tracker, with its type and its article and collection.
	 */
	private static void trackUrlClick(IOverlayView source, Uri uri, AnalyticsTracker.UrlDestination destination)
	{
		// A new tracker is made for each click, built from the overlay, its article and its
		// collection element.
		new OverlayTracker(source.getData(), (Article) source.getContentContext().getDynamicContent(),
				source.getContentContext().getCollectionElement()).trackUrlClick(uri.toString(), destination);
	}
}
