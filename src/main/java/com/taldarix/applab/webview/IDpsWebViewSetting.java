package com.taldarix.applab.webview;

import com.taldarix.applab.collectionview.CollectionContext;
import com.taldarix.applab.collectionview.DynamicContentContext;
import com.taldarix.applab.model.ContentElement;

/**
 * Settings a DpsWebView reads about itself.
 */
public interface IDpsWebViewSetting {

    /**
     * defines the type for this dps web view.
     */
    public enum WebViewType {
        /**
         * ARTICLE changes gesture handling: in canScroll, article views claim mostly vertical
         * moves that no offset rule accepted.
         */
        ARTICLE, OVERLAY, CARD, DIALOG
    }

    /**
     * @return whether this webview is migrated.
     */
    boolean isMigrated();

    /**
     * ask whether this web view should scale the
     * content to fit and indicate whether it should enable
     * wide viewport.
     *
     * @return true to scale and enable wide viewport.
     */
    boolean scaleContentToFit();

    /**
     * indicate whether this web view should have transparent
     * background color.
     *
     * @return true if the background should be made transparent.
     */
    boolean useTransparentBackground();

    /**
     * @return whether the web view should interact with the user
     */
    boolean userInteractionEnabled();

    // more basic stuff
    WebViewType getWebViewType();

    CollectionContext getCollectionContext();

    DynamicContentContext getContentContext();

    ContentElement getContentElement();

    String getWebViewId();
}
