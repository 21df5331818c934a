/*
 * Drives the web sign-in end to end under Robolectric. A settings entry opens
 * WebViewAuthenticationFragment, and the sign-in form is posted to StandInServer's page with
 * OkHttp. The server answers with a redirect, and its Location is handed to the web view's client
 * as if the page had navigated there. The first test checks that success removes the fragment,
 * signs in the AuthenticationModel, drops the cached entitlement answer and turns the settings
 * entry into sign-out. The second checks that a wrong password shows the error alert and leaves
 * the user signed out.
 */
package com.taldarix.applab.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.analytics.AnalyticsTracker;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.library.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;

import dagger.ObjectGraph;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewAuthenticationFragmentTest
{
	/**
	 * Both tests look up the model and services they check in the application's ObjectGraph.
	 */
	private final ObjectGraph _graph = MainApplication.getApplication().getApplicationGraph();

	/**
	 * Polls up to 200 times, each round running the main looper's queued tasks and then sleeping
	 * 20 ms, which gives background work about 4 s of real time. The condition is tested before
	 * the first idle, so a condition that already holds returns at once. The final assert fails
	 * the test if it never holds.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200 && !condition.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	private static String encode(String value) throws Exception
	{
		// URLEncoder form-encodes a space as "+", but the expected sign-in URL has it
		// percent-encoded, so "+" is swapped for "%20". A literal "+" in the input is already
		// "%2B" at this point and is left alone.
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	/** Opens the web sign-in from the settings' first entry and returns its web view. */
	private static WebView openSignIn(SettingsActivity activity)
	{
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The first entry must read "Sign in" before the click, because the same entry signs out
		// once the user is signed in.
		assertEquals("Sign in", ((Preference) list.getAdapter().getItem(0)).getTitle().toString());
		list.performItemClick(null, 0, 0);
		WebViewAuthenticationFragment fragment = (WebViewAuthenticationFragment) activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment");
		return (WebView) fragment.getView().findViewById(R.id.authentication_view);
	}

	/** Submits the stand-in sign-in page's form as the user would, and follows its redirect in the web view. */
	private static void submit(WebView webView, String password) throws Exception
	{
		// The form is posted straight to the server, because Robolectric's WebView runs no pages.
		// The fields (user, device id, redirect template with errorCode, errorMessage and
		// requestId, and a request id) are what the sign-in page would submit.
		Request request = new Request.Builder().url(StandInServer.uri("/amas/web/signin").toString()).post(new FormBody.Builder()
				.add("username", "reader@example.com").add("password", password)
				.add("uuid", MainApplication.getApplication().getApplicationGraph().get(AnalyticsTracker.class).getDeviceId())
				.add("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}").add("requestId", "r-1").build()).build();
		// Redirects are not followed, so that the 302 and its Location header can be read.
		// Try-with-resources closes the response.
		try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute())
		{
			assertEquals(302, response.code());
			// Gives the Location to the fragment's own WebViewClient, the hook a real navigation
			// to the redirect URL would reach.
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, response.header("Location"));
		}
		// Runs whatever the client posted to the main looper before the caller checks the fragment
		// and alert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signingInOnTheWebPageClosesTheDialogAndSignsInForTheEntitlements() throws Exception
	{
		final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final AuthenticationModel model = _graph.get(AuthenticationModel.class);
		final EntitlementService entitlementService = _graph.get(EntitlementService.class);
		// Asking before sign-in makes the service hold a "not entitled" answer, which the null
		// check after sign-in shows was discarded.
		entitlementService.refreshEntitlements(Collections.singletonList("com.applab.sub"));
		assertFalse(entitlementService.getExistingEntitlement(Collections.singletonList("com.applab.sub")).isEntitlement());

		WebView webView = openSignIn(activity);
		String deviceId = _graph.get(AnalyticsTracker.class).getDeviceId();
		// The loaded URL carries the device id, bundle version and id, and the redirect template,
		// each encoded the way encode does it.
		assertEquals(StandInServer.uri("/amas/web/signin").toString() + "?uuid=" + encode(deviceId) + "&bundleVersion=1.0&bundleId=com.taldarix.applab&redirectUrl="
				+ encode("aemm://auth{?errorCode,errorMessage,requestId}"), shadowOf(webView).getLastLoadedUrl());

		submit(webView, "reader-pass");
		assertNull(activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment"));
		// Sign-in completes off the main thread, so the model is polled rather than read once.
		waitFor(model::isSignedIn);
		// The answer that the user held nothing was dropped; asked again, the user holds it.
		assertNull(entitlementService.getExistingEntitlement(Collections.singletonList("com.applab.sub")));
		entitlementService.refreshEntitlements(Collections.singletonList("com.applab.sub"));
		assertTrue(entitlementService.getExistingEntitlement(Collections.singletonList("com.applab.sub")).isEntitlement());
		// No alert at all means the success path raised no error.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The settings entry now signs out.
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The entry's title changes only after the sign-in is picked up, so it is polled.
		waitFor(() -> "Sign out".equals(((Preference) list.getAdapter().getItem(0)).getTitle().toString()));
		list.performItemClick(null, 0, 0);
		// The same entry now signs out, which again completes asynchronously.
		waitFor(() -> !model.isSignedIn());
	}

	@Test
	public void aWrongPasswordOnTheWebPageShowsTheErrorAlert() throws Exception
	{
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The wrong password also comes back as a redirect and goes through the same client path
		// as a success.
		submit(openSignIn(activity), "wrong");

		assertNull(activity.getFragmentManager().findFragmentByTag("WebViewAuthenticationFragment"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		// The alert shows the app's own authenticationWebError string.
		assertEquals(activity.getString(R.string.authenticationWebError), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertFalse(_graph.get(AuthenticationModel.class).isSignedIn());
	}
}
