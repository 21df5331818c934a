package com.taldarix.applab.collectionview.pinning;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taldarix.applab.analytics.CollectionEvents;
import com.taldarix.applab.chrome.ChromeStyleDescriptor;
import com.taldarix.applab.utils.concurrent.ThreadUtils;

/**
 * The pin button of a collection. Pinning comes with the downloads; until then it only takes its
 * services.
 */
public class PinView extends FrameLayout
{
	private PinManager _pinManager;
	private ThreadUtils _threadUtils;
	private CollectionEvents _collectionEvents;
	private ChromeStyleDescriptor _styleDescriptor;

	public PinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents, ChromeStyleDescriptor styleDescriptor)
	{
		_pinManager = pinManager;
		_threadUtils = threadUtils;
		_collectionEvents = collectionEvents;
		_styleDescriptor = styleDescriptor;
	}
}
