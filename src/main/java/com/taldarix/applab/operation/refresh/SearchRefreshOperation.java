/*
 * Refreshes a search collection. It first runs the collection dependency step, then rejects a
 * response with no items: it records an empty-results analytics event, clears cached collection
 * metrics and throws a ModelObjectException. When items exist, it marks the descriptor as a search
 * and copies the keyword and self href from the current collection, so the descriptor keeps them
 * for the rest of the refresh.
 */
package com.taldarix.applab.operation.refresh;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.analytics.SearchEvents;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.exceptions.ModelObjectException;

/** This operation refreshes a search collection and fails when the search has no results. */
public class SearchRefreshOperation extends CollectionRefreshOperation {
    private SearchEvents _searchEvents;
    private CollectionEvents _collectionEvents;
    private final Collection _collection;

    public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents) {
        super(collection);
        _collection = collection;
        _searchEvents = searchEvents;
        _collectionEvents = collectionEvents;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        // process default CollectionRefreshOperation dependency helper first
        super.processDependencies(newDesc);

        CollectionDescriptor cd = (CollectionDescriptor)newDesc;

        // A count of zero or less ends the refresh here, after the collection helper has already
        // run but before the base refresh persists anything.
        if (cd.elements.totalNumberOfItems.intValue() <= 0) {
            _searchEvents.trackEmptySearchViewResults();
            _collectionEvents.clearCachedCollectionMetrics();
            throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
        } else {
            // the search has results, so mark the descriptor as a search collection
            cd.isSearch = true;
            cd.searchKeyword = _collection.getSearchKeyword();
            // Puts the collection's own self href on the descriptor in place of the one the
            // response reported.
            cd.selfHref = _collection.getSelfHref();
        }
    }
}
