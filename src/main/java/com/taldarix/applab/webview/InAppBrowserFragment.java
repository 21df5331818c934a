/*
 * Shows a URL in a full-screen dialog, with buttons to close, go back, and open the page outside
 * the app. show puts the URL in the arguments, which survive recreation, and sets the content
 * context directly, which does not; onCreateView then builds the web view's client from that
 * context, passing nulls when it is gone. onSaveInstanceState saves the web view's history, and
 * onCreateView restores it, loading the URL when there is nothing to restore. onDestroyView
 * destroys the web view.
 */
package com.taldarix.applab.webview;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.utils.ExternalIntentHandler;
import com.taldarix.applab.web.WebViewUtils;

import javax.inject.Inject;

/**
 * The in-app browser: a link of content shown over the app in a web view, under a bar styled as
 * the navigation bar, to close it, go back, or open the page in the browser. The content's shared
 * resources are served from their local files.
 */
public class InAppBrowserFragment extends DialogFragment
{
	static final String TAG = "InAppBrowser";
	static final String URL = "url";

	@Inject ChromeCustomization _chromeCustomization;
	@Inject ExternalIntentHandler _externalIntentHandler;
	@Inject WebViewClientFactory _webViewClientFactory;
	@Inject WebViewUtils _webViewUtils;

	/** The content the link came from; a fragment that Android made again has none. */
	private DynamicContentContext _contentContext = null;
	private WebView _webView = null;

	public InAppBrowserFragment()
	{
		// Injection runs in the no-argument constructor, which Android also calls when it
		// recreates the fragment, so the four injected fields are filled either way.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Opens the link in the in-app browser over the activity.
	 *
	 * @param contentContext the content the link came from, whose shared resources the pages may use
	 */
	public static InAppBrowserFragment show(Activity activity, Uri uri, DynamicContentContext contentContext)
	{
		InAppBrowserFragment fragment = new InAppBrowserFragment();
		Bundle arguments = new Bundle();
		arguments.putString(URL, uri.toString());
		fragment.setArguments(arguments);
		// Set before show, so it is in place when onCreateView runs.
		fragment._contentContext = contentContext;
		fragment.show(activity.getFragmentManager(), TAG);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No title bar, with a light theme that has no action bar, so the layout's own bar sits at
		// the top.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.view_in_app_browser, container, false);
		// Registered so that the chrome customization styles the bar and its three buttons like
		// the navigation bar.
		_chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, view.findViewById(R.id.in_app_browser_bar),
				view.findViewById(R.id.in_app_browser_close), view.findViewById(R.id.in_app_browser_back),
				view.findViewById(R.id.in_app_browser_open_externally));

		_webView = (WebView) view.findViewById(R.id.in_app_browser_web_view);
		_webViewUtils.applyViewerConfig(_webView);
		_webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient(
				_contentContext == null ? null : _contentContext.getDynamicContent(),
				_contentContext == null ? null : _contentContext.getSharedResources()));

		view.findViewById(R.id.in_app_browser_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				dismiss();
			}
		});
		view.findViewById(R.id.in_app_browser_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				// Back walks the web view's history first; on the first page it closes the
				// browser.
				if (_webView.canGoBack())
				{
					_webView.goBack();
				}
				else
				{
					dismiss();
				}
			}
		});
		view.findViewById(R.id.in_app_browser_open_externally).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				// Prefers the page shown now; getUrl is null before anything has loaded, and then
				// the URL the browser was opened with is used.
				String url = _webView.getUrl() != null ? _webView.getUrl() : getArguments().getString(URL);
				_externalIntentHandler.handleUri(Uri.parse(url));
			}
		});

		// Restoring is only tried when there is saved state, and a null from restoreState means
		// nothing could be restored, so the URL is loaded fresh.
		if (savedInstanceState == null || _webView.restoreState(savedInstanceState) == null)
		{
			_webView.loadUrl(getArguments().getString(URL));
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The view may already be gone, since onDestroyView sets the field to null.
		if (_webView != null)
		{
			_webView.saveState(outState);
		}
	}

	@Override
	public void onDestroyView()
	{
		_webView.destroy();
		// Cleared so that a later onSaveInstanceState skips the destroyed view.
		_webView = null;
		super.onDestroyView();
	}
}
