/*
 * Tracks search execution and search result views. A SearchMetrics holds the current term from
 * setSearchTerm. A cached previous term supplies the "refining" value when a new search follows an
 * earlier one. A cached result element keeps the same results view from being reported twice.
 * CollectionEvents calls clearSearchMetrics when a different collection opens.
 */
package com.taldarix.applab.analytics;

import com.taldarix.applab.analytics.metrics.CollectionMetrics;
import com.taldarix.applab.analytics.metrics.ReferralMetrics;
import com.taldarix.applab.analytics.metrics.SearchMetrics;
import com.taldarix.applab.model.joins.CollectionElement;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents {

  @Inject
  AnalyticsTracker _tracker;
  @Inject
  ReferralMetrics _referralMetrics;

  private SearchMetrics _searchMetrics;
  /**
   * The term as of the last execution or results view, used to detect refinement; it is null after
   * clearSearchMetrics.
   */
  private String _cachedSearchTerm = null;
  /**
   * The last result element reported, compared by reference.
   */
  private CollectionElement _cachedCollectionElement = null;

  @Inject
  public SearchEvents() {
    _searchMetrics = new SearchMetrics();
  }

  public void trackSearchExecution(CollectionElement collectionElement) {
    _searchMetrics.resetSearchPosition();
    _searchMetrics.resetSearchResultCount();

    CollectionMetrics collectionMetrics = new CollectionMetrics(collectionElement);
    // On a follow-up search, the earlier term is stored as "refining" and put into the collection
    // metrics. For example, executing "cat" and then "cats" sends the second execution with
    // refining "cat".
    if (!Strings.isNullOrEmpty(_cachedSearchTerm)) {
      collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
      _searchMetrics.setData("refining", _cachedSearchTerm);
    }

    // The cache is updated after the comparison, so the next execution sees this term as the
    // previous one.
    _cachedSearchTerm = _searchMetrics.getSearchTerm();
    _referralMetrics.setSearchTerm(_searchMetrics.getSearchTerm());
    _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
  }

  public void trackSearchViewResults(CollectionElement collectionElement, int resultCount) {
    // Tracks once per result element. The same instance is skipped until resetCachedCollectionElement
    // runs, and the comparison is by reference, not equals.
    if (collectionElement.getCollection().isSearch() && _cachedCollectionElement != collectionElement) {
      // If the term changed since it was last cached, the earlier term is reported as refining and
      // the cache catches up.
      if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {
        _searchMetrics.setData("refining", _cachedSearchTerm);
        _cachedSearchTerm = _searchMetrics.getSearchTerm();
      }
      _cachedCollectionElement = collectionElement;
      _searchMetrics.setSearchResultCount(resultCount);
      _searchMetrics.resetSearchPosition();
      _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
    }
  }

  /**
   * Empty results always report a count of 0 and skip both the element cache and the refining
   * check.
   */
  public void trackEmptySearchViewResults() {
    _searchMetrics.resetSearchPosition();
    _searchMetrics.setSearchResultCount(0);
    _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
  }

  public void setSearchTerm(String queryText) {
    // Null or empty input is ignored, so the previous term stays in place.
    if (!Strings.isNullOrEmpty(queryText)) {
      _searchMetrics.setSearchTerm(queryText);
    }
  }

  public String getSearchTerm() {
    return _searchMetrics.getSearchTerm();
  }

  public void resetCachedCollectionElement() {
    _cachedCollectionElement = null;
  }

  public void clearSearchMetrics() {
    _searchMetrics.clearMetrics();
    // Resetting the cached term as well means the next search is not reported as refining the old
    // one.
    _cachedSearchTerm = null;
  }
}
