package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.CollectionDescriptor;

import java.sql.SQLException;

/**
 * The stored kind of collection: one version of a collection as this app holds it.
 */
@DatabaseTable
public class FilteredCollection extends Collection
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<FilteredCollection, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(FilteredCollection.class);
	}

	FilteredCollection()
	{
	}

	public FilteredCollection(CollectionDescriptor desc)
	{
		super(desc);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Dao<Collection, String> getInternalDao() throws SQLException
	{
		return (Dao<Collection, String>) (Dao<?, String>) getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
