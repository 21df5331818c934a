/*
 * Reads stored FilteredCollection rows through their DAO: by single id, as the other versions of
 * an entity, or as the newest version of a name. Every look-up logs an SQLException and returns
 * null or an empty list instead, so callers never see the exception and must handle the empty
 * result.
 */
package com.taldarix.applab.utils;

import com.google.common.primitives.Longs;
import com.j256.ormlite.stmt.SelectArg;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.FilteredCollection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Look-ups of stored collections.
 */
@Singleton
public class DatabaseUtils
{
	@Inject
	public DatabaseUtils()
	{
	}

	/**
	 * The stored collection version of the id, or null.
	 */
	public FilteredCollection getFilteredCollection(String id)
	{
		try
		{
			// queryForId returns null when no row has that id.
			return FilteredCollection.getDao().queryForId(id);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load collection %s", id);
			return null;
		}
	}

	/**
	 * The stored versions of the entity other than the one of excludedCollectionId, in a list the
	 * caller may change.
	 */
	public List<FilteredCollection> getOtherVersionFilteredCollections(String entityId, String excludedCollectionId)
	{
		try
		{
			// The result is copied into an ArrayList so the caller can change it without touching
			// the list returned by the query.
			return new ArrayList<>(FilteredCollection.getDao().queryBuilder().where().eq("entityId", entityId)
					.and().ne("id", excludedCollectionId).query());
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the versions of collection %s", entityId);
			return new ArrayList<>();
		}
	}

	/**
	 * The stored collection version of the id, or null.
	 */
	public Collection getCollection(String id)
	{
		// The same look-up as getFilteredCollection, returned as the Collection supertype.
		return getFilteredCollection(id);
	}

	/**
	 * The newest stored version of the collection of that entity name, or null. Versions are
	 * compared as numbers when both are numbers, else as text.
	 */
	public Collection getLatestCollectionByName(String name)
	{
		try
		{
			Collection latest = null;
			// SelectArg binds the name as a query argument rather than placing it in the SQL text.
			for (FilteredCollection collection : FilteredCollection.getDao().queryBuilder().where().eq("name", new SelectArg(name)).query())
			{
				// The comparison is strictly greater, so among equal versions the first row read
				// is kept.
				if (latest == null || compareVersions(collection.getVersion(), latest.getVersion()) > 0)
				{
					latest = collection;
				}
			}
			return latest;
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load collection %s", name);
			return null;
		}
	}

	private static int compareVersions(String version, String other)
	{
		// tryParse gives null for text that is not a whole number, which sends the pair to the
		// text comparison.
		Long number = version == null ? null : Longs.tryParse(version);
		Long otherNumber = other == null ? null : Longs.tryParse(other);
		if (number != null && otherNumber != null)
		{
			return number.compareTo(otherNumber);
		}
		// For example, "10" and "9" compare as numbers, so 10 comes after 9, while "10a" and "9"
		// compare as text, so "10a" comes before "9". A null version reads as "null".
		return String.valueOf(version).compareTo(String.valueOf(other));
	}
}
