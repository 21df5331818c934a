/*
 * Decides, for each touch, whether the page or the viewer's central gesture detector gets it.
 * onTouchEvent records the raw position and copies of the down and up events, resets the target to
 * UNKNOWN on every down, and stops passing events to the page once the target is CENTRAL. The
 * flags telling whether the content can scroll are recomputed on every down, scroll and resize.
 * JavascriptEventToViewerGesture is built over this view, so it can read the target, the position
 * and the flags and set the target. The bridge object is added in the constructor, but
 * injectJavascriptBridge must run again after each page load, because only the script attaches the
 * page's listeners.
 */
package com.taldarix.applab.webview;

import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import org.apache.cordova.engine.SystemWebView;

/**
 * The viewer's Cordova web view. It carries its DpsWebViewContext, applies the settings it reads
 * about itself, tells its delegate of scrolls and touches, and keeps what the gesture arbitration
 * between the page and the central gesture detector needs: the latest down and up events, the
 * latest touch position in screen coordinates and who owns the gesture. The gesture target, the
 * offsets and the type are read on the JavaScript bridge thread, so they are kept in fields.
 */
public class DpsSystemWebView extends SystemWebView implements IHtmlContract
{
	/** The name a page reaches its DpsWebViewJavascriptInterface by. */
	public static final String JAVASCRIPT_INTERFACE = "dpsBridge";

	/**
	 * The page's half of the bridge: it tells the bridge of each touch event (the page's scroll,
	 * the move since the last event, and whether the page took the event by preventing its
	 * default), and opens new windows and navto and goto links through it.
	 */
	static final String BRIDGE_SCRIPT = "(function() {"
			+ "  if (window.dpsBridgeScript) { return; }"
			+ "  window.dpsBridgeScript = true;"
			+ "  var lastX = 0, lastY = 0;"
			+ "  function report(event) {"
			+ "    var touch = event.changedTouches && event.changedTouches[0];"
			+ "    var dX = 0, dY = 0;"
			+ "    if (touch) {"
			+ "      if (event.type == 'touchstart') { lastX = touch.screenX; lastY = touch.screenY; }"
			+ "      dX = Math.round(touch.screenX - lastX); dY = Math.round(touch.screenY - lastY);"
			+ "      lastX = touch.screenX; lastY = touch.screenY;"
			+ "    }"
			+ "    " + JAVASCRIPT_INTERFACE + ".jsEvent(event.type, Math.round(window.scrollX), Math.round(window.scrollY), dX, dY,"
			+ "        event.defaultPrevented);"
			+ "  }"
			+ "  ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'].forEach(function(type) {"
			+ "    document.addEventListener(type, report, false);"
			+ "  });"
			+ "  window.open = function(href) { " + JAVASCRIPT_INTERFACE + ".openInNewWindow(String(href)); return null; };"
			+ "  document.addEventListener('click', function(event) {"
			+ "    var link = event.target.closest && event.target.closest('a[href]');"
			+ "    if (link && /^(navto|goto):/i.test(link.getAttribute('href'))) {"
			+ "      event.preventDefault();"
			+ "      " + JAVASCRIPT_INTERFACE + ".openInNewWindow(link.getAttribute('href'));"
			+ "    }"
			+ "  }, false);"
			+ "})();";

	/**
	 * Its setting and callback are asked on every touch, so a change to userInteractionEnabled
	 * takes effect on the next event.
	 */
	private final DpsWebViewContext _dpsWebViewContext;
	private final IDpsWebViewSetting.WebViewType _webViewType;
	/**
	 * Computed once in the constructor, so a collection context set later on the setting does not
	 * change it.
	 */
	private final boolean _isViewerNavigationEnabled;
	/**
	 * Handed to the bridge object, which receives the script's jsEvent calls. The dX and dY of a
	 * call are the rounded move since the page's previous touch event, and 0 on touchstart: a
	 * touch that starts at screenX 100 and moves to 112.4 reports dX 12.
	 */
	private final JavascriptEventToViewerGesture _javascriptEventHandler;

	/**
	 * Volatile, so a value written on the bridge thread is seen by onTouchEvent on the UI thread.
	 */
	private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
	/**
	 * Raw, screen-relative coordinates, so they are comparable with the screenX and screenY the
	 * script reports, unlike the view-relative getX and getY.
	 */
	private volatile float _latestX = 0;
	private volatile float _latestY = 0;
	/**
	 * True when the scroll range on that axis is larger than the visible extent; equal sizes give
	 * false.
	 */
	private volatile boolean _isOffsetX = false;
	private volatile boolean _isOffsetY = false;
	/**
	 * Copies made with MotionEvent.obtain. This view owns them until a retrieve method hands them
	 * out or replace recycles them; only onTouchEvent and the retrieve methods touch them.
	 */
	private MotionEvent _latestDownEvent = null;
	private MotionEvent _latestUpEvent = null;

	public DpsSystemWebView(DpsWebViewContext dpsWebViewContext)
	{
		super(dpsWebViewContext.getDpsActivity());
		_dpsWebViewContext = dpsWebViewContext;
		IDpsWebViewSetting setting = dpsWebViewContext.getSetting();
		_webViewType = setting.getWebViewType();
		// A dialog's web view, or one outside a collection screen, has no viewer navigation to give
		// gestures up to.
		_isViewerNavigationEnabled = _webViewType != IDpsWebViewSetting.WebViewType.DIALOG && setting.getCollectionContext() != null;

		WebSettings settings = getSettings();
		// Both follow scaleContentToFit: a wide viewport in overview mode lays the page out at its
		// declared width and zooms out to fit the view.
		settings.setUseWideViewPort(setting.scaleContentToFit());
		settings.setLoadWithOverviewMode(setting.scaleContentToFit());
		if (setting.useTransparentBackground())
		{
			// Lets whatever is behind the view show through the page's unpainted areas.
			setBackgroundColor(Color.TRANSPARENT);
		}

		// Built even when no bridge object is added, so the field is never null.
		_javascriptEventHandler = new JavascriptEventToViewerGesture(this);
		// The bridge needs the collection screen that its links navigate.
		if (setting.getCollectionContext() != null)
		{
			// Registered under JAVASCRIPT_INTERFACE, the same name the script calls, so the two
			// stay in step.
			addJavascriptInterface(new DpsWebViewJavascriptInterface(setting.getCollectionContext(), setting.getContentContext(),
					_javascriptEventHandler, setting.getWebViewId()), JAVASCRIPT_INTERFACE);
		}
	}

	/**
	 * Gives a page that finished loading its half of the bridge, when the bridge is there.
	 */
	public void injectJavascriptBridge()
	{
		// Same test as in the constructor, so the script only runs where the dpsBridge object
		// exists for it to call.
		if (getDpsWebViewContext().getSetting().getCollectionContext() != null)
		{
			// The script sets window.dpsBridgeScript and returns early once it is set, so more
			// than one call per page attaches its listeners only once. A new page has a fresh
			// window and needs the script again.
			evaluateJavascript(BRIDGE_SCRIPT, null);
		}
	}

	public DpsWebViewContext getDpsWebViewContext()
	{
		return _dpsWebViewContext;
	}

	public IDpsWebViewSetting.WebViewType getWebViewType()
	{
		return _webViewType;
	}

	@Override
	public boolean isViewerNavigationEnabled()
	{
		return _isViewerNavigationEnabled;
	}

	public GestureTarget getGestureTarget()
	{
		return _gestureTarget;
	}

	public void setGestureTarget(GestureTarget gestureTarget)
	{
		_gestureTarget = gestureTarget;
	}

	/**
	 * The latest touch position, in screen coordinates.
	 */
	public float getLatestX()
	{
		return _latestX;
	}

	public float getLatestY()
	{
		return _latestY;
	}

	/**
	 * Whether the content reaches beyond the view horizontally, so that it can be scrolled.
	 */
	public boolean isOffsetX()
	{
		return _isOffsetX;
	}

	public boolean isOffsetY()
	{
		return _isOffsetY;
	}

	/**
	 * The latest down event, which the caller now owns (and recycles), or null; it is not kept.
	 */
	public MotionEvent retrieveLatestDownEventForConsumption()
	{
		// Clearing the field as the event is handed out means that a later replace can never
		// recycle an event the caller already recycled.
		MotionEvent event = _latestDownEvent;
		_latestDownEvent = null;
		return event;
	}

	/**
	 * The latest up event, which the caller now owns, or null; it is not kept.
	 */
	public MotionEvent retrieveLatestUpEventForConsumption()
	{
		MotionEvent event = _latestUpEvent;
		_latestUpEvent = null;
		return event;
	}

	/**
	 * Hands the event to the page's own touch handling, past the arbitration.
	 */
	public void consumeTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
	}

	/**
	 * A new gesture starts undecided. Once the central gesture detector owns it, the page, which
	 * was sent a cancel, gets no more of it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A rejected event returns false before any state changes, so a refused ACTION_DOWN leaves
		// the previous gesture's target and events in place, and Android sends no more of that
		// gesture here.
		if (!_dpsWebViewContext.getSetting().userInteractionEnabled() || _dpsWebViewContext.getCallback().rejectOnTouchEvent(event))
		{
			return false;
		}
		_latestX = event.getRawX();
		_latestY = event.getRawY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_gestureTarget = GestureTarget.UNKNOWN;
				updateOffsets();
				// replace recycles the copy from the previous gesture before keeping a copy of
				// this down.
				_latestDownEvent = replace(_latestDownEvent, event);
				// Drops the previous gesture's up, so it is never taken for this gesture's up.
				_latestUpEvent = replace(_latestUpEvent, null);
				break;
			case MotionEvent.ACTION_UP:
				_latestUpEvent = replace(_latestUpEvent, event);
				break;
			default:
				break;
		}
		if (_gestureTarget == GestureTarget.CENTRAL)
		{
			// Returning true keeps the rest of the gesture coming to this view while the page sees
			// none of it.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);
		// The flags are brought up to date before the callback is told, so a callback that asks
		// isOffsetX or isOffsetY gets current values.
		updateOffsets();
		_dpsWebViewContext.getCallback().onScrollChanged(x, y, oldx, oldy);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		updateOffsets();
	}

	private void updateOffsets()
	{
		// For example, a horizontal range of 2000 against an extent of 1080 gives true; a page
		// exactly as wide as the view gives false.
		_isOffsetX = computeHorizontalScrollRange() > computeHorizontalScrollExtent();
		_isOffsetY = computeVerticalScrollRange() > computeVerticalScrollExtent();
	}

	private static MotionEvent replace(MotionEvent kept, MotionEvent event)
	{
		if (kept != null)
		{
			// The recycled event goes back to the pool and must not be used again.
			kept.recycle();
		}
		// Copied because Android recycles the event it dispatched once dispatch returns.
		return event == null ? null : MotionEvent.obtain(event);
	}
}
