/*
 * Keeps a publication's sharing and search flags and the href, entity id and version of its
 * topCollection link, copied out of the descriptor so they can be stored as columns. Both the
 * constructor and updateProperties read the link, and on update a descriptor without the link
 * keeps the stored values. getTopCollection turns those columns back into a shell collection
 * descriptor and lets the entity factory return the matching collection. getPublication returns
 * the reference keyed by this publication's entity id.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.CollectionDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.model.vo.PublicationDescriptor;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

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

	/**
	 * These three stay null until a topCollection link has been read; getTopCollection checks only
	 * the href.
	 */
	@DatabaseField(columnName = "topCollectionHref")
	private String _topCollectionHref;
	@DatabaseField(columnName = "topCollectionEntityId")
	private String _topCollectionEntityId;
	@DatabaseField(columnName = "topCollectionVersion")
	private String _topCollectionVersion;
	@DatabaseField(columnName = "isSocialSharingEnabled")
	private boolean _isSocialSharingEnabled;
	@DatabaseField(columnName = "isSearchEnabled")
	private boolean _isSearchEnabled;

	Publication()
	{
	}

	public Publication(PublicationDescriptor desc)
	{
		super(desc);
		_isSocialSharingEnabled = desc.socialSharingEnabled;
		_isSearchEnabled = desc.searchEnabled;
		LinkDescriptor topCollection = getTopCollectionLink(desc);
		if (topCollection != null)
		{
			_topCollectionHref = topCollection.href;
			// The otherData values are cast to String, and a missing entry gives null.
			_topCollectionEntityId = (String) topCollection.otherData.get("entityId");
			_topCollectionVersion = (String) topCollection.otherData.get("version");
		}
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<Publication>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		// desc must be a PublicationDescriptor; any other type throws ClassCastException.
		PublicationDescriptor publicationDescriptor = (PublicationDescriptor) desc;
		_isSocialSharingEnabled = change(changes, "isSocialSharingEnabled", _isSocialSharingEnabled, publicationDescriptor.socialSharingEnabled, caller);
		_isSearchEnabled = change(changes, "isSearchEnabled", _isSearchEnabled, publicationDescriptor.searchEnabled, caller);
		LinkDescriptor topCollection = getTopCollectionLink(desc);
		if (topCollection != null)
		{
			_topCollectionHref = change(changes, "topCollectionHref", _topCollectionHref, topCollection.href, caller);
			_topCollectionEntityId = change(changes, "topCollectionEntityId", _topCollectionEntityId, (String) topCollection.otherData.get("entityId"), caller);
			_topCollectionVersion = change(changes, "topCollectionVersion", _topCollectionVersion, (String) topCollection.otherData.get("version"), caller);
		}
	}

	private static LinkDescriptor getTopCollectionLink(EntityDescriptor desc)
	{
		return desc.links == null ? null : desc.links.get("topCollection");
	}

	/**
	 * The collection the publication opens to, as its "topCollection" link names it: the stored
	 * version, or a shell of it to refresh. Null while the publication has no such link.
	 */
	public Collection getTopCollection()
	{
		if (_topCollectionHref == null)
		{
			return null;
		}
		// Marked as a shell, so the factory returns the stored FilteredCollection with this entity
		// id and version if there is one, and a new shell otherwise. A stored shell is updated
		// from this descriptor.
		CollectionDescriptor desc = new CollectionDescriptor();
		desc.entityType = "collection";
		desc.entityId = _topCollectionEntityId;
		desc.version = _topCollectionVersion;
		desc.selfHref = _topCollectionHref;
		// Uses this publication's entity id, not its versioned id.
		desc.publicationId = getEntityId();
		desc.isShell = true;
		return _entityFactory.getOrCreateEntity(desc);
	}

	public boolean isSocialSharingEnabled()
	{
		return _isSocialSharingEnabled;
	}

	public boolean isSearchEnabled()
	{
		return _isSearchEnabled;
	}

	/**
	 * The reference that points at the versions of this publication.
	 */
	@Override
	public UnversionedReference<Publication> getPublication()
	{
		// Made and persisted on the first call when no stored reference has this entity id.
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
