package com.taldarix.applab.utils;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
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
			return new ArrayList<>(FilteredCollection.getDao().queryBuilder().where().eq("entityId", entityId)
					.and().ne("id", excludedCollectionId).query());
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the versions of collection %s", entityId);
			return new ArrayList<>();
		}
	}
}
