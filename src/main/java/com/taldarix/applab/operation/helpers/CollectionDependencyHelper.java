/*
 * Brings a collection descriptor's dependent data up to date: its elements list, its layout, its
 * restricted-content visibility and, for a top-level collection, its first viewable entry.
 * updateDependencies either uses elements and layout already embedded in the descriptor or fetches
 * them in two background tasks. It can also run a third task for visibility, then blocks on a
 * CountDownLatch until every scheduled task has finished. Results and errors travel back through
 * AtomicReferences and are copied onto the descriptor only after the wait. The top-level step then
 * runs on the calling thread, once the elements are known.
 */
package com.taldarix.applab.operation.helpers;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.ContentVisibilityResponse;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.ContentDescriptor;
import com.taldarix.applab.model.vo.ElementsDescriptor;
import com.taldarix.applab.model.vo.LayoutDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.VersionedEntityMimeTypes;
import com.taldarix.applab.operation.exceptions.DistributionException;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.ResponseBody;

/**
 * One shared instance serves all callers; its fields are set by injection after construction, so
 * they are still null inside the constructor.
 */
@Singleton
public class CollectionDependencyHelper {

    @Inject
    SettingsService _settingsService;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    EntityDeliveryServiceParser _entityParser;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    EntitlementHelper _entitlementHelper;

    @Inject
    public CollectionDependencyHelper() {

    }

    /**
     * Blocks the calling thread until every scheduled task has counted down, then either rethrows
     * a recorded failure or writes the results onto desc; collection is used only to make the
     * elements request.
     */
    public void updateDependencies(final CollectionDescriptor desc,
                                   final Collection collection,
                                   boolean isTopLevelCollection,
                                   boolean shouldCheckForContentVisibility) throws Exception {
        boolean shouldCheckForElementsAndLayout;

        // When both elements and layout are embedded, the descriptor counts as complete: it is
        // marked non-shell and its layout is stored at once on this thread, so no fetch is
        // scheduled.
        if (desc.elements != null && desc.layout != null) {
            desc.isShell = false;
            shouldCheckForElementsAndLayout = false;

            // Card templates carried on the collection are moved onto its layout, which is then
            // marked non-shell as well.
            if (desc.cardTemplates != null) {
                desc.layout.cardTemplates = desc.cardTemplates;
                desc.layout.isShell = false;
            }

            Layout layout = _entityFactory.getOrCreateLayout(desc.layout);
            layout.persist();
        } else {
            shouldCheckForElementsAndLayout = true;
        }

        // One count per task about to be scheduled: visibility adds 1 and the elements and layout
        // pair adds 2. A shell descriptor with a visibility check waits for 3; an embedded one
        // without it waits for 0, and await returns at once.
        int latchCount = (shouldCheckForContentVisibility ? 1 : 0) + (shouldCheckForElementsAndLayout ? 2 : 0);
        final CountDownLatch latch = new CountDownLatch(latchCount);
        final AtomicReference<ElementsDescriptor> elementsDesc = new AtomicReference<>();
        final AtomicReference<ContentVisibilityResponse> contentVisibilityResponse = new AtomicReference<>();
        // The tasks and the caller share these holders; with a single exception slot, when several
        // tasks fail the last one to write wins and only that one is rethrown.
        final AtomicReference<Exception> exception = new AtomicReference<>();

        if (shouldCheckForElementsAndLayout) {
            // Otherwise, go and fetch it.
            if (desc.links != null) {
                // Either link may be absent; the matching task then does no work but still counts
                // down, and that part of desc is left as it was.
                final LinkDescriptor elementsLink = desc.links.get("elements");
                final LinkDescriptor layoutLink = desc.links.get("layout");

                // Runs the elements fetch off the calling thread; the finally countDown runs on
                // every path, including an unchecked exception, so this task always releases its
                // count.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DpsLog.i(DpsLogCategory.PERFORMANCE, "Requesting Elements: %s", desc.name);
                        try {
                            // Pull down elements.
                            if (elementsLink != null) {
                                // Create the elements refresh operation, expect back a parseable Elements descriptor.
                                String url = _settingsService.createDeliveryUrl(elementsLink.href);
                                String mimetype = VersionedEntityMimeTypes.VIEW_ELEMENTS;
                                // The request carries the collection and asks for the versioned
                                // elements mime type, and the response's content type is checked
                                // against that same type.
                                EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(
                                        url,
                                        collection,
                                        mimetype);

                                // The inner finally closes the body whether it is parsed or
                                // rejected.
                                ResponseBody body = tokenResponse.response.body();

                                try {
                                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Response: %s", desc.name);
                                    // The body is parsed only for a 2xx status with the expected
                                    // content type; for example, a 404 records Invalid Server
                                    // Response: 404, wrapped in Elements update failed.
                                    if (tokenResponse.response.isSuccessful() &&
                                            _httpUtils.isContentTypeValid(tokenResponse.response, mimetype)) {
                                        elementsDesc.set(_entityParser.parseElements(body.byteStream()));
                                        DpsLog.i(DpsLogCategory.PERFORMANCE, "Elements Done Parsing: %s", desc.name);
                                    } else {
                                        exception.set(new Exception("Elements update failed",
                                                new Exception("Invalid Server Response: " + tokenResponse.response.code())));
                                    }
                                } finally {
                                    if (body != null) {
                                        body.close();
                                    }
                                }
                            }
                        } catch (IOException |
                                EntityDeliveryServiceParserException |
                                DistributionException e) {
                            // Network, parse and distribution failures get the same outer message
                            // as a rejected response, so the caller sees one kind of elements
                            // failure.
                            exception.set(new Exception("Elements update failed", e));
                        } finally {
                            latch.countDown();
                        }
                    }
                });

                // Fetches the layout in parallel with the elements; inside this task the local
                // desc is the layout descriptor built from the link, not the collection
                // descriptor.
                _executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Pull down layouts.
                            if (layoutLink != null) {
                                LayoutDescriptor desc = _entityParser.linkToLayoutDescriptor(layoutLink);
                                Layout layout = _entityFactory.getOrCreateLayout(desc);

                                try {
                                    // A failed store is recorded but does not stop the task, so a
                                    // shell layout is still refreshed.
                                    layout.persist();
                                } catch (SQLException e) {
                                    exception.set(e);
                                }

                                // A shell layout is refreshed and this task waits on it, so its
                                // count is released only once that refresh has finished or failed.
                                if (layout.isShell()) {
                                    // We have a layout shell, pull it down.
                                    try {
                                        EntityRefreshOperation op = layout.refresh();
                                        op.waitForCompletion();

                                        // Any end state other than COMPLETED counts as a failure.
                                        if (!op.getState().equals(OperationState.COMPLETED)) {
                                            exception.set(new Exception("Failed to update Layout"));
                                        }
                                    } catch (InterruptedException e) {
                                        exception.set(new Exception("Layout update was interrupted", e));
                                    } catch (OperationException e) {
                                        exception.set(new Exception("Layout update didn't start correctly", e));
                                    }
                                }
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });

            } else {
                // Thrown on the calling thread before any task is scheduled, so the visibility
                // check never starts either.
                throw new Exception("No links in Collection descriptor.");
            }
        }

        if (shouldCheckForContentVisibility) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check: %s", desc.name);
                    try {
                        // A null result, returned when the descriptor has no restricted map,
                        // leaves desc.contentVisibilityResponse unchanged after the wait.
                        contentVisibilityResponse.set(checkRestrictedContentVisibility(desc));
                    } catch (IOException e) {
                        exception.set(new Exception("Check content visibility failed", e));
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }

        // Waits for exactly latchCount countdowns; an interrupt here propagates as
        // InterruptedException through the throws Exception clause.
        latch.await();

        // Any recorded failure discards every result, so desc keeps its old elements and
        // visibility even when other tasks succeeded.
        if (exception.get() != null) {
            throw exception.get();
        }

        // Null means nothing was fetched, either because the elements were embedded or because the
        // link was absent, so the existing value is kept.
        if (elementsDesc.get() != null) {
            desc.elements = elementsDesc.get();
        }

        if (contentVisibilityResponse.get() != null) {
            desc.contentVisibilityResponse = contentVisibilityResponse.get();
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Content Visibility Check Done: %s", desc.name);
        }

        // Runs last because it reads desc.elements, which holds the fetched value only after the
        // copy above.
        if (isTopLevelCollection) {
            updateTLCDependencies(desc);
        }
    }

    /**
     * Returns null without any request when the descriptor has no restricted collection map.
     */
    public ContentVisibilityResponse checkRestrictedContentVisibility(CollectionDescriptor desc) throws IOException {
        return desc.restrictedCollectionMap != null ?
                _entitlementService.getContentVisibility(desc.restrictedCollectionMap) : null;
    }

    /**
     * Rejects a top-level collection that has no viewable entry; otherwise it refreshes that first
     * entry if it is still a shell, blocking until the refresh ends.
     */
    private void updateTLCDependencies(CollectionDescriptor desc) throws Exception {
        ContentDescriptor cd = getFirstViewableContentDescriptor(desc.elements);
        if (cd == null) {
            throw new Exception("Top level collection " + desc.title + " does not contain any viewable elements");
        }

        Entity firstViewableEntity = _entityFactory.getOrCreateEntity(cd);
        // An entry that is already complete, or a null from the factory, needs no refresh.
        if (firstViewableEntity != null && firstViewableEntity.isShell()) {
            try {
                EntityRefreshOperation op = firstViewableEntity.refresh();
                op.waitForCompletion();
                if (!op.getState().equals(OperationState.COMPLETED)) {
                    throw new Exception("Failed to update first top level entity");
                }
            } catch (InterruptedException e) {
                throw new Exception("Entity update was interrupted", e);
            } catch (OperationException e) {
                throw new Exception("Entity update didn't start correctly", e);
            }
        }
    }

    /**
     * Returns the first element in list order that is a collection or an article, skipping other
     * descriptor kinds; for elements [X, article A, collection C], where X is neither kind, it
     * returns A. A null descriptor or a list with no match gives null.
     */
    private ContentDescriptor getFirstViewableContentDescriptor(ElementsDescriptor elementsDescriptor) {
        if (elementsDescriptor != null) {
            for (ContentDescriptor descriptor : elementsDescriptor.elements) {
                if (descriptor instanceof CollectionDescriptor || descriptor instanceof ArticleDescriptor) {
                    return descriptor;
                }
            }
        }

        return null;
    }
}
