/*
 * An immutable pair of a name and a value, both possibly null, used by
 * HttpUtils.encodeUrlParameters to build query text.
 */
package com.taldarix.applab.utils;

/**
 * One name and value, such as a query parameter.
 */
public class NameValuePair
{
	private final String _name;
	private final String _value;

	public NameValuePair(String name, String value)
	{
		_name = name;
		_value = value;
	}

	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}
}
