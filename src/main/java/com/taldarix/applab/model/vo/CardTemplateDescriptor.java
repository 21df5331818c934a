/*
 * Delivery-service data for a card template: its index and its size.
 */
package com.taldarix.applab.model.vo;

public class CardTemplateDescriptor extends EntityDescriptor
{
	public int index;
	public int width;
	public int height;
}
