package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.SharedResourceDescriptor;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * One version of a resource that several contents share; reached through its
 * UnversionedReference.
 */
@DatabaseTable
public class SharedResource extends Entity<SharedResource>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<SharedResource, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(SharedResource.class);
	}

	@DatabaseField(columnName = "lastModified")
	private String _lastModified;
	@DatabaseField(columnName = "installed")
	private boolean _installed;

	SharedResource()
	{
	}

	public SharedResource(SharedResourceDescriptor desc)
	{
		super(desc);
		_lastModified = desc.lastModified;
	}

	/**
	 * Whether the resource's files are downloaded into place.
	 */
	public boolean isInstalled()
	{
		return _installed;
	}

	@Override
	public boolean isVersioned()
	{
		return false;
	}

	@Override
	public String getType()
	{
		return "SharedResource";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parse(json, SharedResourceDescriptor.class);
	}

	@Override
	protected Dao<SharedResource, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
