/*
 * Refreshes a layout and, as its dependency step, makes sure every card template it links is
 * stored and, when only a shell, fully refreshed before the layout refresh continues.
 * processDependencies persists each template from the cardTemplates link and hands shell templates
 * to the background executor. It then blocks on a latch that counts down once per template. A
 * failure in any background refresh is recorded in a shared field and rethrown once all templates
 * have finished.
 */
package com.taldarix.applab.operation.refresh;

import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LayoutDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/** This operation is responsible for refreshing Layouts. */
public class LayoutRefreshOperation extends EntityRefreshOperation {
    private final Layout _layout;
    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;
    /**
     * Written by executor threads and read only after latch.await returns, which the latch orders
     * after each countDown; when several refreshes fail, the exception recorded last is the one
     * kept.
     */
    private Exception _exception; // set when a card template refresh fails

    public LayoutRefreshOperation(Layout layout) {
        super(layout);
        _layout = layout;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        LayoutDescriptor desc = (LayoutDescriptor)newDesc;
        LinkDescriptor link = desc.links.get("cardTemplates");
        if (link != null) {
            List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
            // Each template counts down exactly once, either inline when it is already complete or
            // in the runnable's finally block. For example, with three templates of which one is a
            // shell, two count down immediately and one after its refresh; an empty list gives a
            // zero count, so await returns at once.
            CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
            for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors) {
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                template.persist();
                if (template.isShell()) {
                    _executor.execute(refreshCardTemplate(template, latch));
                } else {
                    latch.countDown();
                }
            }
            // Blocks this operation's thread until every shell refresh has ended, whatever its
            // outcome.
            latch.await();

            if (_exception != null) {
                throw _exception;
            }
        }
    }

    private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRefreshOperation op = template.refresh();
                    // Waits for the child refresh, and any final state other than COMPLETED is
                    // recorded as a failure.
                    op.waitForCompletion();

                    if (!op.getState().equals(OperationState.COMPLETED)) {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                } catch (InterruptedException e) {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                } catch (OperationException e) {
                    _exception = new Exception("CardTemplate update didn't start correctly", e);
                } catch (RuntimeException e) {
                    _exception = new Exception("CardTemplate update failed", e);
                } finally {
                    // Counting down in finally keeps await from hanging when the refresh throws.
                    latch.countDown();
                }
            }
        };
    }

    @Override public String getThreadDescription() {
        return _layout.toString();
    }
}
