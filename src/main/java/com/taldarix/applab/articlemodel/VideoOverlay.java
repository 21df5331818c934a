package com.taldarix.applab.articlemodel;

/**
 * A video on an article page. Its data comes with the articles.
 */
public class VideoOverlay extends Overlay
{
}
