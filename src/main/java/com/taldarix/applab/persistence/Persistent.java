/*
 * Implemented by stored model objects; ModelObjectCache.put calls postConstruct when
 * shouldPostConstruct returns true.
 */
package com.taldarix.applab.persistence;

import java.sql.SQLException;

/**
 * A stored model object. Whoever creates or loads one calls postConstruct once, after injection.
 */
public interface Persistent
{
	/**
	 * ModelObjectCache.put checks this right after storing the object; true means postConstruct
	 * still has to run.
	 */
	boolean shouldPostConstruct();

	void postConstruct();

	/**
	 * Writes the object if it changed since it was last written.
	 */
	void persist() throws SQLException;
}
