/*
 * Holds one part's style as parsed from chrome.xml, with null meaning unset.
 */
package com.taldarix.applab.chrome;

/**
 * The style of one part of the UI. A null field leaves that part of the default look as it is.
 */
public class ChromeStyleDescriptor
{
	/**
	 * A colour int with alpha, as returned by Color.parseColor.
	 */
	public Integer backgroundColor;
	/** 0 (transparent) to 1 (opaque). */
	public Float backgroundOpacity;
	/** The colour of text and icons. */
	public Integer primaryColor;
	/** A font file in assets/fonts, or a system font family. */
	public String fontName;
	/** In scaled pixels (sp). */
	public Float fontSize;
}
