/*
 * Tracks purge blockers in two maps keyed by purgeable id and frees storage by running purge
 * operations. Non-persistent blockers are held as the objects themselves; persistent ones are
 * entity ids, mirrored in _persistentBlockers and saved to preferences as tab-separated purgeable
 * and blocker id lines, which the constructor reloads into both maps. purge filters candidates,
 * orders them by last access, and runs one purge at a time, waiting for each, until enough bytes
 * are freed. Each completed purge releases whatever the purged content itself blocked. Blocker
 * changes take the instance lock; purge and updateAccessedTime do not hold it while operations
 * run.
 */
package com.taldarix.applab.operation.purge;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Purgeable;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.utils.PreferencesService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decides which downloaded content may be deleted, and deletes it. A purgeable is kept while any
 * blocker holds it: views showing it, its pinned collection, the contents using a shared resource.
 * A persistent blocker is an entity, kept by id across restarts. Purges take unpinned, unblocked
 * content with downloads, the least recently accessed first.
 */
@Singleton
public class PurgeManager
{
	/**
	 * Preference key holding the saved persistent blockers.
	 */
	static final String PERSISTENT_BLOCKERS_KEY = "purgeBlockers";

	private final PreferencesService _preferencesService;
	private final PersistenceManager _persistenceManager;
	/** Purgeable ids to the keys of their blockers: blocker ids for persistent ones, else the blockers. */
	private final Map<String, Set<Object>> _blockers = new HashMap<>();
	/** Purgeable ids to the ids of their persistent blockers. */
	private final Map<String, Set<String>> _persistentBlockers = new HashMap<>();

	@Inject
	public PurgeManager(PreferencesService preferencesService, PersistenceManager persistenceManager)
	{
		_preferencesService = preferencesService;
		_persistenceManager = persistenceManager;
		// Restored blockers go into both maps, so content blocked before a restart is blocked
		// again as soon as the manager exists.
		String stored = preferencesService.getString(PERSISTENT_BLOCKERS_KEY);
		if (stored != null)
		{
			for (String line : stored.split("\n"))
			{
				String[] ids = line.split("\t");
				// Lines that do not split into exactly two tab-separated ids are skipped.
				if (ids.length == 2)
				{
					add(_persistentBlockers, ids[0], ids[1]);
					add(_blockers, ids[0], ids[1]);
				}
			}
		}
	}

	/**
	 * Keeps the purgeable from purges until the blocker lets go of it; a persistent blocker must be
	 * an entity.
	 */
	public synchronized void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPersistent)
	{
		// A persistent blocker is keyed by its entity id, so two instances of the same entity
		// collapse into one key. Other blockers key by the object itself.
		add(_blockers, purgeable.getId(), getKey(blocker, isPersistent));
		// Saved only when the id is new for this purgeable, so repeated persistent registration
		// writes nothing.
		if (isPersistent && add(_persistentBlockers, purgeable.getId(), ((Entity<?>) blocker).getId()))
		{
			savePersistentBlockers();
		}
	}

	/**
	 * Lets go of the purgeable; with updateAccessedTime, it counts as accessed now, since the
	 * blocker was using it.
	 */
	public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean isPersistent, boolean updateAccessedTime)
	{
		// Only the map changes are under the lock; the accessed-time update starts an operation
		// after the lock is released.
		synchronized (this)
		{
			Object key = getKey(blocker, isPersistent);
			remove(_blockers, purgeable.getId(), key);
			// The key here is the entity id, which is the form _persistentBlockers holds.
			if (isPersistent && remove(_persistentBlockers, purgeable.getId(), key))
			{
				savePersistentBlockers();
			}
		}
		if (updateAccessedTime)
		{
			updateAccessedTime(purgeable);
		}
	}

	/**
	 * Lets go of everything the blocker holds, persistent or not.
	 */
	public synchronized void unregisterPurgeBlockers(Object blocker)
	{
		// Both the object and, for an entity, its id are removed, so one call clears the blocker
		// however it was registered.
		Set<Object> keys = new HashSet<>();
		keys.add(blocker);
		if (blocker instanceof Entity)
		{
			keys.add(((Entity<?>) blocker).getId());
		}
		// Emptied sets stay in the maps; isBlocked treats an empty set as unblocked.
		for (Set<Object> blockers : _blockers.values())
		{
			blockers.removeAll(keys);
		}
		boolean changed = false;
		for (Set<String> blockers : _persistentBlockers.values())
		{
			changed |= blockers.removeAll(keys);
		}
		if (changed)
		{
			savePersistentBlockers();
		}
	}

	/**
	 * Makes the content keep the versions of the shared resources it joins, the current and the
	 * latest, and no others.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void updateSharedResourcePurgeBlockers(DynamicContent dynamicContent)
	{
		// Ids of every version this content still needs, used below to drop its persistent blocks
		// on all others.
		Set<String> used = new HashSet<>();
		// The joins made by the last parse are in its manifest, the others among the content's.
		Set<DynamicContentSharedResource> joins = new HashSet<>((List<DynamicContentSharedResource>) dynamicContent.getSharedResources());
		ManifestJsonDescriptor manifestJson = dynamicContent.getManifestJson();
		if (manifestJson != null)
		{
			joins.addAll(manifestJson.sharedResourcesMap.values());
		}
		for (DynamicContentSharedResource contentSharedResource : joins)
		{
			UnversionedReference<SharedResource> reference = contentSharedResource.getSharedResource();
			// Example: with current v1 and latest v2, both are blocked. Once v2 is both current
			// and latest, v1 drops out of used and loses this content's block in the loop below.
			for (SharedResource sharedResource : new SharedResource[]{reference.getCurrent(), reference.getLatest()})
			{
				if (sharedResource != null)
				{
					used.add(sharedResource.getId());
					registerPurgeBlocker(sharedResource, dynamicContent, true);
				}
			}
		}
		// Removes this content's persistent block from each purgeable no longer in use and the
		// matching id key from _blockers.
		for (Map.Entry<String, Set<String>> entry : _persistentBlockers.entrySet())
		{
			if (!used.contains(entry.getKey()) && entry.getValue().remove(dynamicContent.getId()))
			{
				remove(_blockers, entry.getKey(), dynamicContent.getId());
			}
		}
		// Saved on every call, whether or not anything changed.
		savePersistentBlockers();
	}

	public synchronized boolean isBlocked(Purgeable purgeable)
	{
		Set<Object> blockers = _blockers.get(purgeable.getId());
		return blockers != null && !blockers.isEmpty();
	}

	/**
	 * Starts storing the current time as the purgeable's last access.
	 */
	public Operation<Void> updateAccessedTime(Purgeable purgeable)
	{
		UpdateAccessedTimeOperation operation = new UpdateAccessedTimeOperation(purgeable, System.currentTimeMillis());
		start(purgeable, operation);
		return operation;
	}

	/**
	 * Purges stored content until the bytes are freed or nothing purgeable is left; returns the
	 * bytes freed.
	 */
	public long purge(long bytesToFree) throws SQLException, InterruptedException
	{
		List<Purgeable> candidates = new ArrayList<>();
		// Every stored row of these four types becomes a candidate; the filtering happens in
		// purge(candidates, bytesToFree).
		for (Class<?> type : new Class<?>[]{FilteredCollection.class, Article.class, DynamicBanner.class, SharedResource.class})
		{
			for (Object purgeable : _persistenceManager.createDao(type).queryForAll())
			{
				candidates.add((Purgeable) purgeable);
			}
		}
		return purge(candidates, bytesToFree);
	}

	/**
	 * Purges those candidates that have downloads and are neither pinned nor blocked, the least
	 * recently accessed first, until the bytes are freed; returns the bytes freed.
	 */
	public long purge(List<? extends Purgeable> candidates, long bytesToFree) throws InterruptedException
	{
		List<Purgeable> purgeables = new ArrayList<>();
		for (Purgeable purgeable : candidates)
		{
			// Only a FilteredCollection is checked for a pin state; other purgeables are never
			// treated as pinned.
			boolean isPinned = purgeable instanceof FilteredCollection && !((FilteredCollection) purgeable).isPinStateSet(FilteredCollection.PinState.NONE);
			if (purgeable.hasDownloads() && !isPinned && !isBlocked(purgeable))
			{
				purgeables.add(purgeable);
			}
		}
		Collections.sort(purgeables, new Comparator<Purgeable>()
		{
			@Override
			public int compare(Purgeable first, Purgeable second)
			{
				// Oldest access first. Example: times 100, 50 and 300 are purged in the order 50,
				// 100, 300.
				return Long.compare(first.getLastAccessedTime(), second.getLastAccessedTime());
			}
		});
		long bytesPurged = 0;
		for (Purgeable purgeable : purgeables)
		{
			// Checked before each purge, so the total may overshoot. Example: asked for 10 MB,
			// purges freeing 8 MB and 6 MB give 14 MB and then stop. A bytesToFree of zero or less
			// purges nothing.
			if (bytesPurged >= bytesToFree)
			{
				break;
			}
			AbstractPurgeOperation operation = createPurgeOperation(purgeable);
			// Purge operations are built directly, so they are injected from the application graph
			// before they start.
			MainApplication.getApplication().getApplicationGraph().inject(operation);
			start(purgeable, operation);
			// Purges run one at a time on the calling thread, which blocks here and lets
			// InterruptedException escape.
			operation.waitForCompletion();
			// A purge that does not reach COMPLETED adds no bytes and keeps the blockers of its
			// content; the loop moves on to the next.
			if (operation.getState() == OperationState.COMPLETED)
			{
				bytesPurged += operation.getBytesPurged();
				// What the purged content kept, it keeps no longer.
				unregisterPurgeBlockers(operation.getPurgeable());
			}
		}
		DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %d bytes of %d purgeables", bytesPurged, purgeables.size());
		return bytesPurged;
	}

	private static AbstractPurgeOperation createPurgeOperation(Purgeable purgeable)
	{
		if (purgeable instanceof FilteredCollection)
		{
			return new CollectionPurgeOperation((FilteredCollection) purgeable);
		}
		if (purgeable instanceof DynamicContent)
		{
			return new DynamicContentPurgeOperation((DynamicContent) purgeable);
		}
		// Anything that is neither a FilteredCollection nor a DynamicContent is cast to
		// SharedResource.
		return new SharedResourcePurgeOperation((SharedResource) purgeable);
	}

	private static void start(Purgeable owner, Operation<?> operation)
	{
		// The owner learns of the operation before it starts and is told through the removed
		// signal when it ends.
		owner.registerOperation(operation);
		operation.getRemovedSignal().add(done -> owner.operationComplete(done));
		try
		{
			operation.start();
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.FILE_PURGE, e, "%s was started already", operation);
		}
	}

	private static Object getKey(Object blocker, boolean isPersistent)
	{
		// Persistent blockers must be entities, and only their ids are used as keys.
		return isPersistent ? ((Entity<?>) blocker).getId() : blocker;
	}

	private static <K> boolean add(Map<String, Set<K>> map, String id, K value)
	{
		Set<K> values = map.get(id);
		if (values == null)
		{
			values = new HashSet<>();
			map.put(id, values);
		}
		// True only when the value is new for that id; callers use it to decide whether to save.
		return values.add(value);
	}

	private static <K> boolean remove(Map<String, Set<K>> map, String id, Object value)
	{
		Set<K> values = map.get(id);
		// False when the id has no set or the value is absent.
		return values != null && values.remove(value);
	}

	private void savePersistentBlockers()
	{
		StringBuilder stored = new StringBuilder();
		for (Map.Entry<String, Set<String>> entry : _persistentBlockers.entrySet())
		{
			for (String blockerId : entry.getValue())
			{
				stored.append(entry.getKey()).append('\t').append(blockerId).append('\n');
			}
		}
		// An empty map stores null, which the constructor then skips. Each pair becomes a line
		// such as the purgeable id, a tab, the blocker id and a newline.
		_preferencesService.putString(PERSISTENT_BLOCKERS_KEY, stored.length() == 0 ? null : stored.toString());
	}
}
