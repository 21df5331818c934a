/*
 * Keeps one map from id to weak reference for each concrete model class, so a row that ORMLite
 * loads twice resolves to the same live object. Nothing here keeps that object from being
 * collected. Reads, removals and clears walk every class map whose class is the requested class or
 * one of its subclasses, while writes always go to the map of the object's runtime class. Class
 * maps are created on first use under the cache's lock, and the maps themselves are concurrent, so
 * look-ups run without locking.
 */
package com.taldarix.applab.persistence;

import com.j256.ormlite.dao.ObjectCache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ORMLite's object cache for the model: one live object per stored row. A row read for the first
 * time is post-constructed when ORMLite puts it here. A look-up by a superclass finds the object
 * stored under any of its subclasses.
 */
public class ModelObjectCache implements ObjectCache
{
	/**
	 * The outer key is the runtime class. The inner maps hold weak references, so an object that
	 * no other code uses can be reclaimed, and its entry then reads as absent.
	 */
	private final Map<Class<?>, Map<Object, WeakReference<Object>>> _objects = new ConcurrentHashMap<>();

	@Override
	public synchronized <T> void registerClass(Class<T> clazz)
	{
		classMap(clazz);
	}

	@Override
	public <T, ID> T get(Class<T> clazz, ID id)
	{
		// Returns the first live match in the map's iteration order. For example,
		// get(Collection.class, id) also searches the FilteredCollection map, because Collection
		// is assignable from FilteredCollection.
		for (Map.Entry<Class<?>, Map<Object, WeakReference<Object>>> entry : _objects.entrySet())
		{
			if (clazz.isAssignableFrom(entry.getKey()))
			{
				WeakReference<Object> reference = entry.getValue().get(id);
				// A reference whose object was collected counts as a miss, and the search moves on
				// to the next class.
				Object object = reference == null ? null : reference.get();
				if (object != null)
				{
					return clazz.cast(object);
				}
			}
		}
		return null;
	}

	/**
	 * Stores a row ORMLite read or wrote, and post-constructs it if it was not yet.
	 */
	@Override
	public <T, ID> void put(Class<T> clazz, ID id, T data)
	{
		silentPut(clazz, id, data);
		// The object is stored before it is post-constructed, so it can already be found while it
		// sets itself up. Whether post-construction runs at all is left to the object's own
		// shouldPostConstruct.
		if (data instanceof Persistent && ((Persistent) data).shouldPostConstruct())
		{
			((Persistent) data).postConstruct();
		}
	}

	/**
	 * Stores the object without post-constructing it; for objects that register themselves.
	 */
	public <T, ID> void silentPut(Class<T> clazz, ID id, T data)
	{
		// A null id or a null object is ignored rather than stored.
		if (id != null && data != null)
		{
			// The entry is keyed by data's runtime class, not by clazz, so a later look-up by any
			// superclass finds it.
			classMap(data.getClass()).put(id, new WeakReference<Object>(data));
		}
	}

	@Override
	public <T, ID> void remove(Class<T> clazz, ID id)
	{
		for (Map.Entry<Class<?>, Map<Object, WeakReference<Object>>> entry : _objects.entrySet())
		{
			if (clazz.isAssignableFrom(entry.getKey()))
			{
				// Removes the id from every matching subclass map, so no stale copy stays under
				// another class.
				entry.getValue().remove(id);
			}
		}
	}

	@Override
	public <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId)
	{
		T data = get(clazz, oldId);
		if (data != null)
		{
			// The entry is moved to the new id in the object's own class map. A missing or
			// collected object leaves the cache unchanged, and null is returned.
			remove(clazz, oldId);
			silentPut(clazz, newId, data);
		}
		return data;
	}

	@Override
	public <T> void clear(Class<T> clazz)
	{
		for (Map.Entry<Class<?>, Map<Object, WeakReference<Object>>> entry : _objects.entrySet())
		{
			if (clazz.isAssignableFrom(entry.getKey()))
			{
				entry.getValue().clear();
			}
		}
	}

	@Override
	public void clearAll()
	{
		_objects.clear();
	}

	@Override
	public <T> int size(Class<T> clazz)
	{
		// Counts only the map of exactly this class, with no subclasses added. Entries whose
		// objects were collected are included in the count.
		Map<Object, WeakReference<Object>> objects = _objects.get(clazz);
		return objects == null ? 0 : objects.size();
	}

	@Override
	public int sizeAll()
	{
		int size = 0;
		for (Map<Object, WeakReference<Object>> objects : _objects.values())
		{
			size += objects.size();
		}
		return size;
	}

	private Map<Object, WeakReference<Object>> classMap(Class<?> clazz)
	{
		Map<Object, WeakReference<Object>> objects = _objects.get(clazz);
		if (objects == null)
		{
			synchronized (this)
			{
				// The map is checked again under the lock, so two threads that both missed install
				// only one map. Otherwise one thread's entries could go into a map that is then
				// replaced.
				objects = _objects.get(clazz);
				if (objects == null)
				{
					objects = new ConcurrentHashMap<>();
					_objects.put(clazz, objects);
				}
			}
		}
		return objects;
	}
}
