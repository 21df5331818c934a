/*
 * Pins collections through PinManager and checks pin state and files on disk. loadSubElement
 * refreshes the publication, the top collection and its first child in turn. answerYes confirms
 * the latest AlertDialog after checking its message, and waitUntil polls against a 10 s deadline.
 * The scenarios are: pinning with the HUD button and then unpinning, re-pinning a failed pin after
 * sign-in, and cancelling a pin that is held at FilteredCollection.DATABASE_LOCK.
 */
package com.taldarix.applab.collectionview.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.ActionBar;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.library.settings.SettingsActivity;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.FilteredCollection.PinState;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.pinning.PinCollectionOperationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class PinningTest
{
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();
	/**
	 * Taken from the same graph the screens use, so getPinOperation also finds pins that the UI
	 * started.
	 */
	private final PinManager _pinManager = _graph.get(PinManager.class);

	/**
	 * The element of the protected "sub" collection in the top collection, both refreshed.
	 */
	private CollectionElement loadSubElement() throws Exception
	{
		// Each refresh is waited for before the next step reads the data it loads.
		MainApplication.getPublication().getCurrent().refresh().waitForCompletion();
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		desc.entityId = "urn:applab-sample:collection:top";
		desc.version = "1";
		desc.selfHref = "/publication/applab-sample/collection/top";
		desc.isShell = true;
		// Builds the entity for the top collection from a bare descriptor; the refresh below then
		// loads its chunks.
		FilteredCollection top = _graph.get(EntityFactory.class).getOrCreateEntity(desc);
		top.refresh().waitForCompletion();
		// The sub collection is expected as the first element of top's leading chunk; the cast
		// below assumes it is a FilteredCollection.
		CollectionElement element = top.getLeadingChunk().getElementsClone().get(0);
		((FilteredCollection) element.getContentElement()).refresh().waitForCompletion();
		return element;
	}

	/**
	 * Shows the dialog with the message expected, unless it shows already, and answers Yes.
	 */
	private static void answerYes(Activity activity, CollectionElement element, FilteredCollection collection, String message)
	{
		// A null element means the dialog has already been opened elsewhere, such as by a PinView
		// click, so only the latest dialog is read.
		if (element != null)
		{
			PinCollectionDialogFragment.showDialog(activity, element, collection);
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checking the message first ensures that Yes is pressed on the intended dialog.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike the looper-pumping wait in PaywallTest, this only sleeps, and fails inside the loop
	 * once 10 s of wall time pass; a condition that is already true returns at once.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call())
		{
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void aCollectionPinnedWithItsButtonIsDownloadedAndUnpinnedFromTheDialog() throws Exception
	{
		// getCollection is the collection that holds the element, which here is top.
		FilteredCollection top = (FilteredCollection) loadSubElement().getCollection();
		// The launcher shows Top with its pin button in the HUD.
		Activity activity = Robolectric.setupActivity(CollectionActivity.class);
		final ActionBar actionBar = ((CollectionActivity) activity).getSupportActionBar();
		// The HUD shows the custom pin view only after the collection has loaded, so the looper is
		// idled inside each poll.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0;
		});
		PinView pinView = (PinView) actionBar.getCustomView();

		pinView.performClick();
		// The click starts the pin asynchronously; the test waits on the operation PinManager
		// holds for top.
		_pinManager.getPinOperation(top).waitForCompletion();
		assertTrue(top.isPinStateSet(PinState.PINNED));
		// The background and the three cards' thumbnails.
		assertEquals(4, top.getRoot().list().length);
		List<CollectionElement> elements = top.getLeadingChunk().getElementsClone();
		// Index 0 is the sub collection, 1 an article and 2 a banner.
		final Article article = elements.get(1).getContentElement();
		DynamicBanner banner = elements.get(2).getContentElement();
		assertTrue(article.isInstalled() && new File(article.getRoot(), "index.html").exists());
		assertTrue(banner.isInstalled() && new File(banner.getRoot(), "index.html").exists());
		// Pinning also installs the banner's first shared resource.
		assertTrue(banner.getManifestJson().sharedResourcesMap.values().iterator().next().getSharedResource().getCurrent().isInstalled());

		pinView.performClick();
		// The second click opened the removal dialog for a pinned collection, so answerYes is
		// passed no element and shows nothing new.
		answerYes(activity, null, null, "Remove the downloaded collection Top from this device?");
		// Removal runs in the background; both the article's and the collection's folders must
		// disappear.
		waitUntil(() -> !article.getRoot().exists() && !top.getRoot().exists());
		assertTrue(top.isPinStateSet(PinState.NONE));
	}

	@Test
	public void aFailedPinIsPinnedAgainFromTheDialog() throws Exception
	{
		CollectionElement element = loadSubElement();
		FilteredCollection sub = element.getContentElement();
		Activity activity = Robolectric.setupActivity(SettingsActivity.class);

		// Signed out, the protected article's files are refused: the pin ends with an error.
		_pinManager.pinCollection(element, sub, false).waitForCompletion();
		assertTrue(sub.isPinStateSet(PinState.PINNED_WITH_ERROR));

		// Sign-in is waited for before the dialog so that the re-pin it starts runs while
		// entitled.
		_graph.get(OperationFactory.class).startSignIn("reader@example.com", "reader-pass").waitForCompletion();
		answerYes(activity, element, sub, activity.getString(R.string.repin_failed_collection_content_not_found));
		// Yes started a new operation, so it is fetched again rather than reusing the failed one.
		PinCollectionOperationList pin = _pinManager.getPinOperation(sub);
		pin.waitForCompletion();
		assertEquals(OperationState.COMPLETED, pin.getState());
		assertTrue(sub.isPinStateSet(PinState.PINNED));
		Article article = sub.getLeadingChunk().getElementsClone().get(0).getContentElement();
		assertTrue(article.isInstalled() && new File(article.getRoot(), "index.html").exists());
	}

	@Test
	public void aPinInProgressIsCancelledFromTheDialog() throws Exception
	{
		CollectionElement element = loadSubElement();
		final FilteredCollection sub = element.getContentElement();
		Activity activity = Robolectric.setupActivity(SettingsActivity.class);
		PinCollectionOperationList pin;

		// Holding the collections' table keeps the pin at its first write.
		synchronized (FilteredCollection.DATABASE_LOCK)
		{
			pin = _pinManager.pinCollection(element, sub, false);
			waitUntil(() -> sub.isPinStateSet(PinState.PIN_IN_PROGRESS));
			answerYes(activity, element, sub, activity.getString(R.string.unpin_inprogress_collection));
			// The unpin has cancelled the pin once it waits for the pin to end.
			waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.WAITING
					&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(PinManager.class.getName() + "$"))));
		}
		// Once the lock is released, the blocked pin resumes and ends as cancelled.
		pin.waitForCompletion();
		assertEquals(OperationState.CANCELLED, pin.getState());
		waitUntil(() -> sub.isPinStateSet(PinState.NONE));
		// The folder may be gone or left empty; either passes.
		assertFalse(sub.getRoot().exists() && sub.getRoot().list().length > 0);
	}
}
