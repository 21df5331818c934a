package com.taldarix.applab.articlemodel;

/**
 * What an overlay event binding does.
 */
public abstract class OverlayAction
{
}
