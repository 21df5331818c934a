/*
 * Builds the app's screens and widgets, mostly by inflating layouts through the activity's
 * LayoutInflater, and wires the injected services into the views that need them. The paywall and
 * the pin button get their collaborators through postConstruct right after inflation, because
 * inflation only calls a view's standard constructors. The update pill is registered with the
 * chrome customization instead. The class also creates the collection fragment, or restores it: it
 * reuses one saved in the instance state when present and otherwise adds a new one to the
 * collection container.
 */
package com.taldarix.applab.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldarix.applab.R;
import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.auth.AuthenticationModel;
import com.taldarix.applab.browseview.view.BrowseView;
import com.taldarix.applab.browseview.view.HtmlCardView;
import com.taldarix.applab.browseview.view.ImageCardView;
import com.taldarix.applab.browseview.view.UpdatePill;
import com.taldarix.applab.chrome.ChromeCustomization;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.chrome.ChromeViewType;
import com.taldarix.applab.collectionview.CollectionFragment;
import com.taldarix.applab.collectionview.paywall.PaywallView;
import com.taldarix.applab.collectionview.pinning.PinManager;
import com.taldarix.applab.collectionview.pinning.PinView;
import com.taldarix.applab.collectionview.view.ArticleView;
import com.taldarix.applab.collectionview.view.CollectionDrawerLayout;
import com.taldarix.applab.collectionview.view.CollectionView;
import com.taldarix.applab.collectionview.view.EntityView;
import com.taldarix.applab.collectionview.view.SplashScreenView;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.content.ScrollView2D;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.purchasing.PurchasingService;
import com.taldarix.applab.utils.DeviceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

    /**
     * Set by the injection adapter after construction, not by the constructor, so any method that
     * reads them needs injection to have finished first.
     */
    @Inject CollectionEvents _collectionEvents;
    @Inject EntitlementService _entitlementService;
    @Inject AuthenticationModel _authModel;
    @Inject PurchasingService _purchasingService;
    @Inject BackgroundExecutor _executor;
    @Inject PinManager _pinManager;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject ChromeCustomization _chromeCustomization;

    @Inject public ViewFactory() { }

    public ScrollView2D createScrollView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root the view comes back detached, and the layout_ attributes on the
        // layout's root element are dropped, so the caller must supply layout params when adding
        // it.
        return (ScrollView2D) inflater.inflate(R.layout.view_scrollview2d, null);
    }

    /**
     * Unlike most methods here, this attaches the inflated overlay straight into vg and returns
     * nothing, so callers reach the new views through vg.
     */
    public void inflateVideoOverlayView(Context fullScreenVideoActivity, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater) fullScreenVideoActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_overlay, vg);
    }

    /**
     * Works like inflateVideoOverlayView but for the video controls layout, which is added to vg
     * at once.
     */
    public void inflateVideoControls(Context fullScreenVideoActivity, ViewGroup vg) {
        LayoutInflater inflater = (LayoutInflater) fullScreenVideoActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_controls, vg);
    }

    public ViewGroup createFullscreenVideoView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ViewGroup) inflater.inflate(R.layout.activity_fullscreen_video, null);
    }

    /**
     * Built in code instead of inflated, so no layout XML applies to it.
     */
    public ArticleView createArticleView(Activity activity) {
        return new ArticleView(activity);
    }

    public EntityView createBrowseView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast throws ClassCastException if the layout's root element is not an EntityView.
        return (EntityView) inflater.inflate(R.layout.view_browse_view_container, null);
    }

    public SplashScreenView createSplashScreenView(Activity activity, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the container with attachToRoot false gives the view layout params of the
        // container's type but leaves adding it to the caller.
        SplashScreenView view = (SplashScreenView) inflater.inflate(R.layout.view_splash_screen, container, false);
        // Called once inflate has returned, which is the first point at which the view's inflated
        // children exist.
        view.postConstruct();
        return view;
    }

    public PaywallView createPaywallView(Activity activity, ViewGroup container, Collection collection, ContentElement article) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PaywallView paywallView = (PaywallView) inflater.inflate(R.layout.view_paywall, container, false);
        // Hands the paywall the collection, the article and eight injected services. The view has
        // no other route to them, so any change to what it needs means changing this call.
        paywallView.postConstruct(collection, article, _entitlementService, _authModel, _threadUtils, _executor, _settingsService,
                _purchasingService, _deviceUtils, _chromeCustomization);
        return paywallView;
    }

    public UpdatePill createUpdatePill(Activity activity, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UpdatePill updatePill = (UpdatePill) inflater.inflate(R.layout.view_update_pill, container, false);

        // Ties the pill to the UPDATE_PILL_STYLE entry of the chrome customization. This view gets
        // no postConstruct call.
        _chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, updatePill);

        return updatePill;
    }

    public PinView createPinView(Activity activity, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PinView pinView = (PinView) inflater.inflate(R.layout.view_pin_button, container, false);

        // The pin button takes its style from the navigation bar descriptor, not from one of its
        // own.
        ChromeStyleDescriptor styleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        pinView.postConstruct(_pinManager, _threadUtils, _collectionEvents, styleDescriptor);

        return pinView;
    }

    public ImageCardView createImageCardView(ViewGroup parent) {
        // The inflater comes from the parent's context, so only the parent is needed, and
        // attachToRoot false leaves adding the card to the caller.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return (ImageCardView) inflater.inflate(R.layout.image_card_view, parent, false);
    }

    public HtmlCardView createHtmlCardView(BrowseView parent) {

        // Constructed in code with the BrowseView as its argument, unlike the inflated image card.
        return new HtmlCardView(parent);
    }

    public View createSpinningWheelCardView(ViewGroup parent) {
        // Returns a plain View because no custom type is cast. LayoutInflater.from does the same
        // system-service lookup as the other methods.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.spinning_wheel, parent, false);
    }

    public CollectionView createCollectionFragmentLayout(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated detached, like createScrollView, so the caller adds it and sets its layout
        // params.
        return (CollectionView) inflater.inflate(R.layout.fragment_collection, null);
    }

    public CollectionDrawerLayout createCollectionDrawerLayout(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CollectionDrawerLayout drawer = (CollectionDrawerLayout) inflater.inflate(R.layout.activity_collection, null);
        // The inflated drawer has no reference to the activity until this call, so it must come
        // before the drawer is handed out.
        drawer.setActivity(activity);
        return drawer;
    }

    public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, String collectionTag) {
        CollectionFragment collectionFragment;
        // A null bundle means there is no earlier state, so there is nothing to restore and a new
        // fragment is added.
        if (savedInstanceState == null) {
            collectionFragment = addFragment(activity, collectionTag);
        }
        else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // getFragment returns null when the bundle has no entry for collectionTag, and then a
            // fresh fragment is added. For example, after a rotation the activity gets back the
            // same fragment it saved under collectionTag instead of putting a second one in the
            // container.
            collectionFragment = (CollectionFragment) fragmentManager.getFragment(savedInstanceState, collectionTag);
            if (collectionFragment == null) {
                collectionFragment = addFragment(activity, collectionTag);
            }
        }

        return collectionFragment;
    }

    private CollectionFragment addFragment(FragmentActivity activity, String collectionTag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //todo is there a way to inject values into this fragment instead
        CollectionFragment collectionFragment = new CollectionFragment();
        // The same collectionTag serves here as the fragment's tag and above as the saved-state
        // key, so callers should save the fragment under that key.
        transaction.add(R.id.collection_container, collectionFragment, collectionTag);
        // commit is asynchronous, so the returned fragment is not yet attached and has no views
        // when this method returns.
        transaction.commit();
        return collectionFragment;
    }
}
