/*
 * Lists what a purge needs from an object with downloaded files: its id, when it was last used,
 * whether it has files, and a way to store the result. FilteredCollection and SharedResource
 * implement it.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.operation.OperationOwner;
import com.taldarix.applab.utils.ModificationKey;

import java.sql.SQLException;

/**
 * A model object with downloaded files that may be deleted to free space: the least recently
 * accessed first, unless something blocks it.
 */
public interface Purgeable extends OperationOwner
{
	String getId();

	long getLastAccessedTime();

	void setLastAccessedTime(ModificationKey key, long timeMillis);

	/**
	 * Whether any files of it are on the device.
	 */
	boolean hasDownloads();

	void persist() throws SQLException;
}
