/*
 * Delivery-service data for a layout: its card templates and its background flag.
 */
package com.taldarix.applab.model.vo;

import java.util.List;

public class LayoutDescriptor extends EntityDescriptor
{
	public List<CardTemplateDescriptor> cardTemplates;
	public boolean useBackgroundImage;
}
