package com.taldarix.applab.model;

import com.j256.ormlite.field.DatabaseField;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.vo.DynamicContentDescriptor;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;
import com.taldarix.applab.utils.ModificationKey;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Content with files of its own, described by a manifest: articles and dynamic banners. It is
 * installed once the manifest of its current manifest href is downloaded.
 */
public abstract class DynamicContent<T extends DynamicContent<T>> extends ContentElement<T>
{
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
	@DatabaseField(columnName = "downloadedManifestHref")
	private String _downloadedManifestHref;

	private volatile ManifestJsonDescriptor _manifestJson;

	protected final AtomicBoolean _haveLoadedSharedResources = new AtomicBoolean(false);
	protected final List<DynamicContentSharedResource> _sharedResources = new CopyOnWriteArrayList<>();

	protected DynamicContent()
	{
	}

	protected DynamicContent(DynamicContentDescriptor desc)
	{
		super(desc);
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
			return _downloadPart == DownloadPart.MANIFEST_XML && Objects.equals(_downloadedManifestHref, _manifestHref);
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * The parsed manifest.json of the installed content, or null before it is parsed.
	 */
	public ManifestJsonDescriptor getManifestJson()
	{
		return _manifestJson;
	}

	public void setManifestJson(ManifestJsonDescriptor manifestJson)
	{
		_manifestJson = manifestJson;
	}

	public boolean isParsed()
	{
		return _manifestJson != null;
	}

	@Override
	protected String[] getCalculatedPropertyNames()
	{
		return new String[]{"installed"};
	}

	@Override
	protected Object getCalculatedPropertyValue(String propertyName)
	{
		return "installed".equals(propertyName) ? isInstalled() : super.getCalculatedPropertyValue(propertyName);
	}
}
