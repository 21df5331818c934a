package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.PublicationDescriptor;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * The publication the app shows; reached through its UnversionedReference.
 */
@DatabaseTable
public class Publication extends Entity<Publication>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Publication, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(Publication.class);
	}

	Publication()
	{
	}

	public Publication(PublicationDescriptor desc)
	{
		super(desc);
	}

	/**
	 * The reference that points at the versions of this publication.
	 */
	@Override
	public UnversionedReference<Publication> getPublication()
	{
		return _entityFactory.getOrCreateUnversionedReference(getEntityId(), this);
	}

	@Override
	public boolean isVersioned()
	{
		return false;
	}

	@Override
	public String getType()
	{
		return "Publication";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parse(json, PublicationDescriptor.class);
	}

	@Override
	protected Dao<Publication, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
