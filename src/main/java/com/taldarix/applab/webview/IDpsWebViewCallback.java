package com.taldarix.applab.webview;

import android.view.MotionEvent;

/**
 * lets the DpsWebView call back to its delegate
 */
public interface IDpsWebViewCallback {

    /**
     * indicate that the page has finished
     * loading.
     */
    void onPageFinished();

    /**
     * see View.onScrollChanged
     *
     * @param x    the new horizontal scroll position.
     * @param y    the new vertical scroll position.
     * @param oldx the previous horizontal scroll position.
     * @param oldy the previous vertical scroll position.
     */
    void onScrollChanged(int x, int y, int oldx, int oldy);

    /**
     * see View.onTouchEvent
     * return whether the delegate wants to reject the event.
     */
    boolean rejectOnTouchEvent(MotionEvent event);
}
