/*
 * Stores one shared resource version's Last-Modified value, its download progress and its last
 * access time; the last two serve purging through Purgeable. setDownloaded and setLastAccessedTime
 * need a ModificationKey that checkKey accepts, and every setter marks the row unpersisted. Its
 * files sit in the storage folders named downloads and downloads.tmp.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.SharedResourceDescriptor;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;
import com.taldarix.applab.utils.ModificationKey;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * One version of a resource that several contents share; reached through its
 * UnversionedReference.
 */
@DatabaseTable
public class SharedResource extends Entity<SharedResource> implements Purgeable
{
	public static final Object DATABASE_LOCK = new Object();

	/**
	 * Stored in downloadPart; only COMPLETE counts as installed, while every value but NOTHING
	 * counts as having downloads.
	 */
	public enum DownloadPart
	{
		NOTHING,
		DOWNLOAD_INITIATED,
		COMPLETE,
		PURGE_IN_PROGRESS
	}

	public static Dao<SharedResource, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(SharedResource.class);
	}

	@DatabaseField(columnName = "lastModified")
	private String _lastModified;
	@DatabaseField(columnName = "downloadPart")
	private DownloadPart _downloadPart = DownloadPart.NOTHING;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime;

	/**
	 * Needed by ORMLite to build the rows it reads.
	 */
	SharedResource()
	{
	}

	public SharedResource(SharedResourceDescriptor desc)
	{
		super(desc);
		_lastModified = desc.lastModified;
	}

	/**
	 * The Last-Modified of this version as the delivery service gave it, or "unknown".
	 */
	public String getLastModified()
	{
		return _lastModified;
	}

	/**
	 * Unlike the other setters, takes no ModificationKey.
	 */
	public void setLastModified(String lastModified)
	{
		_lastModified = lastModified;
		_persisted.set(false);
	}

	public void setDownloaded(ModificationKey key, DownloadPart downloadPart)
	{
		checkKey(key);
		_downloadPart = downloadPart;
		_persisted.set(false);
	}

	/**
	 * Whether all files of this version are downloaded.
	 */
	public boolean isInstalled()
	{
		return _downloadPart == DownloadPart.COMPLETE;
	}

	@Override
	public boolean hasDownloads()
	{
		return _downloadPart != DownloadPart.NOTHING;
	}

	public File getRoot()
	{
		return getStorageFolder("downloads");
	}

	public File getTempRoot()
	{
		return getStorageFolder("downloads.tmp");
	}

	@Override
	public long getLastAccessedTime()
	{
		return _lastAccessedTime;
	}

	@Override
	public void setLastAccessedTime(ModificationKey key, long timeMillis)
	{
		checkKey(key);
		_lastAccessedTime = timeMillis;
		_persisted.set(false);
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
