package com.taldarix.applab.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taldarix.applab.collectionview.CollectionActivity;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.webview.DpsCordovaWebViewFactory;
import com.taldarix.applab.webview.DpsSystemWebView;
import com.taldarix.applab.webview.DpsWebViewContext;
import com.taldarix.applab.webview.IDpsWebViewCallback;
import com.taldarix.applab.webview.IDpsWebViewSetting;
import com.taldarix.applab.MainApplication;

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

@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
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

	private final BlockingQueue<PluginResult> _results = new ArrayBlockingQueue<>(10);

	private CordovaWebView createWebView(CollectionContext collectionContext)
	{
		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		Setting setting = new Setting(collectionContext);
		return MainApplication.getApplication().getApplicationGraph().get(DpsCordovaWebViewFactory.class)
				.createWebView(new DpsWebViewContext(activity, setting, setting));
	}

	private PluginResult exec(CordovaWebView webView, String service, String action, JSONArray args) throws Exception
	{
		assertTrue(webView.getPluginManager().getPlugin(service).execute(action, args, new CallbackContext("1", webView)
		{
			@Override
			public void sendPluginResult(PluginResult pluginResult)
			{
				_results.add(pluginResult);
			}
		}));
		return _results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void theDevicePluginAnswersThroughCordovasPluginManager() throws Exception
	{
		CordovaWebView webView = createWebView(null);
		assertTrue(webView.getView() instanceof DpsSystemWebView);
		PluginResult result = exec(webView, "CQMDevice", "getDeviceInfo", new JSONArray());
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals("Phone", new JSONObject(result.getMessage()).getString("class"));
	}
}
