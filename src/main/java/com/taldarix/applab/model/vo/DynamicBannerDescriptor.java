/*
 * Delivery-service data for a dynamic banner, with no fields beyond its parent's.
 */
package com.taldarix.applab.model.vo;

public class DynamicBannerDescriptor extends DynamicContentDescriptor
{
}
