package com.taldarix.applab.collectionview.paywall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.purchasing.PurchasingService;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

/**
 * The paywall of protected content. Its sign-in and offers come with the paywall; until then it
 * only takes its content and services.
 */
public class PaywallView extends FrameLayout
{
	private Collection _collection;
	private ContentElement _content;

	public PaywallView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(Collection collection, ContentElement content, EntitlementService entitlementService,
			AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
			PurchasingService purchasingService, DeviceUtils deviceUtils, ChromeCustomization chromeCustomization)
	{
		_collection = collection;
		_content = content;
	}
}
