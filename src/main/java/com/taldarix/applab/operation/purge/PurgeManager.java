package com.taldarix.applab.operation.purge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps which content is in use, and by whom: content with a purge blocker is not purged. The
 * purge itself comes with the downloads.
 */
@Singleton
public class PurgeManager
{
	private final Map<Object, Set<Object>> _blockers = new HashMap<>();

	@Inject
	public PurgeManager()
	{
	}

	/**
	 * Marks the entity in use by the blocker; registering the same pair again changes nothing.
	 */
	public synchronized void registerPurgeBlocker(Object entity, Object blocker, boolean persist)
	{
		Set<Object> blockers = _blockers.get(entity);
		if (blockers == null)
		{
			blockers = new HashSet<>();
			_blockers.put(entity, blockers);
		}
		blockers.add(blocker);
	}

	public synchronized void unregisterPurgeBlocker(Object entity, Object blocker, boolean persist, boolean purgeWhenUnblocked)
	{
		Set<Object> blockers = _blockers.get(entity);
		if (blockers != null && blockers.remove(blocker) && blockers.isEmpty())
		{
			_blockers.remove(entity);
		}
	}
}
