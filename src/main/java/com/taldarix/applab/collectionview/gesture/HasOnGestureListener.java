/*
 * Marks views that DpsGestureDetector's tap dispatch stops at to ask for a listener.
 */
package com.taldarix.applab.collectionview.gesture;

/**
 * A view that takes gestures from the central DpsGestureDetector.
 */
public interface HasOnGestureListener
{
	OnGestureListener getOnGestureListener();
}
