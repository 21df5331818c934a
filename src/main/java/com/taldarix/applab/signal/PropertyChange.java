/*
 * An immutable record of one property change, built once and then only read. The old and new
 * values are untyped, so one class covers properties of any type, while the source keeps its type
 * through T.
 */
package com.taldarix.applab.signal;

/**
 * The payload of a change signal: which property of the source changed, from what to what, and
 * who made the change.
 */
public class PropertyChange<T>
{
	private final T _source;
	private final String _propertyName;
	private final Object _oldValue;
	private final Object _newValue;
	/**
	 * Kept separate from the source, so handlers can see which object made the change.
	 */
	private final Object _caller;

	public PropertyChange(T source, String propertyName, Object oldValue, Object newValue, Object caller)
	{
		_source = source;
		_propertyName = propertyName;
		_oldValue = oldValue;
		_newValue = newValue;
		_caller = caller;
	}

	public T getSource()
	{
		return _source;
	}

	public String getPropertyName()
	{
		return _propertyName;
	}

	public Object getOldValue()
	{
		return _oldValue;
	}

	public Object getNewValue()
	{
		return _newValue;
	}

	public Object getCaller()
	{
		return _caller;
	}
}
