/*
 * Delivery-service data for an article version, adding its text and display flags.
 */
package com.taldarix.applab.model.vo;

public class ArticleDescriptor extends DynamicContentDescriptor
{
	public boolean isFitToScreen;
	public String articleText;
	public boolean hideFromBrowsePage;
}
