package com.taldarix.applab.webview;

/**
 * a contract between js and java side. The implementation can decide whether
 * certain actions are handled or something else is done.
 */
public interface JavascriptEventHandler {

    /**
     * indicate that a javascript event has been observed.
     *
     * @param type
     *            the javascript event type.
     * @param x
     *            the current x scroll position.
     * @param y
     *            the current y scroll position.
     * @param deltaX
     *            the delta x scroll amount.
     * @param deltaY
     *            the delta y scroll amount.
     * @param consumed
     *            whether the page consumed the event.
     */
    void onJSEvent(final String type, int x, int y, int deltaX, int deltaY, boolean consumed);

    /**
     * a web view should decide whether a move of the web view
     * scroll position is desired or not.
     *
     * @param x
     *            the current x scroll position.
     * @param y
     *            the current y scroll position.
     * @param deltaX
     *            the delta x scroll amount.
     * @param deltaY
     *            the delta y scroll amount.
     * @return true if the web view desires to scroll the content.
     */
    boolean canScroll(int x, int y, int deltaX, int deltaY);
}
