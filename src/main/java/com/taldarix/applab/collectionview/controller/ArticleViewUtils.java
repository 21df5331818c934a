/*
 * Helpers shared by the article controllers. A content's installed page and manifest sit at fixed
 * file names under its root. Whether content is HTML is decided by whether that page file exists.
 * Restriction checks combine the access state with a lookup of existing entitlements. Overlays are
 * placed by scaling their bounds. One injected instance serves the whole application.
 */
package com.taldarix.applab.collectionview.controller;

import android.graphics.Rect;
import android.net.Uri;
import android.widget.FrameLayout;

import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.enums.AccessState;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What content needs before it is shown or downloaded, where its page and manifest are, how it is
 * shown, and where its overlays go.
 */
@Singleton
public class ArticleViewUtils
{
	static final String HTML_FILE_NAME = "index.html";
	static final String MANIFEST_FILE_NAME = "manifest.xml";

	@Inject EntitlementService _entitlementService;

	@Inject
	public ArticleViewUtils()
	{
	}

	/**
	 * Whether the content's metadata is still to be fetched: it is a shell, or it names no
	 * manifest.
	 */
	public boolean needsRefresh(DynamicContent dynamicContent)
	{
		// Either condition alone calls for a refresh, so a content that is not a shell but has no
		// manifest href still needs one.
		return dynamicContent.isShell() || dynamicContent.getManifestHref() == null;
	}

	/**
	 * Whether the collection's entitlements must be known before a restricted article of it is
	 * downloaded.
	 */
	public boolean needsSynchronousEntitlementRefresh(Collection collection, Article article)
	{
		// True only when the article is PROTECTED or METERED and the collection itself needs an
		// entitlement refresh.
		return isRestricted(article) && needsEntitlementRefresh(collection);
	}

	/**
	 * Whether the collection is restricted and nothing is known of an entitlement to it.
	 */
	public boolean needsEntitlementRefresh(Collection collection)
	{
		// The cast routes the call to the private check that both public overloads share.
		return needsEntitlementRefresh((ContentElement<?>) collection);
	}

	public boolean needsEntitlementRefresh(DynamicContent dynamicContent)
	{
		return needsEntitlementRefresh((ContentElement<?>) dynamicContent);
	}

	private boolean needsEntitlementRefresh(ContentElement<?> element)
	{
		// An element with no product ids never needs a refresh, since there is nothing to look up;
		// a restricted element with ids needs one until an existing entitlement for them is found.
		return isRestricted(element) && !element.getProductIds().isEmpty()
				&& _entitlementService.getExistingEntitlement(element.getProductIds()) == null;
	}

	private static boolean isRestricted(ContentElement<?> element)
	{
		return element.getAccessState() == AccessState.PROTECTED || element.getAccessState() == AccessState.METERED;
	}

	/**
	 * The installed page of a dynamic content.
	 */
	public Uri getDynamicContentHtmlUri(DynamicContent dynamicContent)
	{
		return Uri.fromFile(new File(dynamicContent.getRoot(), HTML_FILE_NAME));
	}

	/**
	 * The installed manifest of an article's pages and overlays.
	 */
	public File getArticleManifest(DynamicContent dynamicContent)
	{
		return new File(dynamicContent.getRoot(), MANIFEST_FILE_NAME);
	}

	/**
	 * Dynamic banners are HTML; an article is when its installed files hold an HTML page, and is
	 * shown page by page otherwise.
	 */
	public boolean isHtmlArticle(DynamicContent dynamicContent)
	{
		// Checks the file system on every call.
		return dynamicContent instanceof DynamicBanner || new File(dynamicContent.getRoot(), HTML_FILE_NAME).isFile();
	}

	/**
	 * Places an overlay at its bounds, scaled from the article's units to pixels; an overlay
	 * without bounds fills its container.
	 */
	public FrameLayout.LayoutParams createOverlayLayoutParams(Overlay overlay, float anchorScale)
	{
		Rect bounds = overlay.bounds;
		if (bounds == null)
		{
			return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		// Example: bounds 100×50 at left 10 and top 20, with a scale of 1.5, give 150×75 pixels at
		// margins of 15 and 30; each value is rounded with Math.round.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(bounds.width() * anchorScale),
				Math.round(bounds.height() * anchorScale));
		params.leftMargin = Math.round(bounds.left * anchorScale);
		params.topMargin = Math.round(bounds.top * anchorScale);
		return params;
	}
}
