/*
 * Decides, off the UI thread, whether a shown article needs the paywall. The check is refresh the
 * article if it is a shell, test its access state, refresh the collection's entitlements, then
 * open the dialog on the UI thread if the user is not entitled. Each refresh failure is logged,
 * and the check goes on with whatever state is already known.
 */
package com.taldarix.applab.collectionview.paywall;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.controller.CollectionScrollPositionManager;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.enums.AccessState;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Guards the reading of the articles of a collection context. An article shown that needs an
 * entitlement, a protected one or a metered one while the project meters nothing, is read only by
 * a user entitled to the collection: the entitlement service is asked again, and when the user
 * holds none, the paywall opens over the article.
 */
public class MeteringDwellManager
{
	@Inject EntitlementService _entitlementService;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;

	private final CollectionContext _collectionContext;

	public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager)
	{
		// The injected fields are filled here, before any onArticleShown can use them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionContext = collectionContext;
	}

	/**
	 * Called on the UI thread when the article is shown; a shell article is refreshed first, to
	 * learn its access state.
	 */
	public void onArticleShown(final Article article)
	{
		// The collection is read when the article is shown, so a later change of the context's
		// collection does not affect this check.
		final Collection collection = _collectionContext.getCollection();
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (article.isShell())
					{
						article.refresh().waitForCompletion();
					}
				}
				catch (Exception e)
				{
					// The access state below is still read, even though the refresh failed.
					DpsLog.w(DpsLogCategory.ENTITLEMENT, "%s not refreshed: %s", article, e);
				}
				// Only PROTECTED articles, and METERED ones while metering is off, go on to the
				// entitlement check; for example, a METERED article with metering enabled returns
				// here.
				if (article.getAccessState() != AccessState.PROTECTED
						&& (article.getAccessState() != AccessState.METERED || _entitlementService.isMeteringEnabled()))
				{
					return;
				}
				try
				{
					collection.refreshEntitlements().waitForCompletion();
				}
				catch (Exception e)
				{
					DpsLog.w(DpsLogCategory.ENTITLEMENT, "Entitlements of %s not refreshed: %s", collection, e);
				}
				// A failed entitlement refresh leaves isEntitled to answer from what was known
				// before.
				if (!collection.isEntitled())
				{
					// The dialog needs the UI thread, so it is posted there from the executor's
					// thread.
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							PaywallDialogFragment.showDialog(_collectionContext.getActivity(), collection);
						}
					});
				}
			}
		});
	}
}
