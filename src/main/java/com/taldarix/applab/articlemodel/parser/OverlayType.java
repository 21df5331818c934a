/*
 * Maps manifest tag names to overlay kinds for the parser.
 */
package com.taldarix.applab.articlemodel.parser;

/**
 * The kinds of overlay, each with the tag that names it in an article's manifest.
 */
public enum OverlayType
{
	AUDIO("audio"),
	BUTTON("button"),
	HYPERLINK("hyperlink"),
	IMAGE("image"),
	IMAGE_PAN("imagePan"),
	IMAGE_SEQUENCE("imageSequence"),
	MULTI_STATE("multiState"),
	SCROLLABLE_FRAME("scrollableFrame"),
	VIDEO("video"),
	WEBVIEW("webview");

	public final String tag;

	OverlayType(String tag)
	{
		this.tag = tag;
	}

	/**
	 * @return the type the tag names, or null for a tag that names no overlay.
	 */
	public static OverlayType fromTag(String tag)
	{
		// A linear, case-sensitive search over the ten kinds; a null tag matches none of them and
		// gives null, as does a known tag written in another letter case.
		for (OverlayType type : values())
		{
			if (type.tag.equals(tag))
			{
				return type;
			}
		}
		return null;
	}
}
