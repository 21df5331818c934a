/*
 * Holds the frames in play order, together with the frame rate and the start settings.
 */
package com.taldarix.applab.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Images played one after the other, like a flip book.
 */
public class ImageSequenceOverlay extends Overlay
{
	public final List<Asset> images = new ArrayList<>();
	/**
	 * 0 when the manifest gives no fps attribute.
	 */
	public int framesPerSecond;
	public boolean autoStart;
	public int autoStartDelay;

	public ImageSequenceOverlay(String id)
	{
		super(id);
	}
}
