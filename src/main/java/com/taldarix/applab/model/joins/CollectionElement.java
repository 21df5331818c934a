package com.taldarix.applab.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.persistence.PersistenceManager;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * The join between a collection and one of its elements, at its index.
 */
@DatabaseTable
public class CollectionElement
{
	@Inject static PersistenceManager _persistenceManager;

	public static final Object DATABASE_LOCK = new Object();

	public static Dao<CollectionElement, Integer> getDao() throws SQLException
	{
		return _persistenceManager.createDao(CollectionElement.class);
	}

	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(columnName = "collectionId", index = true)
	private String _collectionId;
	@DatabaseField(columnName = "elementIndex")
	private int _index;
	@DatabaseField(columnName = "contentElementId")
	private String _contentElementId;
	@DatabaseField(columnName = "contentElementType")
	private String _contentElementType;

	private Collection _collection;
	private ContentElement<?> _contentElement;

	//necessary for ORMLite
	CollectionElement()
	{
	}

	public CollectionElement(Collection collection, int index, ContentElement<?> contentElement)
	{
		_collection = collection;
		_collectionId = collection.getId();
		_index = index;
		_contentElement = contentElement;
		_contentElementId = contentElement.getId();
		_contentElementType = contentElement.getClass().getName();
	}

	public int getId()
	{
		return _id;
	}

	public int getIndex()
	{
		return _index;
	}

	public synchronized Collection getCollection()
	{
		if (_collection == null && _collectionId != null)
		{
			_collection = (Collection) load(FilteredCollection.class, _collectionId);
		}
		return _collection;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T extends ContentElement> T getContentElement()
	{
		if (_contentElement == null && _contentElementId != null)
		{
			try
			{
				_contentElement = (ContentElement<?>) load(Class.forName(_contentElementType), _contentElementId);
			}
			catch (ClassNotFoundException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unknown element type %s", _contentElementType);
			}
		}
		return (T) _contentElement;
	}

	/**
	 * Whether the element opens on its own (a collection or an article), so that it counts among
	 * the viewable elements.
	 */
	public boolean isViewable()
	{
		Object contentElement = getContentElement();
		return contentElement instanceof Collection || contentElement instanceof Article;
	}

	/**
	 * The card template of the element's card: the layout's templates are used in turn.
	 */
	public CardTemplate getCardTemplate()
	{
		Layout layout = getCollection().getLayout();
		List<LayoutCardTemplate> cardTemplates = layout == null ? null : layout.getCardTemplates();
		return cardTemplates == null || cardTemplates.isEmpty() ? null : cardTemplates.get(_index % cardTemplates.size()).getCardTemplate();
	}

	/**
	 * Writes the element's entity and the join.
	 */
	public void persist() throws SQLException
	{
		getContentElement().persist();
		synchronized (DATABASE_LOCK)
		{
			getDao().createOrUpdate(this);
		}
	}

	private static Object load(Class<?> type, String id)
	{
		try
		{
			return _persistenceManager.createDao(type).queryForId(id);
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load %s", id);
			return null;
		}
	}

	@Override
	public String toString()
	{
		return "[CollectionElement " + _collectionId + " #" + _index + " " + _contentElementId + "]";
	}
}
