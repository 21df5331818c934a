/*
 * Decides from a failed pin's error code whether the same pin could work on a later try; the class
 * holds no state and is injected as a singleton.
 */
package com.taldarix.applab.collectionview.pinning;

import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.operation.exceptions.DistributionException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Rules of pinning.
 */
@Singleton
public class PinUtils
{
	@Inject
	public PinUtils()
	{
	}

	/**
	 * Whether a pin that failed this way may succeed later as it is: only a missing network
	 * passes; missing content or a refusal stays.
	 */
	public boolean isRecoverableException(DistributionException e)
	{
		// Compared by identity with the one network code, so any other error code gives false.
		return e.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE;
	}
}
