/*
 * Keeps one map per metrics object, which subclasses fill through setData. getMapForObject returns
 * a fresh copy, so maps already passed to AnalyticsTracker do not change after later setData or
 * clearMetrics calls.
 */
package com.taldarix.applab.analytics.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * The context data of one kind of analytics subject, sent with the events through
 * AnalyticsTracker.
 */
public abstract class BaseMetrics
{
	private final Map<String, Object> _data = new HashMap<String, Object>();

	/**
	 * Sets an entry; a null value removes it.
	 */
	public void setData(String key, Object value)
	{
		if (value == null)
		{
			_data.remove(key);
		}
		else
		{
			_data.put(key, value);
		}
	}

	protected Object getData(String key)
	{
		return _data.get(key);
	}

	/**
	 * @return a copy of the entries as they are now
	 */
	public Map<String, Object> getMapForObject()
	{
		return new HashMap<String, Object>(_data);
	}

	public void clearMetrics()
	{
		_data.clear();
	}
}
