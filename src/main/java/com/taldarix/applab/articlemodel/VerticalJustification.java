/*
 * The three places content can sit along the height of its space.
 */
package com.taldarix.applab.articlemodel;

public enum VerticalJustification
{
	TOP,
	CENTER,
	BOTTOM
}
