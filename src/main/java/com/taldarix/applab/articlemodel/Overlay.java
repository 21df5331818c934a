package com.taldarix.applab.articlemodel;

/**
 * An overlay of an article page. Its kinds and their data come with the articles.
 */
public class Overlay
{
}
