package com.taldarix.applab.webview;

/**
 * a contract with the current web page.
 */
public interface IHtmlContract {

    /**
     * indicate whether the viewer navigation is enabled.
     *
     * @return true if viewer navigation is enabled.
     */
    boolean isViewerNavigationEnabled();
}
