/*
 * Row type linking an Article to a shared resource it uses, written through its own DAO while
 * holding a class-wide lock.
 */
package com.taldarix.applab.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.persistence.PersistenceManager;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * The join between an Article and a shared resource it uses.
 */
@DatabaseTable
public class ArticleSharedResource extends DynamicContentSharedResource
{
	/**
	 * Must be injected before getDao is called, since getDao reads it with no check.
	 */
	@Inject static PersistenceManager _persistenceManager;

	public static final Object DATABASE_LOCK = new Object();

	public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException
	{
		return _persistenceManager.createDao(ArticleSharedResource.class);
	}

	//necessary for ORMLite
	ArticleSharedResource()
	{
	}

	public ArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResource)
	{
		super(article, resource, sharedResource);
	}

	/**
	 * Writes a new join once; rows read from the database are not written again.
	 */
	@Override
	public void persist() throws SQLException
	{
		// getAndSet marks the join persisted before writing, so only one of two concurrent callers
		// writes; nothing is written while _unpersisted is set.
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
					// Clearing the mark lets a later persist call try the write again.
					_persisted.set(false);
					throw e;
				}
			}
		}
	}
}
