/*
 * Holds one edge-auth token with its receive time, lifetime and scope. Content stores and persists
 * it, which is why it is Serializable. getHeaders() turns it into the single request header that
 * carries it.
 */
package com.taldarix.applab.entitlement;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * An edge-auth token the delivery service gave for an entity: sent back on its requests until it
 * expires or is rejected.
 */
public class EdgeAuthToken implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final String token;
	/** Local time in seconds when the token was received. */
	public final long timestamp;
	/** Lifetime in seconds. */
	public final long duration;
	public final String scope;
	/**
	 * Within this class it only goes from true to false. It is volatile so that an invalidate() on
	 * one thread is seen by requests on other threads.
	 */
	private volatile boolean _isValid = true;

	public EdgeAuthToken(String token, long timestamp, long duration, String scope)
	{
		this.token = token;
		this.timestamp = timestamp;
		this.duration = duration;
		this.scope = scope;
	}

	public boolean isValid()
	{
		return _isValid;
	}

	/**
	 * Marks the token as rejected by the server.
	 */
	public void invalidate()
	{
		_isValid = false;
	}

	public Map<String, String> getHeaders()
	{
		return Collections.singletonMap("x-dps-edgeauth-token", token);
	}
}
