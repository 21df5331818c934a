/*
 * Jackson target shared by the entitlements and offers requests. Either list is null when absent,
 * and the callers check for that.
 */
package com.taldarix.applab.entitlement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An answer of the entitlement service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntitlementResponse
{
	public List<Entitlement> entitlements;
	public List<Offer> offers;
}
