package com.taldarix.applab.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.collectionview.gesture.DpsGestureDetector;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Decides from page touch events whether the web view or the central gesture detector owns a
 * gesture, then replays recorded native events to the detector to match.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

    private final DpsSystemWebView _webView;

    @Inject
    DpsGestureDetector _centralGestureDetector;

    public JavascriptEventToViewerGesture(DpsSystemWebView webView) {

        MainApplication.getApplication().getApplicationGraph().inject(this);

        this._webView = webView;
    }

    @Override
    public void onJSEvent(final String type, final int scrollX, final int scrollY, final int deltaX, final int deltaY, final boolean consumed) {

        // With viewer navigation off, every event is ignored and the gesture target is left
        // unchanged.
        if (!_webView.isViewerNavigationEnabled()) {
            return;
        }

        if ("touchstart".equals(type)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
        }

        if ("touchmove".equals(type)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

            // Page consumption or available scroll room claims the gesture for the web view.
            // Nothing in this method sets it back.
            if(consumed || canScroll(scrollX, scrollY, deltaX, deltaY)) {
                DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
                _webView.setGestureTarget(GestureTarget.WEBVIEW);
            }

            // This runs after the WEBVIEW check, so a move that canScroll accepted never reaches
            // central.
            if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) { // It is NOT consumed... and we are still undetermined... let central HOG know...
                // The replay is posted to the main looper because onJSEvent arrives on the bridge
                // thread.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // IMPORTANT: retrieveLatestDownEventForConsumption will reset the latest down event.
                        MotionEvent lastDown = _webView.retrieveLatestDownEventForConsumption();
                        // If the detector no longer handles the pointer, or an earlier move has
                        // decided the target since this one was posted, the target stays as it is
                        // and the retrieved down event is not sent.
                        if (_webView.getGestureTarget() == GestureTarget.UNKNOWN && _centralGestureDetector.isDpsHandlingPointer()) {
                            // We are now going to send a MOVE (and CANCEL) event to central
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                            _webView.setGestureTarget(GestureTarget.CENTRAL);

                            long downTime = SystemClock.uptimeMillis();
                            if (lastDown != null) {
                                downTime = lastDown.getDownTime();
                                // Switches to screen coordinates. A down at (10, 20) in a view
                                // whose top-left corner is at screen (0, 300) becomes (10, 320).
                                lastDown.setLocation(lastDown.getRawX(), lastDown.getRawY());
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                        lastDown.hashCode(), lastDown.getAction(), lastDown.getX(), lastDown.getY(), lastDown.getRawX(), lastDown.getRawY());
                                _centralGestureDetector.onTouchEvent(lastDown);

                                lastDown.recycle();
                            }

                            // Synthetic move at the latest recorded position, now, in the gesture
                            // of the down, with metaState 0.
                            MotionEvent moveEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    moveEvent.hashCode(), moveEvent.getAction(), moveEvent.getX(), moveEvent.getY(), moveEvent.getRawX(), moveEvent.getRawY());
                            _centralGestureDetector.onTouchEvent(moveEvent);

                            // A copy turned into CANCEL tells the web view to drop its own gesture
                            // now that central owns it.
                            MotionEvent cancelEvent = MotionEvent.obtain(moveEvent);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            _webView.consumeTouchEvent(cancelEvent);
                            cancelEvent.recycle();

                            moveEvent.recycle();
                        } else {
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
                        }
                    }
                });
            }
        } else if ("touchend".equals(type) || "touchcancel".equals(type) || "touchleave".equals(type)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The web view owned the gesture, so central receives the last up as a CANCEL
                    // and ends its sequence without an up.
                    if(consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
                        MotionEvent lastUp = _webView.retrieveLatestUpEventForConsumption();
                        if (lastUp != null) {
                            lastUp.setAction(MotionEvent.ACTION_CANCEL);
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    lastUp.hashCode(), lastUp.getAction(), lastUp.getX(), lastUp.getY(), lastUp.getRawX(), lastUp.getRawY());
                            _centralGestureDetector.onTouchEvent(lastUp);
                            lastUp.recycle();
                        }
                    } else {
                        // Posted again, so the down and up replay runs after work already queued
                        // on the main thread.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // IMPORTANT: retrieveLatestDownEventForConsumption will reset the latest down event.
                                MotionEvent lastDown = _webView.retrieveLatestDownEventForConsumption();
                                if (lastDown != null) {
                                    lastDown.setLocation(lastDown.getRawX(), lastDown.getRawY());
                                    _centralGestureDetector.onTouchEvent(lastDown);
                                    lastDown.recycle();
                                }

                                // IMPORTANT: retrieveLatestUpEventForConsumption will reset the latest up event.
                                MotionEvent lastUp = _webView.retrieveLatestUpEventForConsumption();
                                if (lastUp != null) {
                                    lastUp.setLocation(lastUp.getRawX(), lastUp.getRawY());
                                    _centralGestureDetector.onTouchEvent(lastUp);
                                    lastUp.recycle();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * whether this webview can scroll given the delta and the current position.
     *
     * @param x      the scroll X value
     * @param y      the scroll Y value.
     * @param deltaX the delta X value
     * @param deltaY the delta Y value.
     * @return true if the web view should take the gesture.
     */
    @Override
    public boolean canScroll(int x, int y, int deltaX, int deltaY) {

        boolean canscroll = false;
        // Starts at MAX_VALUE so that a move with deltaX of 0 counts as vertical.
        int slope = Integer.MAX_VALUE;

        if (deltaX != 0) {
            // Integer division: deltaY 3 and deltaX 4 give 0, which is horizontal; deltaY 5 and
            // deltaX 4 give 1, which is vertical; deltaY -7 and deltaX 4 also give 1.
            slope = Math.abs(deltaY / deltaX);
        }

        // Only positive deltas count, and only at a positive scroll position on the offset axis;
        // for example x 100 and deltaX 20 on an offset-X view.
        if ((slope < 1 && (_webView.isOffsetX() && x > 0 && deltaX > 0)) ||
            (slope >= 1 && (_webView.isOffsetY() && y > 0 && deltaY > 0))) {

            canscroll = true;

        } else if (_webView.getWebViewType() == IDpsWebViewSetting.WebViewType.ARTICLE) {

            // Article web views take gestures that are mostly vertical.
            canscroll = Math.abs(deltaY) > Math.abs(deltaX);
        }

        return canscroll;
    }
}
