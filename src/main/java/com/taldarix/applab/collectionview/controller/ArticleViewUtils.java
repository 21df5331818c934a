package com.taldarix.applab.collectionview.controller;

import android.net.Uri;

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
 * What content needs before it is shown or downloaded, where its page is, and how it is shown.
 */
@Singleton
public class ArticleViewUtils
{
	static final String HTML_FILE_NAME = "index.html";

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
		return dynamicContent.isShell() || dynamicContent.getManifestHref() == null;
	}

	/**
	 * Whether the collection's entitlements must be known before a restricted article of it is
	 * downloaded.
	 */
	public boolean needsSynchronousEntitlementRefresh(Collection collection, Article article)
	{
		return isRestricted(article) && needsEntitlementRefresh(collection);
	}

	/**
	 * Whether the collection is restricted and nothing is known of an entitlement to it.
	 */
	public boolean needsEntitlementRefresh(Collection collection)
	{
		return needsEntitlementRefresh((ContentElement<?>) collection);
	}

	public boolean needsEntitlementRefresh(DynamicContent dynamicContent)
	{
		return needsEntitlementRefresh((ContentElement<?>) dynamicContent);
	}

	private boolean needsEntitlementRefresh(ContentElement<?> element)
	{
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
	 * Dynamic banners are HTML; articles are shown page by page.
	 */
	public boolean isHtmlArticle(DynamicContent dynamicContent)
	{
		return dynamicContent instanceof DynamicBanner;
	}
}
