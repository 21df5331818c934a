/*
 * Checks one shared resource for a newer version without downloading it. doWork reads the
 * reference's latest version and builds a delivery URL from its version link. The entitlement
 * helper makes the request, and only the response headers are used. When the Last-Modified header
 * differs from the value stored on that version, the shared reference is flagged and persisted,
 * and later work reads that flag.
 */
package com.taldarix.applab.operation.update;

import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementHelper;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;

import java.util.Objects;

import javax.inject.Inject;

import okhttp3.Response;

/**
 * Asks the delivery service whether the latest version link of a shared resource was modified
 * since its known version; if so, the reference is flagged for an automatic update, which the
 * next parse of a manifest using it fetches.
 */
public class SharedResourceUpdateCheckOperation extends Operation<OperationProgress>
{
	private final UnversionedReference<SharedResource> _reference;
	private final Collection _collection;

	@Inject EntitlementHelper _entitlementHelper;
	@Inject SettingsService _settingsService;

	public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference, Collection collection)
	{
		super(false);
		_isCancelable = true;
		_reference = reference;
		_collection = collection;
	}

	@Override
	protected void doWork() throws Throwable
	{
		SharedResource latest = _reference.getLatest();
		String latestVersionHref = latest.getLatestVersionHref();
		// Without a link there is nothing to ask about, and a reference that is already flagged
		// would only be flagged again, so both cases return without making a request.
		if (latestVersionHref == null || _reference.shouldTryAutoUpdate())
		{
			return;
		}
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performBasicHttpRequest(
				_settingsService.createDeliveryUrl(latestVersionHref), latest, _collection);
		Response response = tokenResponse.response;
		// Only a header is needed. Closing the body right away frees the connection, and the
		// headers stay readable on the response.
		response.body().close();
		String lastModified = response.header("Last-Modified");
		// The dates are compared as plain text, so any difference counts, and a stored null with a
		// header present also flags the reference. A failed response or a missing header leaves
		// the reference unflagged.
		if (response.isSuccessful() && lastModified != null && !Objects.equals(lastModified, latest.getLastModified()))
		{
			DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource %s was modified at %s", _reference.getEntityId(), lastModified);
			// Persisting writes the flag so that it outlives this operation.
			_reference.setTryAutoUpdate(true);
			_reference.persist();
		}
	}

	@Override
	public String getThreadDescription()
	{
		// The entity id names the thread, so a running check shows which resource it belongs to.
		return _reference.getEntityId();
	}
}
