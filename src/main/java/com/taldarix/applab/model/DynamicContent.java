/*
 * Tracks the downloaded files of an entity. The manifest and content hrefs come from descriptor
 * links. Download progress is stored as a DownloadPart together with the manifest href that was
 * current when it was recorded, and installation is derived from both. Because "installed" is a
 * calculated property, the base class's updateWith reports a change when a new manifest href makes
 * the content uninstalled. Files live in the entity's downloads and downloads.tmp folders; the
 * parsed manifest.json and the shared-resource joins are held in memory only.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.field.DatabaseField;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.vo.DynamicContentDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.ModificationKey;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Content with files of its own, described by a manifest: articles and dynamic banners. It is
 * installed once the manifest of its current manifest href is downloaded.
 */
public abstract class DynamicContent<T extends DynamicContent<T>> extends ContentElement<T> implements Purgeable
{
	/**
	 * Any part other than NOTHING makes hasDownloads true.
	 */
	public enum DownloadPart
	{
		NOTHING,
		DOWNLOAD_INITIATED,
		MANIFEST_XML,
		PURGE_IN_PROGRESS
	}

	@DatabaseField(columnName = "manifestHref")
	String _manifestHref;
	@DatabaseField(columnName = "downloadPart")
	private DownloadPart _downloadPart = DownloadPart.NOTHING;
	/**
	 * This is the manifest href recorded when MANIFEST_XML was set; it stays behind when the
	 * manifest href later changes.
	 */
	@DatabaseField(columnName = "downloadedManifestHref")
	private String _downloadedManifestHref;
	@DatabaseField(columnName = "contentHref")
	private String _contentHref;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime;

	/**
	 * It is not a database column, so a content read back from the database starts out unparsed.
	 */
	private volatile ManifestJsonDescriptor _manifestJson;

	protected final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);
	protected final List<DynamicContentSharedResource> _sharedResources = new CopyOnWriteArrayList<>();

	protected DynamicContent()
	{
	}

	protected DynamicContent(DynamicContentDescriptor desc)
	{
		super(desc);
		// folio and contentUrl are the descriptor's link names for the two hrefs.
		_manifestHref = getHref(desc, "folio");
		_contentHref = getHref(desc, "contentUrl");
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<T>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		// A descriptor without the links keeps the hrefs known.
		String manifestHref = getHref(desc, "folio");
		String contentHref = getHref(desc, "contentUrl");
		if (manifestHref != null)
		{
			_manifestHref = change(changes, "manifestHref", _manifestHref, manifestHref, caller);
		}
		if (contentHref != null)
		{
			_contentHref = change(changes, "contentHref", _contentHref, contentHref, caller);
		}
	}

	/**
	 * A content's refresh fails to start only when it was started already.
	 */
	@Override
	public EntityRefreshOperation refresh() throws Operation.DoubleStartException
	{
		try
		{
			return super.refresh();
		}
		catch (Operation.DoubleStartException e)
		{
			// A second start is rethrown as it is, so callers can tell it apart. Any other
			// operation failure becomes an unchecked IllegalStateException.
			throw e;
		}
		catch (OperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The href of the content's manifest.xml, which lists its pages.
	 */
	public String getManifestHref()
	{
		return _manifestHref;
	}

	/**
	 * The href of the content's manifest.json, which names its files and the shared resources it
	 * uses; the files are relative to it.
	 */
	public String getContentHref()
	{
		return _contentHref;
	}

	/**
	 * The parsed manifest.json, once it was read.
	 */
	public ManifestJsonDescriptor getManifestJson()
	{
		return _manifestJson;
	}

	public void setManifestJson(ManifestJsonDescriptor manifestJson)
	{
		_manifestJson = manifestJson;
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
	public boolean hasDownloads()
	{
		return _downloadPart != DownloadPart.NOTHING;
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
		// The field is written without the write lock and without a change record; the row is only
		// marked unsaved.
		_lastAccessedTime = timeMillis;
		_persisted.set(false);
	}

	/**
	 * The joins to the shared resources this content uses; subclasses load their own.
	 */
	public List<DynamicContentSharedResource> getSharedResources()
	{
		return _sharedResources;
	}

	/**
	 * Records how far the content's files are downloaded.
	 */
	public void setDownloaded(ModificationKey key, Object caller, DownloadPart part)
	{
		checkKey(key);
		_writeLock.lock();
		try
		{
			_downloadPart = part;
			// Only a finished manifest download remembers the href it came from; any other part
			// clears it.
			_downloadedManifestHref = part == DownloadPart.MANIFEST_XML ? _manifestHref : null;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * Whether the manifest of the current manifest href is downloaded.
	 */
	public boolean isInstalled()
	{
		_readLock.lock();
		try
		{
			// Both conditions must hold. For example, after an update moves manifestHref from a to
			// b, the recorded a no longer matches, and the content reads as not installed until b
			// is downloaded.
			return _downloadPart == DownloadPart.MANIFEST_XML && Objects.equals(_downloadedManifestHref, _manifestHref);
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public boolean isParsed()
	{
		return _manifestJson != null;
	}

	@Override
	protected String[] getCalculatedPropertyNames()
	{
		// updateWith reads this before and after applying a descriptor, so an href change that
		// flips isInstalled is reported as an "installed" change.
		return new String[]{"installed"};
	}

	@Override
	protected Object getCalculatedPropertyValue(String propertyName)
	{
		// Any other name goes to the base class, which throws for names it does not know.
		return "installed".equals(propertyName) ? isInstalled() : super.getCalculatedPropertyValue(propertyName);
	}
}
