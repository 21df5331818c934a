/*
 * Row type linking a DynamicBanner to a shared resource it uses, stored in its own table through a
 * DAO, with a class-wide write lock.
 */
package com.taldarix.applab.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.persistence.PersistenceManager;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * The join between a DynamicBanner and a shared resource it uses.
 */
@DatabaseTable
public class DynamicBannerSharedResource extends DynamicContentSharedResource
{
	/**
	 * Must be injected before getDao runs, since getDao uses it with no check.
	 */
	@Inject static PersistenceManager _persistenceManager;

	public static final Object DATABASE_LOCK = new Object();

	public static Dao<DynamicBannerSharedResource, Integer> getDao() throws SQLException
	{
		return _persistenceManager.createDao(DynamicBannerSharedResource.class);
	}

	//necessary for ORMLite
	DynamicBannerSharedResource()
	{
	}

	public DynamicBannerSharedResource(DynamicBanner banner, Resource resource, UnversionedReference<SharedResource> sharedResource)
	{
		super(banner, resource, sharedResource);
	}

	/**
	 * Writes a new join once; rows read from the database are not written again.
	 */
	@Override
	public void persist() throws SQLException
	{
		// getAndSet claims the write before it happens, so concurrent callers skip; nothing is
		// written while _unpersisted is set.
		if (!_persisted.getAndSet(true) && !_unpersisted.get())
		{
			synchronized (DATABASE_LOCK)
			{
				try
				{
					getDao().createOrUpdate(this);
				}
				catch (SQLException e)
				{
					// Resetting the mark lets a later call retry the failed write.
					_persisted.set(false);
					throw e;
				}
			}
		}
	}
}
