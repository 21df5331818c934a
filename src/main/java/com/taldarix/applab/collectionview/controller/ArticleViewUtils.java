package com.taldarix.applab.collectionview.controller;

import android.content.Context;
import android.net.Uri;

import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about dynamic content for its views: where its installed HTML page is, and whether it is
 * shown as HTML.
 */
@Singleton
public class ArticleViewUtils
{
	static final String DYNAMIC_CONTENT_FOLDER = "dynamicContent";
	static final String HTML_PAGE = "index.html";

	private final File _root;

	@Inject
	public ArticleViewUtils(Context context)
	{
		_root = new File(context.getFilesDir(), DYNAMIC_CONTENT_FOLDER);
	}

	/**
	 * The file URI of the content's HTML page in its installed folder.
	 */
	public Uri getDynamicContentHtmlUri(DynamicContent dynamicContent)
	{
		return Uri.fromFile(new File(new File(_root, dynamicContent.getEntityId()), HTML_PAGE));
	}

	/**
	 * Dynamic banners are HTML; articles are shown page by page.
	 */
	public boolean isHtmlArticle(DynamicContent dynamicContent)
	{
		return dynamicContent instanceof DynamicBanner;
	}
}
