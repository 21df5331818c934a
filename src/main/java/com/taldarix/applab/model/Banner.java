/*
 * A banner entity stored in its own ORMLite table, with no fields beyond its parent's. The
 * overrides give the parent its DAO, table lock, type name and descriptor class, so banner JSON is
 * parsed as a BannerDescriptor and stored in the banner table.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.BannerDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;

@DatabaseTable
public class Banner extends ContentElement<Banner>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Banner, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(Banner.class);
	}

	/**
	 * ORMLite builds loaded rows through this no-argument constructor.
	 */
	Banner()
	{
	}

	public Banner(BannerDescriptor desc)
	{
		super(desc);
	}

	@Override
	public String getType()
	{
		return "Banner";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parse(json, BannerDescriptor.class);
	}

	@Override
	protected Dao<Banner, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
