/*
 * Jackson target for the access ticket inside ProjectInfo, which EntitlementService exposes
 * through getProjectAccessTicket; unknown keys are skipped.
 */
package com.taldarix.applab.entitlement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The project's access ticket: signs metadata requests that no entitlement covers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectAccessTicket
{
	public String signature;
	public String signingKeyId;
	public String ticket;
}
