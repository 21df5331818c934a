/*
 * Keeps every tracking call as a Hit holding a copy of its context data, and every referrer
 * intent, in static lists that are read back as snapshots. processReferrer ignores its Context and
 * parses nothing.
 */
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics library's {@code com.adobe.mobile.Analytics}, which can't be had
 * here. It is not the library: it sends nothing, it keeps what it is given so that it can be read
 * back ({@link #getHits()}, {@link #getReferrers()}).
 */
public final class Analytics
{
	/**
	 * One tracking call as the library was given it.
	 */
	public static final class Hit
	{
		public final boolean isState;
		public final String name;
		public final Map<String, Object> contextData;

		Hit(boolean isState, String name, Map<String, Object> contextData)
		{
			this.isState = isState;
			this.name = name;
			this.contextData = contextData == null ? null : new HashMap<String, Object>(contextData);
		}
	}

	private static final List<Hit> _hits = new ArrayList<Hit>();
	private static final List<Intent> _referrers = new ArrayList<Intent>();

	private Analytics()
	{
	}

	public static synchronized void trackAction(String action, Map<String, Object> contextData)
	{
		_hits.add(new Hit(false, action, contextData));
	}

	public static synchronized void trackState(String state, Map<String, Object> contextData)
	{
		_hits.add(new Hit(true, state, contextData));
	}

	/**
	 * The library reads the install referrer ("referrer" extra) of the Play Store's
	 * INSTALL_REFERRER broadcast for acquisition tracking.
	 */
	public static synchronized void processReferrer(Context context, Intent intent)
	{
		_referrers.add(intent);
	}

	public static synchronized List<Hit> getHits()
	{
		return Collections.unmodifiableList(new ArrayList<Hit>(_hits));
	}

	public static synchronized List<Intent> getReferrers()
	{
		return Collections.unmodifiableList(new ArrayList<Intent>(_referrers));
	}

	/**
	 * Forgets what was kept.
	 */
	public static synchronized void clear()
	{
		_hits.clear();
		_referrers.clear();
	}
}
