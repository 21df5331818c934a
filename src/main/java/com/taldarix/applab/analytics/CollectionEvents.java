/*
 * Tracks collection analytics. One long-lived CollectionMetrics describes the current collection:
 * open, view and scroll overwrite it, the update and clear methods change it, and getStateData
 * exposes it to other event classes such as BannerEvents. Click, impression and download events
 * build short-lived metrics of their own instead. A one-shot flag lets callers suppress the next
 * view event. Opening a different collection clears that flag and the SearchEvents metrics.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.CollectionMetrics;
import com.taldarix.applab.analytics.metrics.NestedMetrics;
import com.taldarix.applab.analytics.metrics.ReferralMetrics;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents {

  @Inject
  AnalyticsTracker _tracker;
  @Inject
  ReferralMetrics _referralMetrics;
  @Inject
  SearchEvents _searchEvents;

  /**
   * One-shot flag. ignoreNextView sets it; the next trackView consumes it, and so does trackOpen
   * when a different collection opens.
   */
  private boolean _ignoreNextView = false;
  /**
   * Shared state for the current collection. Unlike the per-event metrics, changes here show up in
   * later events and in getStateData.
   */
  private CollectionMetrics _collectionMetrics;

  @Inject
  public CollectionEvents() {
    _collectionMetrics = new CollectionMetrics();
  }

  public void trackScroll(CollectionElement collectionElement) {
    // Overwrites the shared collection state and records this element as a SCROLL referral for
    // events that follow.
    _collectionMetrics.setMetrics(collectionElement);
    _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
    _tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
  }

  public void trackClick(CollectionElement collectionElement, CollectionElement parentCollectionElement) {
    // The nested metrics describe the clicked child. The shared metrics still describe the
    // collection that holds it, and the parent becomes a CLICK referral.
    NestedMetrics nestedMetrics = new NestedMetrics();
    nestedMetrics.setMetrics(collectionElement);
    _referralMetrics.setMetrics(parentCollectionElement, ReferralMetrics.GestureType.CLICK);
    _tracker.trackAction("CollectionClick",
                         nestedMetrics.getMapForObject(),
                         _collectionMetrics.getMapForObject(),
                         _referralMetrics.getMapForObject());
  }

  /**
   * Sets a flag so that the next view event is ignored.
   */
  public void ignoreNextView() {
    _ignoreNextView = true;
  }

  /**
   * Tracks a collection view, unless {@link com.taldarix.applab.analytics.CollectionEvents#ignoreNextView()}
   * was called before; in that case the flag is cleared and nothing is tracked. Search collections are skipped.
   */
  public void trackView(CollectionElement collectionElement, CollectionContext context) {
    if (_ignoreNextView) {
      _ignoreNextView = false;
    } else if (collectionElement == null || collectionElement.getCollection() == null || !collectionElement.getCollection().isSearch()) {
      _collectionMetrics.setMetrics(collectionElement);
      // HOME replaces the type that setMetrics just stored.
      if (isCollectionHome(collectionElement, context)) {
        _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
      }
      _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }
  }

  /**
   * Tracks the opening of a collection.
   */
  public void trackOpen(CollectionElement collectionElement, CollectionContext context) {
    // For a search collection only the current search term is stored, and no open event is sent.
    if (collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch()) {
      _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());
    } else if (collectionElement != null) {
      ContentElement<?> content = collectionElement.getContentElement();
      // Elements are matched by name: reopening the collection already in the shared metrics sends
      // nothing and does not raise its view count. Two different collections with the same name
      // also count as the same.
      if (!content.getName().equals(_collectionMetrics.getCollectionName())) {
        // Clearing a pending ignore means the view that follows opening a new collection is
        // tracked.
        if (_ignoreNextView) {
          _ignoreNextView = false;
        }

        // A different collection is being opened, so the search metrics are cleared.
        _searchEvents.clearSearchMetrics();

        _collectionMetrics.setMetrics(collectionElement);
        // The cast assumes that a non-search element's content is a Collection; any other content
        // type throws ClassCastException.
        Collection c = (Collection)content;
        // incrementViewCount runs only on this new-collection path, and the count it returns is
        // reported as the open count.
        _collectionMetrics.setCollectionOpenCount(c.incrementViewCount());
        if (isCollectionHome(collectionElement, context)) {
          _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
        }
        _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
      }
    }
  }

  /**
   * Treats the element as home when the drawer collection has no leading chunk, or when the
   * chunk's first viewable element equals it. A chunk with zero viewable elements, or a null first
   * element, gives false. context and its drawer collection must be non-null.
   */
  private boolean isCollectionHome(CollectionElement collectionElement, CollectionContext context) {
    boolean isHome = false;
    Collection topLevelCollection = context.getDrawerCollection();
    if (topLevelCollection.getLeadingChunk() == null) {
      isHome = true;
    } else {
      ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();
      if (leadingPagedChunk.currentViewableSize() > 0) {
        CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);
        if (firstElementInTopLevelCollection != null) {
          isHome = firstElementInTopLevelCollection.equals(collectionElement);
        }
      }
    }
    return isHome;
  }

  public void trackImpression(CollectionElement collectionElement) {
    NestedMetrics nestedMetrics = new NestedMetrics();
    nestedMetrics.setMetrics(collectionElement);
    // A separate CollectionMetrics keeps impressions from overwriting the shared state that views
    // and opens maintain.
    CollectionMetrics colMetrics = new CollectionMetrics();
    colMetrics.setMetrics(collectionElement);
    _tracker.trackAction("CollectionImpression",
                         nestedMetrics.getMapForObject(),
                         colMetrics.getMapForObject(),
                         _referralMetrics.getMapForObject());
  }

  public void trackDownloadStart(Collection collection) {
    CollectionMetrics metrics = new CollectionMetrics();
    // Download events always use the STATIC type with fresh metrics and the "Save Collection"
    // gesture.
    metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    metrics.setData("gesture", "Save Collection");
    _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
  }

  public void trackDownloadCompleteByPinning(Collection collection) {
    CollectionMetrics metrics = new CollectionMetrics();
    metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    metrics.setData("gesture", "Save Collection");
    _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
  }

  public void trackDownloadTerminatedByUserCancellation(Collection collection) {
    trackDownloadTerminated(collection, "User Canceled");
  }

  public void trackDownloadTerminatedByError(Collection collection) {
    trackDownloadTerminated(collection, "Download Error");
  }

  public void trackDownloadTerminatedByNoStorage(Collection collection) {
    trackDownloadTerminated(collection, "No Storage Available");
  }

  /**
   * Shared path for the three termination reasons; only the error text differs between them.
   */
  private void trackDownloadTerminated(Collection collection, String error) {
    CollectionMetrics metrics = new CollectionMetrics();
    metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    metrics.setData("error", error);
    metrics.setData("gesture", "Save Collection");
    _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
  }

  public Map<String, Object> getStateData() {
    // Reflects whatever the last open, view, scroll, update or clear left in the shared metrics.
    return _collectionMetrics.getMapForObject();
  }

  public void updateMetrics(Collection collection) {
    _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
  }

  public void updateSearchMetrics(String searchTerm) {
    _collectionMetrics.setSearchCollectionMetrics(searchTerm);
  }

  /**
   * After clearing, trackOpen treats the next non-search element as a new collection unless its
   * name matches what clearMetrics leaves behind.
   */
  public void clearCachedCollectionMetrics() {
    _collectionMetrics.clearMetrics();
  }
}
