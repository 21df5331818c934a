/*
 * Jackson target for one entry of the offers list, which EntitlementService keeps by element id;
 * unknown keys are skipped.
 */
package com.taldarix.applab.entitlement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A product the user can buy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer
{
	public String id;
	public String label;
	public String description;
	public String price;
	public String type;
	public boolean isFree;
}
