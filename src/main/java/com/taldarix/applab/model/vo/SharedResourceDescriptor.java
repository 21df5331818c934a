/*
 * Delivery-service data for a shared resource, adding its last-modified string.
 */
package com.taldarix.applab.model.vo;

public class SharedResourceDescriptor extends EntityDescriptor
{
	public String lastModified;
}
