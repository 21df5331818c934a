/*
 * Parses small manifests built in memory and checks the model that ArticleManifestParser makes.
 * Pages come back in order, and each page's overlays in document order with unknown elements
 * skipped. Sizes and bounds come from attributes, and relative URIs are resolved against the
 * article's folder. Malformed attributes or XML must raise IOException.
 */
package com.taldarix.applab.articlemodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldarix.applab.articlemodel.AudioOverlay;
import com.taldarix.applab.articlemodel.ButtonOverlay;
import com.taldarix.applab.articlemodel.HyperlinkOverlay;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.ImagePanOverlay;
import com.taldarix.applab.articlemodel.ImageSequenceOverlay;
import com.taldarix.applab.articlemodel.MultiStateOverlay;
import com.taldarix.applab.articlemodel.OpenLinkAction;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.articlemodel.ScrollableFrameOverlay;
import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.articlemodel.WebviewOverlay;
import com.taldarix.applab.model.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleManifestParserTest
{
	/**
	 * The folder that relative asset paths resolve against.
	 */
	private static final File ROOT = new File("/article");

	private static List<Tile> read(String pages) throws IOException
	{
		// The article's 768 by 1024 size is what a page asset's size is taken from, as the height
		// check below shows.
		String xml = "<article width=\"768\" height=\"1024\">" + pages + "</article>";
		return new ArticleManifestParser().readPages(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), ROOT);
	}

	@Test
	public void readsEachOverlayKindOfAPage() throws IOException
	{
		List<Tile> pages = read("<page/><page><asset href=\"p.pdf\" type=\"pdf\" page=\"1\"/>"
				+ "<image id=\"i\" x=\"10\" y=\"20\" width=\"30\" height=\"40\"><asset href=\"a.png\"/><thumbnail href=\"t.png\" width=\"3\" height=\"4\"/></image>"
				+ "<button id=\"b\"><normal href=\"n.png\"/><onClick><openLink uri=\"http://x/\" inApp=\"true\"/></onClick></button>"
				+ "<hyperlink id=\"h\" x=\"0\" y=\"0\" width=\"0\" height=\"0\" uri=\"navto://a\" confirm=\"true\" up=\"u.png\"/>"
				+ "<multiState id=\"m\" autoStart=\"true\" interval=\"500\"><state name=\"one\"><image id=\"s\"/></state><state name=\"two\"/></multiState>"
				+ "<webview id=\"w\" uri=\"web/index.html\" interactive=\"false\"/><video id=\"v\" uri=\"http://x/v.mp4\" autoStart=\"true\" delay=\"100\"/>"
				+ "<audio id=\"a\" uri=\"a.mp3\"/><scrollableFrame id=\"f\"><asset href=\"f.png\"/></scrollableFrame>"
				+ "<imagePan id=\"p\"><asset href=\"p.png\"/></imagePan><imageSequence id=\"q\" fps=\"12\"><asset href=\"1.png\"/><asset href=\"2.png\"/></imageSequence>"
				+ "<unknown id=\"x\"><image id=\"y\"/></unknown></page>");

		// An empty page still counts as a page, with no overlays.
		assertEquals(2, pages.size());
		assertTrue(pages.get(0).overlays.isEmpty());
		Tile page = pages.get(1);
		// The second page has index 1, so indexes count from 0 in document order.
		assertEquals(1, page.index);
		// page="1" is kept as pageIndex 1, unchanged.
		assertEquals(1, ((PdfAsset) page.asset).pageIndex);
		assertEquals(1024, page.asset.size.height);
		Class<?>[] kinds = {ImageOverlay.class, ButtonOverlay.class, HyperlinkOverlay.class, MultiStateOverlay.class,
				WebviewOverlay.class, VideoOverlay.class, AudioOverlay.class, ScrollableFrameOverlay.class,
				ImagePanOverlay.class, ImageSequenceOverlay.class};
		// The page has eleven overlay elements, but the unknown one and the image nested in it add
		// nothing, leaving ten.
		assertEquals(kinds.length, page.overlays.size());
		for (int i = 0; i < kinds.length; i++)
		{
			assertEquals(kinds[i], page.overlays.get(i).getClass());
		}

		ImageOverlay image = (ImageOverlay) page.overlays.get(0);
		// bottom is y plus height: 20 + 40 = 60.
		assertEquals(60, image.bounds.bottom);
		// The href a.png resolves under /article.
		assertEquals(new File("/article/a.png"), image.asset.getFile());
		// The asset's width is the overlay's width, 30.
		assertEquals(30, image.asset.size.width);
		assertEquals(4, image.thumbnail.size.height);

		OpenLinkAction action = (OpenLinkAction) ((ButtonOverlay) page.overlays.get(1)).bindings.get(0).action;
		// inApp="true" becomes openInApplication.
		assertTrue(action.openInApplication);
		assertEquals("http://x/", action.uri.toString());

		HyperlinkOverlay link = (HyperlinkOverlay) page.overlays.get(2);
		assertTrue(link.requestNavigationConfirmation);
		// A zero-size hyperlink is accepted, unlike a negative width, which the test below
		// rejects.
		assertEquals(0, link.bounds.width());
		// The up state's source is the article folder itself, and with no down attribute the down
		// URI is null.
		assertEquals(ROOT, link.upStateAssetSource);
		assertNull(link.downStateAssetUri);

		MultiStateOverlay multiState = (MultiStateOverlay) page.overlays.get(3);
		assertEquals(2, multiState.states.size());
		// Overlays nested in a state belong to that state, not to the page's list.
		assertEquals("s", multiState.states.get(0).overlays.get(0).id);
		assertEquals(500, multiState.slideshowInterval);

		WebviewOverlay web = (WebviewOverlay) page.overlays.get(4);
		// The relative web/index.html becomes a file URI under /article, while the video's
		// absolute http URI below is kept as written.
		assertEquals("file:///article/web/index.html", web.uri.toString());
		assertFalse(web.userInteractionEnabled);
		assertEquals("http://x/v.mp4", ((VideoOverlay) page.overlays.get(5)).uri.toString());
		assertEquals(100, ((VideoOverlay) page.overlays.get(5)).autoStartDelay);
		assertEquals(2, ((ImageSequenceOverlay) page.overlays.get(9)).images.size());

		// A manifest file on disk, with its path relative to the working directory; its first page
		// has four overlays.
		assertEquals(4, new ArticleManifestParser().readPages(new File("stubs/data/edge/articles/fixed/manifest.xml")).get(0).overlays.size());
	}

	@Test
	public void badManifestsFailToRead()
	{
		// Three cases: a non-numeric width, a negative width, and an unclosed page element.
		for (String pages : new String[]{"<page><image id=\"i\" width=\"a\"/></page>", "<page><image id=\"i\" width=\"-1\" height=\"1\"/></page>", "<page>"})
		{
			try
			{
				read(pages);
				// fail throws AssertionError, which the IOException catch does not catch, so a
				// manifest that reads without error fails the test with that manifest as the
				// message.
				fail(pages);
			}
			catch (IOException expected)
			{
			}
		}
	}
}
