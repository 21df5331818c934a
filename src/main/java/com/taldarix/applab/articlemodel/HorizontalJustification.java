/*
 * The three places content can sit across the width of its space.
 */
package com.taldarix.applab.articlemodel;

public enum HorizontalJustification
{
	LEFT,
	CENTER,
	RIGHT
}
