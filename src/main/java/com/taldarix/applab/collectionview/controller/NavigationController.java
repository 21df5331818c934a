/*
 * Tracks which element a collection context shows and moves between elements through its
 * BackStackManager. postConstruct must run before any other call, because every method reads the
 * context it stores. navigateToElement and navigateBack both go through show, which records the
 * shown element so that the next push saves what was on screen. Links are resolved by matching
 * their host against the entity names in the context collection's leading chunk, so navto and goto
 * links reach only elements in that chunk.
 */
package com.taldarix.applab.collectionview.controller;

import android.net.Uri;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.utils.UriUtils;
import com.taldarix.applab.webview.InAppBrowserFragment;

/**
 * Moves a collection context from what it shows to an element, and back. A collection element
 * opens in a context of its own; an article of the context's collection shows in the context's
 * content view, focused, and what was shown before goes on the back stack; the context's metering
 * dwell manager then guards its reading. Links from content
 * come here too: {@code navto://<entity name>} navigates to the element of that name,
 * {@code goto://<entity name>} moves the focus of the context's collection to it, and web and file
 * links open in the in-app browser.
 */
public class NavigationController
{
	/**
	 * Who set a scroll position, and whether the views should scroll to it smoothly.
	 */
	public static class ScrollDescriptor
	{
		public final Object source;
		/**
		 * False makes the views jump to the position; true animates the scroll.
		 */
		public final boolean smoothScroll;

		public ScrollDescriptor(Object source, boolean smoothScroll)
		{
			this.source = source;
			this.smoothScroll = smoothScroll;
		}
	}

	private final BackStackManager _backStackManager;
	private CollectionContext _collectionContext;
	/**
	 * Starts as the context's own collection element and changes only in show, so push always
	 * records what is actually on screen.
	 */
	private CollectionElement _shownElement;

	public NavigationController(BackStackManager backStackManager)
	{
		_backStackManager = backStackManager;
	}

	/**
	 * Called once the context has its back stack and this controller; the context shows its
	 * collection's browse page first.
	 */
	public void postConstruct(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
		_shownElement = collectionContext.getCollectionElement();
	}

	/**
	 * Navigates to the element of a card or a link. Elements that are neither collections nor
	 * articles (banners) open nothing.
	 */
	public void navigateToElement(CollectionElement element)
	{
		ContentElement<?> contentElement = element.getContentElement();
		// The view controller is fetched from the fragment on every call rather than kept.
		CollectionViewController viewController = _collectionContext.getFragment().getCollectionViewController();
		// Opening a collection neither pushes onto this back stack nor changes the shown element.
		if (contentElement instanceof Collection)
		{
			viewController.openCollection(_collectionContext, element);
		}
		else if (contentElement instanceof Article && element.getCollection() == _collectionContext.getCollection())
		{
			// The push happens before show because _shownElement still holds the outgoing element
			// at this point.
			_backStackManager.push(_shownElement);
			// Sets the scroll position with this controller as its source and no smooth scrolling,
			// so the collection jumps to the article.
			_collectionContext.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, false), true);
			show(viewController, element);
			// The metering check starts after the article is shown, so any paywall opens over it.
			_collectionContext.getMeteringDwellManager().onArticleShown((Article) contentElement);
		}
		else
		{
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Nothing to open for %s", element);
		}
	}

	/**
	 * Shows what the context showed before.
	 *
	 * @return false when the back stack is empty
	 */
	public boolean navigateBack()
	{
		// pop returns null when the stack is empty, which the caller sees as false.
		CollectionElement previous = _backStackManager.pop();
		if (previous == null)
		{
			return false;
		}
		// The element shown is not pushed again, so repeated Back calls walk down the stack until
		// it is empty.
		show(_collectionContext.getFragment().getCollectionViewController(), previous);
		return true;
	}

	/**
	 * A {@code navto://<entity name>} link: navigates to the element of that name.
	 */
	public void handleNavToUri(Uri uri)
	{
		CollectionElement element = findElement(uri);
		if (element != null)
		{
			navigateToElement(element);
		}
	}

	/**
	 * A {@code goto://<entity name>} link: moves the focus of the context's collection to the
	 * element of that name, without navigating.
	 */
	public void handleGoToUri(Uri uri)
	{
		CollectionElement element = findElement(uri);
		if (element != null)
		{
			// Unlike navigateToElement, this scrolls smoothly and leaves the back stack and the
			// shown element untouched.
			_collectionContext.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, true), true);
		}
	}

	/**
	 * A web or file link from content; it may come on any thread. It opens in the in-app browser,
	 * which serves the content's shared resources from their local files.
	 */
	public void handleUri(final DynamicContentContext contentContext, final Uri uri, final boolean openInNewWindow)
	{
		// Any other scheme, such as mailto, is logged and dropped.
		if (!UriUtils.isHttpUri(uri) && !UriUtils.isFileUri(uri))
		{
			DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No handler for %s from %s", uri, contentContext.getDynamicContent());
			return;
		}
		// The browser must open on the UI thread. Whether the activity is finishing is checked
		// when the task runs, because the activity can start finishing between the post and the
		// run.
		_collectionContext.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!_collectionContext.getActivity().isFinishing())
				{
					InAppBrowserFragment.show(_collectionContext.getActivity(), uri, contentContext);
				}
			}
		});
	}

	private void show(CollectionViewController viewController, CollectionElement element)
	{
		_shownElement = element;
		viewController.showElement(_collectionContext, element);
	}

	private CollectionElement findElement(Uri uri)
	{
		String entityName = uri.getHost();
		// Only the leading chunk is searched, so elements in later chunks are not found. With
		// duplicate names, the first match wins. A URI without a host gives null, which equals no
		// name, so the warning is logged.
		for (CollectionElement element : _collectionContext.getCollection().getLeadingChunk().getElementsClone())
		{
			if (element.getContentElement().getName().equals(entityName))
			{
				return element;
			}
		}
		DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "No element of %s in %s", uri, _collectionContext.getCollection());
		return null;
	}
}
