/*
 * Stores one slot of a collection: the content element at an index, plus the focus name of its
 * scroll position when that element is a collection. Only ids, the element's class name and the
 * focus name are columns. The collection, the element and the full scroll position are loaded or
 * rebuilt on first use and then cached. Scroll changes go out through a change signal. persist
 * writes the element before the join row, holding a class-wide lock.
 */
package com.taldarix.applab.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.collectionview.controller.NavigationController;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.model.CollectionScrollPosition;
import com.taldarix.applab.model.ContentElement;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * The join between a collection and one of its elements, at its index, with the scroll position
 * of the element when it is a collection. A top-level collection's element has no collection.
 */
@DatabaseTable
public class CollectionElement
{
	@Inject static PersistenceManager _persistenceManager;
	@Inject static BackgroundExecutor _executor;

	/**
	 * Serializes writes of these rows across all instances.
	 */
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<CollectionElement, Integer> getDao() throws SQLException
	{
		return _persistenceManager.createDao(CollectionElement.class);
	}

	@DatabaseField(generatedId = true)
	private int _id;
	/**
	 * Null for the element of a top-level collection; isTopLevelCollection tests exactly this.
	 */
	@DatabaseField(columnName = "collectionId", index = true)
	private String _collectionId;
	@DatabaseField(columnName = "elementIndex")
	private int _index;
	@DatabaseField(columnName = "contentElementId")
	private String _contentElementId;
	/**
	 * Fully qualified class name, which getContentElement uses to pick the DAO when loading.
	 */
	@DatabaseField(columnName = "contentElementType")
	private String _contentElementType;
	@DatabaseField(columnName = "scrollFocusName")
	private String _scrollFocusName;

	private Collection _collection;
	private ContentElement<?> _contentElement;
	private CollectionScrollPosition _scrollPosition;
	/**
	 * A field initializer, so it also exists for rows that ORMLite builds with the no-argument
	 * constructor.
	 */
	private final SignalFactory.SignalImpl<List<PropertyChange<CollectionElement>>> _changedSignal = new SignalFactory.SignalImpl<>();

	//necessary for ORMLite
	CollectionElement()
	{
	}

	/**
	 * @param collection the collection holding the element, or null for a top-level collection
	 */
	public CollectionElement(Collection collection, int index, ContentElement<?> contentElement)
	{
		_collection = collection;
		_collectionId = collection == null ? null : collection.getId();
		_index = index;
		_contentElement = contentElement;
		// contentElement must not be null; its id and class name become the stored columns.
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
			// Always loaded as a FilteredCollection, whatever type was stored; a failed load
			// leaves it null and is retried on the next call.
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
				// The stored class name picks the DAO; if no such class exists, the error is
				// logged, null is returned, and the load is retried on each call.
				_contentElement = (ContentElement<?>) load(Class.forName(_contentElementType), _contentElementId);
			}
			catch (ClassNotFoundException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unknown element type %s", _contentElementType);
			}
		}
		return (T) _contentElement;
	}

	public boolean isTopLevelCollection()
	{
		return _collectionId == null;
	}

	/**
	 * The template of the card of this element in its collection's layout: the layout's templates
	 * take the elements in turn, by index.
	 */
	public CardTemplate getCardTemplate()
	{
		Collection collection = getCollection();
		Layout layout = collection == null ? null : collection.getLayout();
		List<LayoutCardTemplate> cardTemplates = layout == null ? Collections.<LayoutCardTemplate>emptyList() : layout.getCardTemplates();
		if (cardTemplates.isEmpty())
		{
			return null;
		}
		// Example: index 7 with 3 templates gives 7 % 3 = 1; the template whose own index is 1
		// wins, otherwise the one at list position 1.
		int templateIndex = _index % cardTemplates.size();
		for (LayoutCardTemplate layoutCardTemplate : cardTemplates)
		{
			if (layoutCardTemplate.getCardTemplate().getIndex() == templateIndex)
			{
				return layoutCardTemplate.getCardTemplate();
			}
		}
		// Reached only when no template carries the computed index.
		return cardTemplates.get(templateIndex).getCardTemplate();
	}

	/**
	 * The scroll position of this collection element; one read back from the database has only
	 * its focus name.
	 */
	public synchronized CollectionScrollPosition getScrollPosition()
	{
		if (_scrollPosition == null && _scrollFocusName != null)
		{
			// Only the focus name survives a reload, so the offsets are zero and the remaining
			// parts are null.
			_scrollPosition = new CollectionScrollPosition(0, 0, 0, _scrollFocusName, null, null);
		}
		return _scrollPosition;
	}

	/**
	 * Sets the scroll position and dispatches its "scrollPosition" change, when it changed or when
	 * forced.
	 */
	public void setScrollPosition(CollectionScrollPosition scrollPosition, NavigationController.ScrollDescriptor descriptor, boolean forceSignalDispatch)
	{
		CollectionScrollPosition oldPosition;
		synchronized (this)
		{
			oldPosition = _scrollPosition;
			_scrollPosition = scrollPosition;
			_scrollFocusName = scrollPosition == null ? null : scrollPosition.getFocusEntityName();
		}
		// The dispatch happens after the synchronized block, so listeners run without holding this
		// element's monitor.
		if (forceSignalDispatch || !Objects.equals(oldPosition, scrollPosition))
		{
			_changedSignal.dispatch(Collections.singletonList(
					new PropertyChange<CollectionElement>(this, "scrollPosition", oldPosition, scrollPosition, descriptor)));
		}
	}

	/**
	 * Clears both the cached position and its stored focus name without any signal; the row
	 * changes only when persisted.
	 */
	public synchronized void resetScrollPosition()
	{
		_scrollPosition = null;
		_scrollFocusName = null;
	}

	public Signal<List<PropertyChange<CollectionElement>>> getChangedSignal()
	{
		return _changedSignal;
	}

	public void backgroundPersist()
	{
		// Errors are logged rather than thrown, because the task runs on the executor and no
		// caller receives them.
		_executor.execute(() ->
		{
			try
			{
				persist();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", CollectionElement.this);
			}
		});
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
	 * Writes the element's entity and the join.
	 */
	public void persist() throws SQLException
	{
		// The content element is written first, so its row exists before the join refers to it;
		// getContentElement may load it from the database here.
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
			// Returns null both when no row has the id and when the query fails.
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
