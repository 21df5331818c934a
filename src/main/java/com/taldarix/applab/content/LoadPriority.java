/*
 * Priority keys handed out by get, which interns them in a static concurrent map under a string
 * built from all three fields. Equal triples therefore give the very same object on any thread.
 */
package com.taldarix.applab.content;

import com.taldarix.applab.content.delegates.IContentLifecycle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The order in which content loads: by lifecycle state (in view first), then by the sub-priority
 * within the state's window, then by content type. Instances are shared, one per value, so that
 * they can be compared by identity.
 */
public final class LoadPriority implements Comparable<LoadPriority>
{
	/**
	 * In load order: a quick background first, the image itself, then the sharper viewport.
	 */
	public enum ContentType
	{
		OVERLAY_BACKGROUND,
		OVERLAY,
		OVERLAY_VIEWPORT
	}

	private static final ConcurrentMap<String, LoadPriority> _priorities = new ConcurrentHashMap<>();

	public final ContentType contentType;
	public final IContentLifecycle.LifecycleState state;
	public final int subPriority;

	private LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState state, int subPriority)
	{
		this.contentType = contentType;
		this.state = state;
		this.subPriority = subPriority;
	}

	public static LoadPriority get(ContentType contentType, IContentLifecycle.LifecycleState state, int subPriority)
	{
		String key = contentType + "/" + state + "/" + subPriority;
		LoadPriority priority = _priorities.get(key);
		if (priority == null)
		{
			LoadPriority created = new LoadPriority(contentType, state, subPriority);
			// putIfAbsent settles a race: if another thread stored a value first, that instance is
			// returned and the one just built is dropped.
			priority = _priorities.putIfAbsent(key, created);
			if (priority == null)
			{
				priority = created;
			}
		}
		return priority;
	}

	/**
	 * Lower sorts first and loads first.
	 */
	@Override
	public int compareTo(LoadPriority other)
	{
		// The state enum's declared order decides first. For two priorities in the same state with
		// sub-priorities 1 and 2, the lower one wins. Only equal sub-priorities fall back to
		// OVERLAY_BACKGROUND, then OVERLAY, then OVERLAY_VIEWPORT.
		int result = state.compareTo(other.state);
		if (result == 0)
		{
			result = Integer.compare(subPriority, other.subPriority);
		}
		if (result == 0)
		{
			result = contentType.compareTo(other.contentType);
		}
		return result;
	}

	@Override
	public String toString()
	{
		return "LoadPriority[" + contentType + ", " + state + ", " + subPriority + "]";
	}
}
