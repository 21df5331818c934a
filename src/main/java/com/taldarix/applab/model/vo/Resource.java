/*
 * Compared by href alone, so instances can key maps and sets.
 */
package com.taldarix.applab.model.vo;

import java.util.Objects;

/**
 * One shared resource named by a content's manifest.
 */
public class Resource
{
	/** The symbolic link's href, relative to the delivery endpoint. */
	public String href;

	@Override
	public boolean equals(Object other)
	{
		// Two resources with null hrefs are equal, and their hash is 0.
		return other instanceof Resource && Objects.equals(href, ((Resource) other).href);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(href);
	}
}
