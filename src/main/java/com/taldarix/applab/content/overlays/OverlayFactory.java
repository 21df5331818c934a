/*
 * Maps an article overlay model to the view object that renders it, choosing a view class by the
 * overlay's runtime type and passing in whichever injected services that view needs. An image
 * overlay may become a crossfade of up to three image views. A hyperlink overlay is rewritten into
 * a button overlay and built as a button. A video overlay takes its view model from the collection
 * context. Multi-state and state views receive this factory itself, and two helpers build the
 * pieces of an audio notification. An unrecognised overlay type yields null, so callers must
 * handle a missing view.
 */
package com.taldarix.applab.content.overlays;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.R;
import com.taldarix.applab.articlemodel.AudioOverlay;
import com.taldarix.applab.articlemodel.ButtonOverlay;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.articlemodel.HyperlinkOverlay;
import com.taldarix.applab.articlemodel.ImageOverlay;
import com.taldarix.applab.articlemodel.ImagePanOverlay;
import com.taldarix.applab.articlemodel.ImageSequenceOverlay;
import com.taldarix.applab.articlemodel.MultiStateOverlay;
import com.taldarix.applab.articlemodel.OnEventOverlayBinding;
import com.taldarix.applab.articlemodel.OpenLinkAction;
import com.taldarix.applab.articlemodel.Overlay;
import com.taldarix.applab.articlemodel.PdfAsset;
import com.taldarix.applab.articlemodel.RasterAsset;
import com.taldarix.applab.articlemodel.ScrollableFrameOverlay;
import com.taldarix.applab.articlemodel.VideoOverlay;
import com.taldarix.applab.articlemodel.WebviewOverlay;
import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.collectionview.controller.ArticleViewUtils;
import com.taldarix.applab.collectionview.model.VideoOverlayViewModel;
import com.taldarix.applab.content.LoadPriority;
import com.taldarix.applab.content.MediaPlaybackManager;
import com.taldarix.applab.content.RendererFactory;
import com.taldarix.applab.content.overlays.web.WebOverlayView;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.image.BitmapFactory;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.BitmapUtils;
import com.taldarix.applab.utils.MediaUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance per object graph. Its fields are filled after construction by the injection
 * adapter, so they are still null inside the constructor.
 */
@Singleton
public class OverlayFactory {

    @Inject RendererFactory _rendererFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;

    /**
     * The instanceof tests run in order and the first match wins, so if one overlay class extends
     * another, the branch listed earlier takes it. anchorScale is used only by the image,
     * scrollable-frame and image-pan branches. dataStore is used only by the hyperlink,
     * multi-state and button branches.
     */
    public IOverlayView contentForOverlay(CollectionContext collectionContext, DynamicContentContext context, Overlay overlayData,
                                          float anchorScale, IOverlayDataStore dataStore) {

        if (overlayData instanceof ImageOverlay) {

            return contentForImageOverlay(collectionContext, context, (ImageOverlay)overlayData, anchorScale);
        }
        else if (overlayData instanceof HyperlinkOverlay) {

            return contentForHyperlinkOverlay(collectionContext, context, (HyperlinkOverlay)overlayData, dataStore);
        }
        else if (overlayData instanceof MultiStateOverlay ) {

            // Passes this factory so the multi-state view can build child views through it, and a
            // new slideshow task factory for each view.
            return new MultiStateOverlayView(collectionContext, context, (MultiStateOverlay) overlayData,
                    dataStore, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils);
        }
        else if (overlayData instanceof ButtonOverlay) {

            return contentForButtonOverlay(collectionContext, context, (ButtonOverlay)overlayData, dataStore);
        }
        else if (overlayData instanceof WebviewOverlay) {

            return new WebOverlayView(collectionContext, context, (WebviewOverlay)overlayData, _signalFactory, _threadUtils);
        }
        else if (overlayData instanceof VideoOverlay) {

            // The view model comes from the collection context rather than from the raw overlay.
            // The cast requires getOverlay to return a VideoOverlayViewModel for video overlays.
            VideoOverlayViewModel vm = (VideoOverlayViewModel)collectionContext.getOverlay(collectionContext, context, overlayData);
            return new VideoOverlayView(collectionContext, context, vm, _signalFactory);
        }
        else if (overlayData instanceof ScrollableFrameOverlay) {

            return new ScrollableFrameOverlayView(collectionContext, context, (ScrollableFrameOverlay) overlayData, anchorScale, _signalFactory);
        }
        else if (overlayData instanceof ImageSequenceOverlay) {

            return new ImageSequenceOverlayView(collectionContext, context, (ImageSequenceOverlay) overlayData, _bitmapUtils);
        }
        else if (overlayData instanceof ImagePanOverlay) {

            return new ImagePanOverlayView(collectionContext, context, (ImagePanOverlay) overlayData, anchorScale, _signalFactory);
        }
        else if (overlayData instanceof AudioOverlay) {
            return new AudioOverlayView(
                    collectionContext,
                    context,
                    (AudioOverlay)overlayData,
                    _executor,
                    _threadUtils,
                    _mediaUtils,
                    _mediaManager,
                    _bitmapFactory,
                    _bitmapUtils,
                    _signalFactory
            );
        }

        // Reached for any overlay type not matched above.
        return null;
    }
    
    /**
     * With no asset, a warning is logged and null is returned. Otherwise a normal view is always
     * built, a background view is added when a thumbnail exists, and a viewport view is added when
     * the asset is a PDF. If either extra view exists, all three are wrapped in a
     * CrossfadeOverlayView. For example, a raster asset with a thumbnail gives background plus
     * normal, a PDF without a thumbnail gives normal plus viewport, and a raster with no thumbnail
     * returns the bare normal view.
     */
    private IOverlayView contentForImageOverlay(CollectionContext collectionContext, DynamicContentContext context,
                                                ImageOverlay overlayData, float anchorScale) {
        
        IOverlayView returnView = null;

        if (overlayData.asset == null) {

            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", overlayData.id);
            returnView = null;
        }
        else {
            // The last constructor argument of every image view here is !isPdfAsset. It is false
            // for all views of a PDF overlay and true for all views of a raster one.
            boolean isPdfAsset = (overlayData.asset instanceof PdfAsset);

            ImageOverlayView backgroundView = null;
            ImageOverlayView normalView = null;
            ImageOverlayView viewportView = null;

            // Create the background view
            if (overlayData.thumbnail != null) {

                // The thumbnail gets a plain asset renderer and loads with background priority, so
                // it can appear before the full asset.
                backgroundView = new ImageOverlayView(collectionContext, context, overlayData, overlayData.thumbnail,
                                                      _rendererFactory.rendererForAsset(overlayData.thumbnail),
                                                      LoadPriority.ContentType.OVERLAY_BACKGROUND, anchorScale,
                                                      _signalFactory, !isPdfAsset);
            }

            // Create the normal view.
            // The asset to be rendered may or may not be a PDF asset
            normalView = new ImageOverlayView(collectionContext, context, overlayData, overlayData.asset,
                                              isPdfAsset
                                                      ? _rendererFactory.rendererForPdfAsset((PdfAsset)overlayData.asset, false, null)
                                                      : _rendererFactory.rendererForAsset(overlayData.asset),
                                              LoadPriority.ContentType.OVERLAY, anchorScale, _signalFactory,
                                              !isPdfAsset);

            // Create the viewport view
            if (isPdfAsset) {

                // Passes true as the second renderer argument, where the normal view passes false,
                // and loads with viewport priority.
                viewportView = new ImageOverlayView(collectionContext, context, overlayData, overlayData.asset,
                                                    _rendererFactory.rendererForPdfAsset((PdfAsset)overlayData.asset, true, null),
                                                    LoadPriority.ContentType.OVERLAY_VIEWPORT, anchorScale,
                                                    _signalFactory, !isPdfAsset);
            }

            returnView = normalView;

            // If we have a background or viewport view, wrap them up
            // in a multi-view so that we can crossfade between them.
            if (viewportView != null || backgroundView != null) {

                // Background or viewport may still be null here; the crossfade view receives all
                // three slots as they are.
                returnView = new CrossfadeOverlayView(collectionContext.getActivity(),
                                                      LoadPriority.ContentType.OVERLAY, backgroundView, normalView,
                                                      viewportView, _signalFactory, context, overlayData, -1);
            }

            // The automation description is set on whichever view is returned, so with a crossfade
            // it goes on the wrapper, not on the inner views.
            if (overlayData.contentDescriptionForAutomation != null) {
                returnView.getView().setContentDescription(overlayData.contentDescriptionForAutomation);
            }
        }

        return returnView;
    }
    
    /**
     * With no bounds, no view is built, because the bounds size both the button and its state
     * images. Otherwise the hyperlink's fields are copied into a new ButtonOverlay with the same
     * id. Its only binding opens the link on click, and it is then built through the ordinary
     * button path.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext collectionContext,
                                                         DynamicContentContext context, HyperlinkOverlay overlayData,
                                                         IOverlayDataStore dataStore) {
        
        if(overlayData.bounds == null) {
            return null;
        }
        
        // TODO FIXME Slightly hacky renaming/duping, refactor this out
        ButtonOverlay buttonOverlay = new ButtonOverlay(overlayData.id);
        buttonOverlay.bounds = overlayData.bounds;

        // The URI is used as the automation description only when none was set. An explicit
        // description always takes priority, and if there is neither, null is kept.
        if ( (overlayData.uri != null) &&
                (overlayData.contentDescriptionForAutomation == null) ) {

            buttonOverlay.contentDescriptionForAutomation = overlayData.uri.toString();
        }
        else {
            buttonOverlay.contentDescriptionForAutomation = overlayData.contentDescriptionForAutomation;
        }
        
        OnEventOverlayBinding eventBinding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
        
        // Carries the URI together with the confirmation and open-in-application flags, so a
        // button press follows the hyperlink's own settings.
        OpenLinkAction action = new OpenLinkAction(overlayData.uri, overlayData.requestNavigationConfirmation,
                                                   overlayData.openInApplication);
        eventBinding.action = action;
        
        buttonOverlay.bindings.add(eventBinding);
        
        if(overlayData.upStateAssetUri != null) {
            
            // The up and down images are each optional, and each is sized to the hyperlink bounds.
            // For example, bounds 200 wide and 80 high give a 200 by 80 Dimension.
            RasterAsset asset = new RasterAsset(overlayData.upStateAssetUri,
                                                overlayData.upStateAssetSource,
                                                new Dimension(overlayData.bounds.width(), overlayData.bounds.height()));
            buttonOverlay.normalAsset = asset;
        }
        
        if(overlayData.downStateAssetUri != null) {

            RasterAsset asset = new RasterAsset(overlayData.downStateAssetUri,
                                                overlayData.downStateAssetSource,
                                                new Dimension(overlayData.bounds.width(), overlayData.bounds.height()));
            buttonOverlay.downAsset = asset;
        }
        
        return contentForButtonOverlay(collectionContext, context, buttonOverlay, dataStore);
    }
    
    private ButtonOverlayView contentForButtonOverlay(CollectionContext collectionContext,
                                                      DynamicContentContext context, ButtonOverlay overlayData,
                                                      IOverlayDataStore dataStore) {
        
        return new ButtonOverlayView(collectionContext, context, overlayData, dataStore, _rendererFactory,
                                     _signalFactory, _threadUtils, _bitmapUtils);
    }

    /**
     * Package-private builder for the view of one multi-state overlay state. It passes the anchor
     * scale and data store down, along with this factory.
     */
    StateView createStateView(CollectionContext collectionContext, DynamicContentContext context, MultiStateOverlay.State state,
                              float anchorScale, IOverlayDataStore dataStore) {
        return new StateView(collectionContext, context, state, anchorScale, dataStore, this, _articleViewUtils,
                             _threadUtils, _signalFactory);
    }

    /**
     * Returns RemoteViews inflated from the audio notification layout
     */
    RemoteViews getViewForAudioNotification() {
        // Uses the application context's package name, so the layout always resolves against this
        // app's package, whatever context the caller holds.
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.view_audio_notification);
    }

    /**
     * Returns a notification builder for creating audio notifications
     */
    NotificationCompat.Builder getBuilderForAudioNotification(Context context){
        // Returns a new, unconfigured builder on each call, so callers set every notification
        // field themselves.
        return new NotificationCompat.Builder(context);
    }
}
