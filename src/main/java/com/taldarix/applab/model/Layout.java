/*
 * Holds a layout's background-image flag and its ordered card templates, stored as
 * LayoutCardTemplate join rows keyed by layoutId. The templates come from the descriptor once
 * postConstruct runs, from the join table on first read, or from a new descriptor on update.
 * Building them from a descriptor leaves them unpersisted. persist then replaces every join row of
 * this layout with the current list and persists each card template as well. Reading and lazily
 * loading the list take the entity's write lock, and persisting takes the read lock.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.joins.LayoutCardTemplate;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LayoutDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * How a collection places its cards: the card templates, joined through LayoutCardTemplate.
 */
@DatabaseTable
public class Layout extends Entity<Layout>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Layout, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(Layout.class);
	}

	@DatabaseField(columnName = "useBackgroundImage")
	private boolean _useBackgroundImage;

	/**
	 * Null until built from a descriptor or loaded by getCardTemplates.
	 */
	private List<LayoutCardTemplate> _cardTemplates;
	/**
	 * Held from the constructor until postConstruct builds the templates, then cleared.
	 */
	private List<CardTemplateDescriptor> _pendingCardTemplates;
	/**
	 * Set to false each time setCardTemplates builds a new list; persist rewrites the join rows
	 * only while it is false.
	 */
	private final AtomicBoolean _cardTemplatesPersisted = new AtomicBoolean(true);

	Layout()
	{
	}

	public Layout(LayoutDescriptor desc)
	{
		super(desc);
		_useBackgroundImage = desc.useBackgroundImage;
		_pendingCardTemplates = getCardTemplateDescriptors(desc);
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// The templates are made once the factory is injected.
		if (_pendingCardTemplates != null)
		{
			setCardTemplates(_pendingCardTemplates);
			_pendingCardTemplates = null;
		}
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<Layout>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		// desc must be a LayoutDescriptor; any other type throws ClassCastException here.
		_useBackgroundImage = change(changes, "useBackgroundImage", _useBackgroundImage, ((LayoutDescriptor) desc).useBackgroundImage, caller);
		List<CardTemplateDescriptor> descriptors = getCardTemplateDescriptors((LayoutDescriptor) desc);
		// A descriptor with no templates, inline or linked, leaves the current ones as they are
		// and records no change.
		if (descriptors != null)
		{
			// Read before replacing, so that when the list was never loaded the old ids come from
			// the stored join rows.
			List<LayoutCardTemplate> oldCardTemplates = getCardTemplates();
			setCardTemplates(descriptors);
			// The change carries template ids rather than join objects, so listeners compare two
			// lists of strings.
			change(changes, "cardTemplates", getCardTemplateIds(oldCardTemplates), getCardTemplateIds(_cardTemplates), caller);
		}
	}

	/**
	 * The card templates, given inline or with the "cardTemplates" link.
	 */
	@SuppressWarnings("unchecked")
	private static List<CardTemplateDescriptor> getCardTemplateDescriptors(LayoutDescriptor desc)
	{
		if (desc.cardTemplates != null)
		{
			return desc.cardTemplates;
		}
		LinkDescriptor link = desc.links == null ? null : desc.links.get("cardTemplates");
		// The inline list wins; the link's otherData is read only when there is none, and a
		// missing link or entry gives null.
		return link == null ? null : (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
	}

	private void setCardTemplates(List<CardTemplateDescriptor> descriptors)
	{
		List<LayoutCardTemplate> cardTemplates = new ArrayList<>();
		for (CardTemplateDescriptor descriptor : descriptors)
		{
			// Needs _entityFactory, which is injected only after construction; that is why the
			// constructor defers this work to postConstruct.
			LayoutCardTemplate cardTemplate = new LayoutCardTemplate(this, _entityFactory.getOrCreateCardTemplate(descriptor));
			cardTemplate.postConstruct();
			cardTemplates.add(cardTemplate);
		}
		_cardTemplates = cardTemplates;
		_cardTemplatesPersisted.set(false);
	}

	private static List<String> getCardTemplateIds(List<LayoutCardTemplate> cardTemplates)
	{
		List<String> ids = new ArrayList<>();
		for (LayoutCardTemplate cardTemplate : cardTemplates)
		{
			ids.add(cardTemplate.getCardTemplate().getId());
		}
		return ids;
	}

	/**
	 * Whether the browse page shows the collection's background image.
	 */
	public boolean useBackgroundImage()
	{
		return _useBackgroundImage;
	}

	/**
	 * Takes the write lock, not the read lock, because the first call may assign _cardTemplates. A
	 * failed query is logged and returns an empty list while the field stays null, so the next
	 * call queries again.
	 */
	public List<LayoutCardTemplate> getCardTemplates()
	{
		_writeLock.lock();
		try
		{
			if (_cardTemplates == null)
			{
				synchronized (LayoutCardTemplate.DATABASE_LOCK)
				{
					_cardTemplates = LayoutCardTemplate.getDao().queryBuilder().where().eq("layoutId", this).query();
				}
			}
			return _cardTemplates;
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the card templates of %s", getId());
			return Collections.emptyList();
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	@Override
	protected EntityRefreshOperation startRefresh() throws OperationException
	{
		return _operationFactory.startLayoutRefresh(this);
	}

	/**
	 * Tells the layout's holders that the card geometry must be computed again.
	 */
	public void invalidate()
	{
		// Both old and new values are null; the change only signals that cardTemplates should be
		// read again.
		_changedSignal.dispatch(Collections.singletonList(new PropertyChange<Layout>(this, "cardTemplates", null, null, null)));
	}

	/**
	 * Writes the layout, and its card templates when they changed.
	 */
	@Override
	public void persist() throws SQLException
	{
		super.persist();
		_readLock.lock();
		try
		{
			// getAndSet turns the flag back to true before writing, so a second persist with no
			// change in between skips the join rows.
			if (!_cardTemplatesPersisted.getAndSet(true))
			{
				synchronized (LayoutCardTemplate.DATABASE_LOCK)
				{
					// Deleting first means that templates dropped from the list leave no join row
					// behind.
					DeleteBuilder<LayoutCardTemplate, Integer> delete = LayoutCardTemplate.getDao().deleteBuilder();
					delete.where().eq("layoutId", this);
					delete.delete();
					for (LayoutCardTemplate cardTemplate : _cardTemplates)
					{
						// The template's own row is written before its join row.
						cardTemplate.getCardTemplate().persist();
						cardTemplate.persist();
					}
				}
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	@Override
	public String getType()
	{
		return "Layout";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parseLayout(json);
	}

	@Override
	protected Dao<Layout, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
