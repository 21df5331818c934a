/*
 * Runs plug-in actions the way pages reach them. createWebView opens the collection screen, waits
 * for the top CollectionContext and builds a Cordova web view with Setting as both its settings
 * and its callback. exec calls a plug-in's execute directly and takes the result from a queue that
 * an overridden sendPluginResult fills. The tests cover device and application info, offers with a
 * rate limit, purchases under StoreStandIn responses, and subscription info after sign-in.
 */
package com.taldarix.applab.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;
import com.taldarix.applab.webview.DpsSystemWebView;
import com.taldarix.applab.webview.DpsWebViewContext;
import com.taldarix.applab.webview.IDpsWebViewCallback;
import com.taldarix.applab.webview.IDpsWebViewSetting;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import dagger.ObjectGraph;
import standin.store.StoreStandIn;

/**
 * The plug-ins as pages reach them: made and initialized by Cordova's PluginManager from
 * res/xml/config.xml, in a web view of the collection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
	/**
	 * Answers fixed values for an article web view: migrated, transparent, touchable, with no
	 * content element; its callbacks do nothing.
	 */
	private static class Setting implements IDpsWebViewSetting, IDpsWebViewCallback
	{
		final CollectionContext _collectionContext;

		Setting(CollectionContext collectionContext)
		{
			_collectionContext = collectionContext;
		}

		@Override public boolean isMigrated() { return true; }
		@Override public boolean scaleContentToFit() { return false; }
		@Override public boolean useTransparentBackground() { return true; }
		@Override public boolean userInteractionEnabled() { return true; }
		@Override public WebViewType getWebViewType() { return WebViewType.ARTICLE; }
		@Override public CollectionContext getCollectionContext() { return _collectionContext; }
		@Override public DynamicContentContext getContentContext() { return null; }
		@Override public ContentElement getContentElement() { return null; }
		@Override public String getWebViewId() { return "test"; }
		@Override public void onPageFinished() { }
		@Override public void onScrollChanged(int x, int y, int oldx, int oldy) { }
		@Override public boolean rejectOnTouchEvent(MotionEvent event) { return false; }
	}

	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();
	/**
	 * Each exec takes one result; any extra results a plug-in sends stay queued and would be read
	 * by the next exec.
	 */
	private final BlockingQueue<PluginResult> _results = new ArrayBlockingQueue<>(10);
	/**
	 * Set by createWebView to the top collection's first element, which the purchase test
	 * refreshes.
	 */
	private Collection _subCollection;

	/**
	 * A web view in the collection screen of the top collection, once that shows; its
	 * sub-collection is not opened yet.
	 */
	private CordovaWebView createWebView() throws Exception
	{
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		CollectionFragment fragment = (CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("CollectionFragment");
		// Idles the main looper for up to 200 passes until the controller has a top collection
		// context.
		for (int i = 0; i < 200 && fragment.getCollectionViewController().getTopCollectionContext() == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Setting setting = new Setting(fragment.getCollectionViewController().getTopCollectionContext());
		_subCollection = setting._collectionContext.getCollection().getLeadingChunk().getElementsClone().get(0).getContentElement();
		CordovaWebView webView = _graph.get(DpsCordovaWebViewFactory.class).createWebView(new DpsWebViewContext(activity, setting, setting));
		assertTrue(webView.getView() instanceof DpsSystemWebView);
		return webView;
	}

	private PluginResult exec(CordovaWebView webView, String service, String action, Object... args) throws Exception
	{
		// execute must return true, meaning the action was recognized. The result may arrive on
		// another thread, and poll gives null if none comes within 10 s.
		assertTrue(webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), new CallbackContext("1", webView)
		{
			@Override
			public void sendPluginResult(PluginResult pluginResult)
			{
				_results.add(pluginResult);
			}
		}));
		return _results.poll(10, TimeUnit.SECONDS);
	}

	private static void assertError(int code, PluginResult result)
	{
		// getStatus is an int, so it is compared with the enum's ordinal; errors carry their code
		// as the message text.
		assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
		assertEquals(String.valueOf(code), result.getMessage());
	}

	@Test
	public void deviceApplicationAndOffersAnswerWithinTheirRateLimit() throws Exception
	{
		CordovaWebView webView = createWebView();
		assertEquals("Phone", new JSONObject(exec(webView, "CQMDevice", "getDeviceInfo").getMessage()).getString("class"));

		JSONObject application = new JSONObject(exec(webView, "CQMApplication", "getApplicationInfo").getMessage());
		assertEquals("com.taldarix.applab", application.getString("id"));
		assertEquals("1.0", application.getString("version"));
		assertTrue(application.getBoolean("isAppSearchEnabled"));
		assertTrue(application.isNull("pushNotificationToken"));
		// A watch answers NO_RESULT first.
		assertEquals(PluginResult.Status.NO_RESULT.ordinal(), exec(webView, "CQMApplication", "watchApplicationInfo").getStatus());

		JSONObject offer = new JSONArray(exec(webView, "CQMEntitlement", "getOffers", "sub").getMessage()).getJSONObject(0);
		assertEquals("com.applab.sub", offer.getString("productId"));
		assertEquals("$1.99", offer.getString("price"));
		assertError(61, exec(webView, "CQMEntitlement", "getOffers", "unknown"));
		// The top collection has no offers, so each call asks the service again; with the call for
		// sub, 60 a minute.
		for (int i = 0; i < 59; i++)
		{
			assertError(0, exec(webView, "CQMEntitlement", "getOffers", "top"));
		}
		// The 61st service call within the minute is answered with 42.
		assertError(42, exec(webView, "CQMEntitlement", "getOffers", "top"));
	}

	@Test
	public void purchasesEndUnpaidUnlessTheStoreIsSetToPayAndEntitleOnlyAsTheServiceSays() throws Exception
	{
		CordovaWebView webView = createWebView();
		// With no response set on StoreStandIn the purchase ends with 71, and SERVICE_UNAVAILABLE
		// gives 70.
		assertError(71, exec(webView, "CQMEntitlement", "purchaseOffer", "com.applab.sub"));
		StoreStandIn.setNextResponse(StoreStandIn.Response.SERVICE_UNAVAILABLE);
		assertError(70, exec(webView, "CQMEntitlement", "purchaseOffer", "com.applab.sub"));
		StoreStandIn.setNextResponse(StoreStandIn.Response.OK);
		assertEquals(PluginResult.Status.OK.ordinal(), exec(webView, "CQMEntitlement", "purchaseOffer", "com.applab.sub").getStatus());
		// Paid, but no signed-in user holds the product in the entitlement service's data.
		_subCollection.refreshEntitlements().waitForCompletion();
		// A paid purchase alone does not entitle; only the entitlement service's data for a
		// signed-in user does.
		assertFalse(_subCollection.isEntitled());
		// Restoring purchases while signed out answers error 1.
		assertError(1, exec(webView, "CQMEntitlement", "restorePurchases"));

		_graph.get(OperationFactory.class).startSignIn("reader@example.com", "reader-pass").waitForCompletion();
		JSONObject subscription = new JSONObject(exec(webView, "CQMEntitlement", "getSubscriptionInfo").getMessage());
		assertEquals(0, subscription.getJSONArray("subscriptionOffers").length());
		// Signed in, the subscription reports active with no subscription offers.
		assertTrue(subscription.getJSONObject("subscriptionState").getBoolean("isActive"));
	}
}
