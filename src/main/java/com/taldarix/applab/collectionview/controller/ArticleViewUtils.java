package com.taldarix.applab.collectionview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.FrameLayout;

import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about dynamic content for its views: where its installed files and HTML page are, whether
 * it is shown as HTML, and where its overlays go.
 */
@Singleton
public class ArticleViewUtils
{
	static final String DYNAMIC_CONTENT_FOLDER = "dynamicContent";
	static final String HTML_PAGE = "index.html";
	static final String MANIFEST = "manifest.xml";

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
		return Uri.fromFile(new File(getDynamicContentRoot(dynamicContent), HTML_PAGE));
	}

	/**
	 * The folder the content's files are installed in.
	 */
	public File getDynamicContentRoot(DynamicContent dynamicContent)
	{
		return new File(_root, dynamicContent.getEntityId());
	}

	/**
	 * The manifest of an article's pages and overlays, in its installed folder.
	 */
	public File getArticleManifest(DynamicContent dynamicContent)
	{
		return new File(getDynamicContentRoot(dynamicContent), MANIFEST);
	}

	/**
	 * Dynamic banners are HTML; an article is when its installed files hold an HTML page, and is
	 * shown page by page otherwise.
	 */
	public boolean isHtmlArticle(DynamicContent dynamicContent)
	{
		return dynamicContent instanceof DynamicBanner || new File(getDynamicContentRoot(dynamicContent), HTML_PAGE).isFile();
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
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(bounds.width() * anchorScale),
				Math.round(bounds.height() * anchorScale));
		params.leftMargin = Math.round(bounds.left * anchorScale);
		params.topMargin = Math.round(bounds.top * anchorScale);
		return params;
	}
}
