package com.taldarix.applab.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A pressable area drawn with its images, whose bindings say what a click does.
 */
public class ButtonOverlay extends Overlay
{
	/**
	 * Holds one CLICK binding per openLink in the manifest, in document order.
	 */
	public final List<OnEventOverlayBinding> bindings = new ArrayList<>();
	public Asset normalAsset;
	/** Shown while the button is pressed; may be null. */
	public Asset downAsset;

	public ButtonOverlay(String id)
	{
		super(id);
	}
}
