/*
 * Jackson target for one entry of an entitlement answer. Each private field is filled from the
 * JSON key named in its annotation, and unknown keys are ignored. EntitlementService stores these
 * by product id and compares isEntitlement() between answers to detect changes.
 */
package com.taldarix.applab.entitlement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether the user holds a product, and the ticket that signs requests for its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Entitlement
{
	@JsonProperty("productId")
	private String _productId;
	@JsonProperty("isEntitlement")
	private boolean _isEntitlement;
	@JsonProperty("signature")
	private String _signature;
	@JsonProperty("signingKeyId")
	private String _signingKeyId;
	@JsonProperty("accessTicket")
	private String _accessTicket;

	public String getProductId()
	{
		return _productId;
	}

	public boolean isEntitlement()
	{
		return _isEntitlement;
	}

	public String getSignature()
	{
		return _signature;
	}

	public String getSigningKeyId()
	{
		return _signingKeyId;
	}

	public String getAccessTicket()
	{
		return _accessTicket;
	}
}
