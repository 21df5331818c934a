/*
 * Jackson target for the content visibility answer read by
 * EntitlementService.getContentVisibility; unknown JSON fields are skipped.
 */
package com.taldarix.applab.entitlement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Which restricted collections the user may see: collection entity id to visible or not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentVisibilityResponse
{
	public Map<String, Boolean> contentVisibilityMap;
}
