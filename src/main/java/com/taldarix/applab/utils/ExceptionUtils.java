/*
 * Sorts I/O failures into the viewer's network-unavailable and bad-response
 * DistributionExceptions, checking the current connectivity from the injected NetworkUtils.
 */
package com.taldarix.applab.utils;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.operation.exceptions.DistributionException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns failures into the exceptions the viewer tells apart.
 */
@Singleton
public class ExceptionUtils
{
	@Inject NetworkUtils _networkUtils;

	@Inject
	public ExceptionUtils()
	{
	}

	/**
	 * An I/O failure while offline, or one of the connection, is a missing network; any other is a
	 * bad response.
	 */
	public DistributionException convertIOException(IOException e)
	{
		// While offline every IOException counts as a network failure; online, an SSL error, for
		// example, becomes BAD_RESPONSE.
		boolean isNetwork = !_networkUtils.isOnline() || e instanceof ConnectException || e instanceof UnknownHostException
				|| e instanceof SocketTimeoutException || e instanceof NoRouteToHostException;
		return new DistributionException(isNetwork ? ViewerExceptionCode.NETWORK_UNAVAILABLE : ViewerExceptionCode.BAD_RESPONSE, e.getMessage(), e, null, -1);
	}
}
