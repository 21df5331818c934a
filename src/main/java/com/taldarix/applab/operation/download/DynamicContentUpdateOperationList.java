/*
 * Lists the refresh steps to run for a dynamic content item: a metadata refresh for any item and,
 * for articles, three entitlement-related refreshes. Each step pairs a needsToPerformOperation
 * check answered by the injected ArticleViewUtils with a submitOperation that logs and returns the
 * model's refresh operation. Every step reads the content and collection fixed at construction.
 */
package com.taldarix.applab.operation.download;

import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationList;
import com.taldarix.applab.operation.OperationProgress;

import java.io.FileNotFoundException;

import javax.inject.Inject;

public class DynamicContentUpdateOperationList extends OperationList {

    private final Collection _collection;
    private final DynamicContent _dynamicContent;

    /**
     * Filled by member injection after construction; every step's check dereferences it, so it
     * must be injected before the items are evaluated.
     */
    @Inject ArticleViewUtils _articleViewUtils;

    public DynamicContentUpdateOperationList(DynamicContent dynamicContent, Collection collection) {
        _collection = collection;
        _dynamicContent = dynamicContent;
    }

    @Override
    protected OperationListItem[] getItems() {

        OperationListItem _refreshMetadata = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Updating article metadata for %s", _dynamicContent.getId());
                return _dynamicContent.refresh();
            }
        };

        // Non-article items get only the metadata step; two steps below cast the content to
        // Article, so this early return keeps that cast from throwing ClassCastException.
        if(!(_dynamicContent instanceof Article)) {
            return new OperationListItem[] {_refreshMetadata};
        }

        OperationListItem _refreshEntitlements = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return _articleViewUtils.needsSynchronousEntitlementRefresh(_collection, (Article) _dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating collection entitlements for %s", _collection.getId());
                // Refreshes the collection's entitlements rather than the article's, although the
                // check above is also given the article.
                return _collection.refreshEntitlements();
            }
        };

        OperationListItem _refreshProductIds = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                // Runs only when both the collection and the article report needing an entitlement
                // refresh; for example, a stale collection with a current article skips this step.
                return _articleViewUtils.needsEntitlementRefresh(_collection) && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article product ids for %s", _dynamicContent.getId());
                return ((Article) _dynamicContent).refreshProductIds();
            }

            @Override
            public boolean isFailureTerminal() {
                return false;
            }
        };

        OperationListItem _refreshEntitlementsAndMetadata = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                // Same two-part condition as the product id step, so both see identical inputs.
                return _articleViewUtils.needsEntitlementRefresh(_collection) && _articleViewUtils.needsEntitlementRefresh(_dynamicContent);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException, FileNotFoundException {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Synchronously updating article entitlements for %s", _dynamicContent.getId());
                return _dynamicContent.refreshEntitlements();
            }
        };

        // Returned in this order: metadata, collection entitlements, product ids, then item
        // entitlements.
        return new OperationListItem[] {
            _refreshMetadata,
            _refreshEntitlements,
            _refreshProductIds,
            _refreshEntitlementsAndMetadata
        };

    }

    /**
     * Labels the worker thread with the content id.
     */
    @Override
    public String getThreadDescription() {
        return _dynamicContent.getId();
    }

}
