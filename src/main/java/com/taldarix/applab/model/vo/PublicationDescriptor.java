/*
 * Delivery-service data for a publication: its sharing and search switches.
 */
package com.taldarix.applab.model.vo;

public class PublicationDescriptor extends EntityDescriptor
{
	public boolean socialSharingEnabled;
	public boolean searchEnabled;
}
