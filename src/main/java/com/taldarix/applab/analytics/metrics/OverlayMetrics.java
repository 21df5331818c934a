/*
 * Describes an overlay for an event or, through the two shared constants, how its playback began.
 */
package com.taldarix.applab.analytics.metrics;

import com.taldarix.applab.articlemodel.Overlay;

/**
 * The overlay of an event: its id ("overlayId") and kind ("overlayType"); the two engagements
 * tell how it started ("overlayEngagement").
 */
public class OverlayMetrics extends BaseMetrics
{
	static final String OVERLAY_ID = "overlayId";
	static final String OVERLAY_TYPE = "overlayType";
	static final String ENGAGEMENT = "overlayEngagement";

	public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics("Auto Play");
	public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics("User Initiated");

	public OverlayMetrics(Overlay overlay)
	{
		setData(OVERLAY_ID, overlay.id);
		// The type is the simple class name, so a VideoOverlay reports "VideoOverlay", and
		// renaming an overlay class changes what is sent.
		setData(OVERLAY_TYPE, overlay.getClass().getSimpleName());
	}

	/**
	 * Private so that only the two engagement constants use it; they carry no id or type.
	 */
	private OverlayMetrics(String engagement)
	{
		setData(ENGAGEMENT, engagement);
	}
}
