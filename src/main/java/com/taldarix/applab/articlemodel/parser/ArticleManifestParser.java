/*
 * Turns a fixed-layout article manifest into a list of Tile pages, each with an optional page
 * asset and its overlays. readPages walks the article's page tags, and readPage splits each page
 * into its asset and its overlay tags. readOverlayInto builds one overlay from its attributes,
 * then readChild fills it in from its child tags, calling back into readOverlayInto for the
 * overlays inside multi-state states. Every reader starts on its element's start tag and must
 * leave the parser on that element's end tag, because each caller loops on nextTag until it meets
 * an end tag. Default sizes flow downward, and malformed XML, bad numbers and negative sizes all
 * surface as IOException.
 */
package com.taldarix.applab.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.taldarix.applab.articlemodel.Asset;
import com.taldarix.applab.articlemodel.AudioOverlay;
import com.taldarix.applab.articlemodel.ButtonOverlay;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.HyperlinkOverlay;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.ImagePanOverlay;
import com.taldarix.applab.articlemodel.ImageSequenceOverlay;
import com.taldarix.applab.articlemodel.MultiStateOverlay;
import com.taldarix.applab.articlemodel.OnEventOverlayBinding;
import com.taldarix.applab.articlemodel.OpenLinkAction;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.articlemodel.RasterAsset;
import com.taldarix.applab.articlemodel.ScrollableFrameOverlay;
import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.articlemodel.WebviewOverlay;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Tile;
import com.taldarix.applab.utils.BaseXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a fixed-layout article's manifest.xml into its pages:
 * <pre>
 * &lt;article width="768" height="1024"&gt;            the page size
 *   &lt;page&gt;                                        one per page, in order
 *     &lt;asset href="pages.pdf" type="pdf" page="0"/&gt; the page image (optional)
 *     &lt;image id="" x="" y="" width="" height="" description=""&gt;
 *       &lt;asset href="a.png"/&gt; &lt;thumbnail href="a_small.png"/&gt;
 *     &lt;/image&gt;
 *     &lt;button ...&gt; &lt;normal href=""/&gt; &lt;down href=""/&gt;
 *       &lt;onClick&gt;&lt;openLink uri="" confirm="false" inApp="false"/&gt;&lt;/onClick&gt; &lt;/button&gt;
 *     &lt;hyperlink ... uri="" confirm="" inApp="" up="" down=""/&gt;
 *     &lt;multiState ... autoStart="" delay="" interval=""&gt; &lt;state name=""&gt;overlays&lt;/state&gt; &lt;/multiState&gt;
 *     &lt;webview ... uri="" scaleToFit="" transparent="" interactive=""/&gt;
 *     &lt;video ... uri="" autoStart="" delay=""/&gt;  &lt;audio ... uri="" autoStart="" delay=""/&gt;
 *     &lt;scrollableFrame ...&gt; &lt;asset/&gt; &lt;/scrollableFrame&gt;
 *     &lt;imagePan ... autoStart="" delay=""&gt; &lt;asset/&gt; &lt;/imagePan&gt;
 *     &lt;imageSequence ... fps="" autoStart="" delay=""&gt; &lt;asset/&gt;... &lt;/imageSequence&gt;
 * </pre>
 * Overlay tags are those of {@link OverlayType}. Files are named relative to the manifest's
 * folder; an asset's width and height default to its overlay's (or the page's) size, its type to
 * raster. Unknown tags are skipped.
 */
@Singleton
public class ArticleManifestParser extends BaseXmlParser
{
	@Inject
	public ArticleManifestParser()
	{
	}

	public List<Tile> readPages(File manifest) throws IOException
	{
		InputStream in = new FileInputStream(manifest);
		try
		{
			// The manifest's own folder is the root, so relative hrefs resolve next to the
			// manifest; the finally block closes the stream even when parsing fails.
			return readPages(in, manifest.getParentFile());
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @param root the folder the manifest names its files in
	 */
	public List<Tile> readPages(InputStream in, File root) throws IOException
	{
		List<Tile> pages = new ArrayList<>();
		try
		{
			XmlPullParser parser = createParser(in);
			parser.nextTag();
			// nextTag moves past the declaration and any whitespace to the first element, and
			// require fails unless that element is article, which callers see as an IOException.
			parser.require(XmlPullParser.START_TAG, null, "article");
			// A missing width or height reads as 0, so an article tag with neither gives a 0x0
			// page size, which every page and page asset then uses as its default.
			Dimension pageSize = new Dimension(intAttribute(parser, "width", 0), intAttribute(parser, "height", 0));
			// nextTag returns END_TAG at the article's end tag, which ends the loop. The page
			// index is the number of pages already read, so skipped tags do not shift it; for
			// example, page, note, page gives indexes 0 and 1.
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				if ("page".equals(parser.getName()))
				{
					pages.add(readPage(parser, root, pages.size(), pageSize));
				}
				else
				{
					skipTag(parser);
				}
			}
		}
		catch (XmlPullParserException | IllegalArgumentException e)
		{
			// IllegalArgumentException also covers NumberFormatException from a non-numeric
			// attribute and Dimension's check on negative sizes, so callers handle a single
			// exception type.
			throw new IOException(e);
		}
		return pages;
	}

	private Tile readPage(XmlPullParser parser, File root, int index, Dimension pageSize) throws XmlPullParserException, IOException
	{
		Asset asset = null;
		List<Overlay> overlays = new ArrayList<>();
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if ("asset".equals(parser.getName()))
			{
				// When a page has several asset tags, the last one is kept; every other tag is
				// tried as an overlay.
				asset = readAsset(parser, root, pageSize);
			}
			else
			{
				readOverlayInto(parser, root, overlays);
			}
		}
		// asset stays null when the page has no asset tag.
		return new Tile(index, pageSize, asset, overlays);
	}

	/**
	 * Reads the overlay whose start tag the parser is on and adds it; an unknown tag is skipped.
	 */
	private void readOverlayInto(XmlPullParser parser, File root, List<Overlay> overlays) throws XmlPullParserException, IOException
	{
		// fromTag is case-sensitive, so a tag such as Image is skipped with a warning instead of
		// being read.
		OverlayType type = OverlayType.fromTag(parser.getName());
		if (type == null)
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "Skipping unknown manifest tag %s", parser.getName());
			skipTag(parser);
			return;
		}

		// Stays null when the tag has no id attribute.
		String id = parser.getAttributeValue(null, "id");
		Overlay overlay;
		switch (type)
		{
			case AUDIO:
				AudioOverlay audio = new AudioOverlay(id);
				// Audio, video and web view addresses without a scheme become file URIs under the
				// article folder.
				audio.uri = fileOrUri(parser.getAttributeValue(null, "uri"), root);
				audio.autoStart = booleanAttribute(parser, "autoStart", false);
				audio.autoStartDelay = intAttribute(parser, "delay", 0);
				overlay = audio;
				break;
			case BUTTON:
				overlay = new ButtonOverlay(id);
				break;
			case HYPERLINK:
				HyperlinkOverlay link = new HyperlinkOverlay(id);
				// Unlike the media overlays, a hyperlink target is kept exactly as written, even
				// when it has no scheme.
				link.uri = uriOrNull(parser.getAttributeValue(null, "uri"));
				link.requestNavigationConfirmation = booleanAttribute(parser, "confirm", false);
				link.openInApplication = booleanAttribute(parser, "inApp", false);
				String up = parser.getAttributeValue(null, "up");
				if (up != null)
				{
					link.upStateAssetUri = Uri.parse(up);
					// Each state image keeps the article folder next to its path, the same pairing
					// Asset uses.
					link.upStateAssetSource = root;
				}
				String down = parser.getAttributeValue(null, "down");
				if (down != null)
				{
					link.downStateAssetUri = Uri.parse(down);
					link.downStateAssetSource = root;
				}
				overlay = link;
				break;
			case IMAGE:
				overlay = new ImageOverlay(id);
				break;
			case IMAGE_PAN:
				ImagePanOverlay pan = new ImagePanOverlay(id);
				pan.autoStart = booleanAttribute(parser, "autoStart", false);
				pan.autoStartDelay = intAttribute(parser, "delay", 0);
				overlay = pan;
				break;
			case IMAGE_SEQUENCE:
				ImageSequenceOverlay sequence = new ImageSequenceOverlay(id);
				sequence.framesPerSecond = intAttribute(parser, "fps", 0);
				sequence.autoStart = booleanAttribute(parser, "autoStart", false);
				sequence.autoStartDelay = intAttribute(parser, "delay", 0);
				overlay = sequence;
				break;
			case MULTI_STATE:
				MultiStateOverlay multiState = new MultiStateOverlay(id);
				multiState.autoStart = booleanAttribute(parser, "autoStart", false);
				multiState.autoStartDelay = intAttribute(parser, "delay", 0);
				multiState.slideshowInterval = intAttribute(parser, "interval", 0);
				overlay = multiState;
				break;
			case SCROLLABLE_FRAME:
				overlay = new ScrollableFrameOverlay(id);
				break;
			case VIDEO:
				VideoOverlay video = new VideoOverlay(id);
				video.uri = fileOrUri(parser.getAttributeValue(null, "uri"), root);
				video.autoStart = booleanAttribute(parser, "autoStart", false);
				video.autoStartDelay = intAttribute(parser, "delay", 0);
				overlay = video;
				break;
			// Only WEBVIEW reaches this branch, because fromTag returned a non-null type and every
			// other type has its own case.
			default: // WEBVIEW
				WebviewOverlay web = new WebviewOverlay(id);
				web.uri = fileOrUri(parser.getAttributeValue(null, "uri"), root);
				web.scaleContentToFit = booleanAttribute(parser, "scaleToFit", false);
				web.useTransparentBackground = booleanAttribute(parser, "transparent", false);
				// This is the only attribute here that defaults to true; see booleanAttribute for
				// how values other than true are read.
				web.userInteractionEnabled = booleanAttribute(parser, "interactive", true);
				overlay = web;
				break;
		}
		overlay.contentDescriptionForAutomation = parser.getAttributeValue(null, "description");
		// Bounds exist only when width is given, and x, y and height then default to 0. For
		// example, x=10 y=20 width=100 height=50 gives the Rect 10, 20, 110, 70.
		if (parser.getAttributeValue(null, "width") != null)
		{
			int x = intAttribute(parser, "x", 0);
			int y = intAttribute(parser, "y", 0);
			overlay.bounds = new Rect(x, y, x + intAttribute(parser, "width", 0), y + intAttribute(parser, "height", 0));
		}
		// These bounds become the default size for the assets inside the overlay, so without a
		// width those assets get a null size unless each gives its own. A negative width or height
		// fails in Dimension.
		Dimension size = overlay.bounds == null ? null : new Dimension(overlay.bounds.width(), overlay.bounds.height());

		// Child tags are read until the overlay's end tag; overlays nested in a multi-state go
		// into their state's list, not into this one.
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			readChild(parser, root, overlay, size);
		}
		overlays.add(overlay);
	}

	private void readChild(XmlPullParser parser, File root, Overlay overlay, Dimension size) throws XmlPullParserException, IOException
	{
		String tag = parser.getName();
		// Each branch matches both the overlay's class and the tag name, so a tag that means
		// something for one kind of overlay, such as asset under a button, is skipped for another.
		if (overlay instanceof ImageOverlay && "asset".equals(tag))
		{
			((ImageOverlay) overlay).asset = readAsset(parser, root, size);
		}
		else if (overlay instanceof ImageOverlay && "thumbnail".equals(tag))
		{
			((ImageOverlay) overlay).thumbnail = readAsset(parser, root, size);
		}
		else if (overlay instanceof ButtonOverlay && "normal".equals(tag))
		{
			((ButtonOverlay) overlay).normalAsset = readAsset(parser, root, size);
		}
		else if (overlay instanceof ButtonOverlay && "down".equals(tag))
		{
			((ButtonOverlay) overlay).downAsset = readAsset(parser, root, size);
		}
		else if (overlay instanceof ButtonOverlay && "onClick".equals(tag))
		{
			// Every child of onClick is consumed by skipTag after any openLink has been read, so
			// other actions are ignored and the loop ends on onClick's end tag; each openLink adds
			// its own binding.
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				if ("openLink".equals(parser.getName()))
				{
					OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
					binding.action = new OpenLinkAction(uriOrNull(parser.getAttributeValue(null, "uri")),
							booleanAttribute(parser, "confirm", false), booleanAttribute(parser, "inApp", false));
					((ButtonOverlay) overlay).bindings.add(binding);
				}
				skipTag(parser);
			}
		}
		else if (overlay instanceof MultiStateOverlay && "state".equals(tag))
		{
			// The name stays null when the attribute is missing.
			MultiStateOverlay.State state = new MultiStateOverlay.State(parser.getAttributeValue(null, "name"));
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				// Each nested tag is read recursively as a full overlay, so a state can hold any
				// kind of overlay, including further multi-states; unknown tags are skipped with a
				// warning.
				readOverlayInto(parser, root, state.overlays);
			}
			((MultiStateOverlay) overlay).states.add(state);
		}
		else if (overlay instanceof ScrollableFrameOverlay && "asset".equals(tag))
		{
			((ScrollableFrameOverlay) overlay).asset = readAsset(parser, root, size);
		}
		else if (overlay instanceof ImagePanOverlay && "asset".equals(tag))
		{
			((ImagePanOverlay) overlay).asset = readAsset(parser, root, size);
		}
		else if (overlay instanceof ImageSequenceOverlay && "asset".equals(tag))
		{
			((ImageSequenceOverlay) overlay).images.add(readAsset(parser, root, size));
		}
		else
		{
			// Skipping leaves the parser on the child's end tag, which the loop in readOverlayInto
			// relies on.
			skipTag(parser);
		}
	}

	/**
	 * Reads an asset tag and leaves the parser on its end tag.
	 */
	private Asset readAsset(XmlPullParser parser, File root, Dimension defaultSize) throws XmlPullParserException, IOException
	{
		Uri uri = Uri.parse(parser.getAttributeValue(null, "href"));
		Dimension size = defaultSize;
		// A width on the asset replaces the default size, and height is then 0 unless it is given
		// too; for example, width=200 alone gives 200x0.
		if (parser.getAttributeValue(null, "width") != null)
		{
			size = new Dimension(intAttribute(parser, "width", 0), intAttribute(parser, "height", 0));
		}
		// Only the exact value pdf makes a PdfAsset, whose page defaults to 0; any other type, or
		// none, makes a raster asset.
		Asset asset = "pdf".equals(parser.getAttributeValue(null, "type"))
				? new PdfAsset(uri, root, intAttribute(parser, "page", 0), size)
				: new RasterAsset(uri, root, size);
		// Consumes the rest of the tag, including any children, so the caller's nextTag loop
		// resumes after it.
		skipTag(parser);
		return asset;
	}

	/**
	 * A value without a scheme names a file of the article.
	 */
	private static Uri fileOrUri(String value, File root)
	{
		if (value == null)
		{
			return null;
		}
		Uri uri = Uri.parse(value);
		// A value without a scheme becomes the file URI of that path under root; for example,
		// media/a.mp4 with root /x gives the file URI of /x/media/a.mp4. A value with a scheme,
		// such as http, is returned as parsed.
		return uri.getScheme() == null ? Uri.fromFile(new File(root, value)) : uri;
	}

	private static Uri uriOrNull(String value)
	{
		return value == null ? null : Uri.parse(value);
	}

	private static int intAttribute(XmlPullParser parser, String name, int defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		// Surrounding spaces are trimmed first, so " 12 " reads as 12. A non-number throws
		// NumberFormatException, which readPages turns into an IOException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	private static boolean booleanAttribute(XmlPullParser parser, String name, boolean defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		// Boolean.parseBoolean gives true only for true in any letter case, so a value that is
		// present but different gives false even where the default is true; for example,
		// interactive="yes" turns interaction off.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
