/*
 * Inflated from a layout, then filled by postConstruct, which must run after the children exist
 * because it looks them up by id. postConstruct starts loading offers on the executor and lists
 * them on the UI thread. A tap on an offer runs the purchase in the background with every offer
 * disabled until it ends. updateAuthenticationState reads the message view, so it works only after
 * postConstruct. The view's context must be a DpsActivity, which the sign-in and purchase casts
 * need.
 */
package com.taldarix.applab.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldarix.applab.R;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.auth.WebViewAuthenticationFragment;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeTextView;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementException;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.entitlement.Offer;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.enums.Marketplace;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.PurchaseOperation;
import com.taldarix.applab.purchasing.PurchasingService;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.DpsActivity;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import java.util.Collections;
import java.util.List;

/**
 * The paywall of content the user holds no entitlement for: the content's title, the collection's
 * offers from the entitlement service, each bought through the store when the app sells through
 * one, and a sign-in button that opens the web sign-in while no user is signed in.
 */
public class PaywallView extends FrameLayout
{
	private Collection _collection;
	private EntitlementService _entitlementService;
	private AuthenticationModel _authenticationModel;
	private ThreadUtils _threadUtils;
	private BackgroundExecutor _executor;
	private PurchasingService _purchasingService;
	/**
	 * Set once in postConstruct; when false, offers are listed but can never be enabled.
	 */
	private boolean _isStoreAvailable;

	private TextView _messageView;
	private LinearLayout _offersView;
	private ChromeTextView _signInButton;

	public PaywallView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(Collection collection, ContentElement content, EntitlementService entitlementService,
			AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
			PurchasingService purchasingService, DeviceUtils deviceUtils, ChromeCustomization chromeCustomization)
	{
		_collection = collection;
		_entitlementService = entitlementService;
		_authenticationModel = authenticationModel;
		_threadUtils = threadUtils;
		_executor = executor;
		_purchasingService = purchasingService;
		// Only the Marketplace.GOOGLE setting counts as having a store.
		_isStoreAvailable = settingsService.getMarketplace() == Marketplace.GOOGLE;

		((TextView) findViewById(R.id.paywall_title)).setText(content.getTitle());
		_messageView = (TextView) findViewById(R.id.paywall_message);
		_offersView = (LinearLayout) findViewById(R.id.paywall_offers);
		_signInButton = (ChromeTextView) findViewById(R.id.paywall_sign_in);
		// Registers the sign-in button for navigation bar styling; the background color is then
		// also set directly when the style has one.
		chromeCustomization.registerViews(ChromeViewType.NAVIGATION_BAR_STYLE, _signInButton);
		ChromeStyleDescriptor style = chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
		if (style != null && style.backgroundColor != null)
		{
			_signInButton.setBackgroundColor(style.backgroundColor);
		}
		_signInButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Needs the view's context to be an Activity.
				WebViewAuthenticationFragment.showAuthenticationDialog((Activity) getContext());
			}
		});
		// Loading starts last, after _offersView is found, because the UI-thread callback adds to
		// it.
		loadOffers();
	}

	/**
	 * Offers the sign-in while no user is signed in; a signed-in user is told the account does not
	 * cover the content.
	 */
	public void updateAuthenticationState()
	{
		boolean isSignedIn = _authenticationModel.isSignedIn();
		_signInButton.setVisibility(isSignedIn ? View.GONE : View.VISIBLE);
		_messageView.setText(isSignedIn ? R.string.paywall_not_entitled : R.string.paywall_sign_in_or_buy);
	}

	/**
	 * The offers known for the collection, else those the entitlement service gives now.
	 */
	private void loadOffers()
	{
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				List<Offer> offers = _entitlementService.getExistingOffers(_collection);
				// Null means no offers are known, so only null triggers a refresh; an empty list
				// counts as known and is shown as no offers.
				if (offers == null)
				{
					try
					{
						_collection.refreshOffers().waitForCompletion();
					}
					catch (Exception e)
					{
						DpsLog.w(DpsLogCategory.ENTITLEMENT, "Offers of %s not refreshed: %s", _collection, e);
					}
					// This second read may still be null, which the next line turns into an empty
					// list.
					offers = _entitlementService.getExistingOffers(_collection);
				}
				final List<Offer> shownOffers = offers == null ? Collections.<Offer>emptyList() : offers;
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showOffers(shownOffers);
					}
				});
			}
		});
	}

	private void showOffers(List<Offer> offers)
	{
		// Clearing first means a repeated call replaces the list rather than adding to it.
		_offersView.removeAllViews();
		for (final Offer offer : offers)
		{
			TextView offerView = new TextView(getContext());
			// Each line formats the offer's label with either its price or the free text, from the
			// paywall_offer string.
			offerView.setText(getContext().getString(R.string.paywall_offer, offer.label, offer.isFree ? getContext().getString(R.string.paywall_free) : offer.price));
			offerView.setEnabled(_isStoreAvailable);
			offerView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					purchase(offer);
				}
			});
			_offersView.addView(offerView);
		}
	}

	/**
	 * Buys the offer's product. Once the entitlement service gives the entitlement, the paywall's
	 * dialog closes; a purchase that failed other than by the user's cancelling is told.
	 */
	private void purchase(final Offer offer)
	{
		// Disabling every offer stops a second tap from starting another purchase while this one
		// runs.
		setOffersEnabled(false);
		final DpsActivity activity = (DpsActivity) getContext();
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isFailed;
				try
				{
					PurchaseOperation operation = _purchasingService.purchase(activity, offer.id);
					operation.waitForCompletion();
					Throwable throwable = operation.getThrowable();
					// A purchase fails unless it reaches COMPLETED; the one exception is a user
					// cancel. For example, an EntitlementException with PAYMENT_CANCELLED leaves
					// isFailed false, so no message is shown.
					isFailed = operation.getState() != OperationState.COMPLETED && !(throwable instanceof EntitlementException
							&& ((EntitlementException) throwable).getErrorCode() == ViewerExceptionCode.PAYMENT_CANCELLED);
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Purchase of %s not started", offer.id);
					// An exception from starting the purchase or from waiting on it counts as a
					// failure.
					isFailed = true;
				}
				final boolean isPurchaseFailed = isFailed;
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Offers are re-enabled whatever the outcome; setOffersEnabled keeps them
						// disabled when there is no store.
						setOffersEnabled(true);
						if (isPurchaseFailed)
						{
							_messageView.setText(R.string.paywall_purchase_failed);
						}
					}
				});
			}
		});
	}

	private void setOffersEnabled(boolean isEnabled)
	{
		for (int i = 0; i < _offersView.getChildCount(); i++)
		{
			// The store check is applied on top of isEnabled, so true alone cannot enable offers
			// without a store.
			_offersView.getChildAt(i).setEnabled(isEnabled && _isStoreAvailable);
		}
	}
}
