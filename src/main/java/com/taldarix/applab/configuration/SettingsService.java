package com.taldarix.applab.configuration;

import android.content.Context;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.model.enums.Marketplace;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.BackdoorUtils;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.NetworkUtils;
import com.taldarix.applab.utils.PreferencesService;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages "settings," which provide the key to gaining access to different configuration values for the app.
 */
@Singleton
public class SettingsService {
	private Map<String, Object> _settings;
	private LocalSettingsReader _localSettingsReader;
	private NetworkUtils _networkUtils;
	private BackgroundExecutor _backgroundExecutor;
	private ConfigurationService _configurationService;
	private HttpUtils _httpUtils;
	private PreferencesService _preferencesService;

	private Boolean _isPreview = null;
	private Boolean _isPushEnabled = null;

	/**
	 * Settings are loaded first because isPreview() at the end of the constructor reads them. The
	 * network handler is registered before the first refresh, so an attempt made while offline or
	 * failing with IOException is retried on the next network change. The handler and runnable
	 * fields are already set here because field initializers run before the constructor body.
	 */
	@Inject
	public SettingsService(LocalSettingsReader localSettingsReader,
						   BackgroundExecutor backgroundExecutor,
						   NetworkUtils networkUtils,
						   BackdoorUtils backdoorUtils,
						   ConfigurationService configurationService,
						   HttpUtils httpUtils,
						   PreferencesService preferencesService) {
		_localSettingsReader = localSettingsReader;
		_configurationService = configurationService;
		_networkUtils = networkUtils;
		_backgroundExecutor = backgroundExecutor;
		_httpUtils = httpUtils;
		_preferencesService = preferencesService;

		// Load the settings from the application settings XML file
		_settings = _localSettingsReader.getSettings();

		// Listen for network changes; if the network becomes available, refresh our configuration service endpoints
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

		// Start off trying to refresh our configuration service endpoints
		_backgroundExecutor.execute(_refreshEndpointsRunnable);

		// Keep in sync with the httpUtils preview mode setting
		_httpUtils.setIsPreview(isPreview());
	}

	/**
	 * Does nothing while offline. On success the network handler is removed, so later network
	 * changes stop triggering refreshes. On IOException the handler stays registered, so the next
	 * network change retries.
	 */
	private final Runnable _refreshEndpointsRunnable = new Runnable() {
		@Override
		public void run() {
			if( _networkUtils.isOnline() ) {
				try {
					_configurationService.getEndpoints(getConfigurationServiceUrl());
					_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
				}
				catch( IOException e ) {
					// keep on retrying as long as the network is there
				}
			}
		}
	};

	/**
	 * Fires on every network change, including going offline. The isOnline() check in the runnable
	 * filters those out.
	 */
	private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
		@Override
		public void onDispatch(PropertyChange<NetworkUtils> data) {
			// Refresh our configuration - service endpoints
			_backgroundExecutor.execute(_refreshEndpointsRunnable);
		}
	};

	/**
	 * Gets the specified setting for the app.
	 * 
	 * @param path a parent/child key path to the desired setting
	 * @return the setting value as a String
	 */
	public String getString(String path) {
		// The key is looked up as one flat string, slashes included. A missing key gives null, and
		// a non-String value throws ClassCastException.
		return (String) _settings.get(path);
	}

	public Integer getInteger(String path) {
		String value = this.getString(path);
		// tryParse yields null for text that is not a number or is out of int range, e.g.
		// "3000000000".
		return value == null ? null : Ints.tryParse(value);
	}

	public Long getLong(String path) {
		String value = this.getString(path);
		return value == null ? null : Longs.tryParse(value);
	}

	public Boolean getBoolean(String path) {
		String value = this.getString(path);
		Boolean result = null;

		if( value != null ) {
			// Only the strings "true" and "false" (in any case) are recognized; anything else yields null.
			if( "true".equalsIgnoreCase(value) ) {
				result = true;
			}
			else if( "false".equalsIgnoreCase(value) ) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Gets the custom article or publication ID that has been set for the app.
	 *
	 * @return either the preflight publication ID (if this build is a preflight build) or the ID that
	 * would be retrieved by getString("ProjectId")
	 */
	public String getProjectId() {
		// Preflight builds read the ID from preferences, not from the bundled settings.
		return MainApplication.isPreflight() ? _preferencesService.getString("PreflightPublication") : getString("ProjectId");
	}

	/**
	 * Gets the configuration service URL.
	 * @return the configuration service URL
	 */
	public String getConfigurationServiceUrl() {
		return getString("Endpoints/ConfigurationService");
	}

	/**
	 * Retrieves the content delivery endpoint for the App, using the preview endpoint when
	 * this app is in preview mode.
	 *
	 * @return the delivery endpoint URL.
	 * @throws java.io.IOException
	 */
	public String getDeliveryEndpoint() throws IOException {
		// The key is picked by isPreview(), which is fixed after its first call.
		return (isPreview()) ?
				_configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge") :
				_configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
	}

	/**
	 * Retrieves the last-known value of the content delivery endpoint for the App, even if
	 * a newer one is currently being fetched via a request.
	 *
	 * This is useful when on the main thread and you just want to get to a spinner as soon
	 * as possible... even if the spinner is displaying before getting the real URL.
	 *
	 * @return the URL of the last known endpoint
	 */
	public String getCachedDeliveryEndpoint() {
		return (isPreview()) ?
				_configurationService.getCachedEndpoints().get("preview_edge") :
				_configurationService.getCachedEndpoints().get("edge");
	}

	/**
	 * Retrieves the entitlement endpoint for the app.
	 *
	 * @return the entitlement endpoint URL.
	 * @throws java.io.IOException
	 */
	public String getEntitlementEndpoint() throws IOException {
		return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
	}

	/**
	 * Retrieves the last-known value of the AMAS endpoint, without a request; for the main thread.
	 *
	 * @return the URL of the last known endpoint, or null before any is known
	 */
	public String getCachedAuthEndpoint() {
		return _configurationService.getCachedEndpoints().get("amas");
	}

	/**
	 * Retrieves the logging endpoint for the app.
	 *
	 * @return the logging endpoint URL.
	 * @throws java.io.IOException
	 */
	public String getLoggingEndpoint() throws IOException {
		return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
	}

	/**
	 * Retrieves the AMAS endpoint for the app.
	 *
	 * @return the AMAS endpoint URL.
	 * @throws java.io.IOException
	 */
	public String getAuthEndpoint() throws IOException {
		return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
	}

	/**
	 * Detect if the configuration service included in the settings is within the
	 * production environment.  This is not a reliable method for detecting if the app
	 * should be launched into the production environment.
	 *
	 * @return <code>true</code> if it's the production environment
	 */
	public boolean isProduction() {
		// This is a bad way to discern which environment we might be in.
		String serviceUrl = this.getConfigurationServiceUrl().toLowerCase();

		// This is a plain substring match: any URL containing "stage" or "jupiter" counts as
		// non-production. A missing setting throws NullPointerException.
		return !(serviceUrl.contains("stage") || serviceUrl.contains("jupiter"));
	}

	/**
	 * When combined with the delivery endpoint, this provides the URL key portion that will be
	 * retrieved from the content delivery service.
	 */
	public String getPublicationHref() {
		// For example, project "abc" on a tablet gives
		// "/publication/abc?deviceSegment=tablet_android".
		return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
	}


	/**
	 * Safely combines the delivery endpoint with a relative content URI and handles null checks and
	 * syntax checks.
	 * @throws java.io.IOException
	 */
	public String createDeliveryUrl(String relUri) throws IOException {
		if( relUri == null || relUri.isEmpty() ) {
			throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
		}

		String endpoint = this.getDeliveryEndpoint();
		if( endpoint == null ) {
			throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
		}

		// Plain concatenation with no separator added, so relUri is expected to begin with "/".
		return endpoint + relUri;
	}

	/**
	 * Safely combines the cached delivery endpoint with a relative content URI and handles null checks and
	 * syntax checks. The <em>Cached</em> version of this method is best used when on the UI thread.
	 */
	public String createDeliveryUrlOnUiThread(String href) {
		if( href == null || href.isEmpty() ) {
			throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
		}

		String endpoint = this.getCachedDeliveryEndpoint();
		// Unlike createDeliveryUrl, returns null rather than throwing when no endpoint is cached
		// yet.
		return (endpoint) == null ? null : endpoint + href;
	}

	public String createDeliveryUrl(String parentContentHref, String childHref) throws IOException {
		// Absolute URLs (containing a scheme) are returned unchanged
		if( !childHref.contains(":") ) {
			if( childHref.startsWith("/") ) {
				childHref = createDeliveryUrl(childHref);
			}
			else {
				String parentContentBaseUrl = parentContentHref.substring(0, parentContentHref.lastIndexOf("/") + 1);
				childHref = parentContentBaseUrl + childHref;
			}
		}

		return childHref;
	}

	public Marketplace getMarketplace() {
		Marketplace marketplace;

		// Catching Throwable maps a missing setting (NullPointerException) or a non-String value
		// to NONE. Only the exact, case-sensitive "GooglePlay" gives GOOGLE.
		try {
			String marketplaceAsString = getString("Marketplace");
			marketplace = marketplaceAsString.equals("GooglePlay") ? Marketplace.GOOGLE : Marketplace.NONE;
		}
		catch( Throwable caughtEx ) {
			marketplace = Marketplace.NONE;
		}
		return marketplace;
	}

	/**
	 * Determines if this app is configured to show unpublished content by default
	 * or not.  Preflight builds always return true.  Otherwise, if a "ShowUnpublishedContent"
	 * setting isn't explicitly set to true or false, this method returns false.
	 *
	 * @return the value of the ShowUnpublishedContent setting.
	 */
	public boolean isPreview() {
		// Computed once and kept for the life of this singleton, so later setting changes are not
		// seen. The constructor copies the result to HttpUtils only once.
		if( _isPreview == null ) {
			if( MainApplication.isPreflight() ) {
				_isPreview = true;
			}
			else {
				_isPreview = getBoolean("ShowUnpublishedContent");

				if( _isPreview == null ) {
					_isPreview = false;
				}
			}
		}

		return _isPreview;
	}

	public boolean isPushEnabled()
	{
		// Cached after the first call. Requires the setting to be true and both resource strings
		// to be non-empty and different from their placeholder values.
		if( _isPushEnabled == null )
		{
			Context context = MainApplication.getAppContext();
			Boolean pushEnabledSetting = getBoolean("PushEnabled");
			String gcmSenderId = context.getString(R.string.gcm_defaultSenderId);
			String googleAppId = context.getString(R.string.google_app_id);
			_isPushEnabled = (pushEnabledSetting != null && pushEnabledSetting) && ( !Strings.isNullOrEmpty(gcmSenderId) && !gcmSenderId.equals("PUT_GCM_SENDER_ID_HERE") ) && ( !Strings.isNullOrEmpty(googleAppId) && !googleAppId.equals("PUT_GOOGLE_APP_ID_HERE"));
		}

		return _isPushEnabled;
	}

	/**
	 * Builds the segment name setting that represents the type of device calling our backend.
	 */
	public String getSegmentName() {
		return MainApplication.isTablet() ? "tablet_android" : "phone_android";
	}

}
