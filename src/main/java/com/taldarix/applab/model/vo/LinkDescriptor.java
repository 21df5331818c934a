/*
 * Holds one link as parsed by Jackson.
 */
package com.taldarix.applab.model.vo;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * A link to another entity. Properties other than href and name are kept in otherData.
 */
public class LinkDescriptor
{
	public String href;
	public String name;
	public Map<String, Object> otherData = new HashMap<>();

	/**
	 * Jackson calls this for every property with no matching field; a repeated key keeps the last
	 * value.
	 */
	@JsonAnySetter
	public void setOtherData(String key, Object value)
	{
		otherData.put(key, value);
	}
}
