package com.taldarix.applab.articlemodel;

/**
 * How content is scaled into the space it is given.
 */
public enum ScalingBehavior
{
	/** Scaled to fit inside, keeping its aspect ratio. */
	FIT,
	/** Scaled to cover the space, keeping its aspect ratio. */
	FILL,
	/** Stretched to the space. */
	STRETCH,
	/** Not scaled. */
	NONE
}
