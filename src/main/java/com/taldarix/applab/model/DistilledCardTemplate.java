package com.taldarix.applab.model;

/**
 * A card template measured in pixels for one card matrix and screen size.
 */
public class DistilledCardTemplate
{
	/**
	 * A box of the card, in pixels from the card's top left corner.
	 */
	public static class Element
	{
		public int left;
		public int top;
		public int width;
		public int height;
	}

	public int width;
	public int height;
	/** The thumbnail image's box. */
	public final Element image = new Element();
}
