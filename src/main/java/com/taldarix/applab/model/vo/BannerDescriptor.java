/*
 * Delivery-service data for a banner, adding nothing to ContentDescriptor's fields.
 */
package com.taldarix.applab.model.vo;

public class BannerDescriptor extends ContentDescriptor
{
}
