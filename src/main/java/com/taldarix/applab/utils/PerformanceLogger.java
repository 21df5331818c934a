/*
 * Times spans keyed by category and label in a static concurrent map, so a span can start on one
 * thread and end on another. startTimeStamp records System.nanoTime; endTimeStamp removes the
 * entry and logs the elapsed milliseconds.
 */
package com.taldarix.applab.utils;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named spans: a start and an end with the same category and label make one span, whose
 * elapsed time is logged under PERFORMANCE.
 */
public final class PerformanceLogger
{
	public static final String URL = " url: ";
	public static final String ENTITY_ID = " id: ";

	private static final Map<String, Long> _startTimes = new ConcurrentHashMap<String, Long>();

	private PerformanceLogger()
	{
	}

	public static void startTimeStamp(String category, String label)
	{
		// Starting a span again under the same key replaces its earlier start.
		_startTimes.put(category + label, System.nanoTime());
	}

	public static void endTimeStamp(String category, String label)
	{
		// An end with no matching start logs nothing, and a second end of the same span finds
		// nothing.
		Long start = _startTimes.remove(category + label);
		if (start != null)
		{
			// Integer division truncates: 2,500,000 ns logs as 2 ms.
			DpsLog.i(DpsLogCategory.PERFORMANCE, "%s %s took %d ms", category, label, (System.nanoTime() - start) / 1000000L);
		}
	}
}
