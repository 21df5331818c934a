/*
 * A token for one state-changing operation; as equals is not overridden, two keys match only when
 * they are the same object.
 */
package com.taldarix.applab.utils;

/**
 * The token of one state-changing operation: an owner accepts a change only with the key of an
 * operation it runs.
 */
public final class ModificationKey
{
	private final String _description;

	public ModificationKey(String description)
	{
		_description = description;
	}

	@Override
	public String toString()
	{
		// The hash code tells apart keys with the same description in logs.
		return "[ModificationKey " + _description + "@" + Integer.toHexString(hashCode()) + "]";
	}
}
