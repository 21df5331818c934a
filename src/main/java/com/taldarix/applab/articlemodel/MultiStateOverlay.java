/*
 * Holds an overlay's states in manifest order, each a named group of nested overlays, together
 * with the slideshow timing.
 */
package com.taldarix.applab.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of its states at a time; with auto-start it plays them as a slideshow.
 */
public class MultiStateOverlay extends Overlay
{
	/**
	 * A named group of overlays shown together while this state is current; its overlays come from
	 * the overlay tags nested in the manifest's state tag.
	 */
	public static class State
	{
		public final String name;
		public final List<Overlay> overlays = new ArrayList<>();

		public State(String name)
		{
			this.name = name;
		}
	}

	public final List<State> states = new ArrayList<>();
	public boolean autoStart;
	/** Milliseconds before the slideshow starts. */
	public int autoStartDelay;
	/** Milliseconds each state shows during the slideshow. */
	public int slideshowInterval;

	public MultiStateOverlay(String id)
	{
		super(id);
	}
}
