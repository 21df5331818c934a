/*
 * A card template stored in its own ORMLite table, holding its index, width in columns and height.
 * getDistilled builds a DistilledCardTemplate once for each pair of grid columns and usable width
 * and caches it under the object's monitor. updateProperties clears that cache, so changed sizes
 * produce new distilled templates.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The template of a card of a layout: its index among the layout's templates and its size.
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<CardTemplate, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(CardTemplate.class);
	}

	@DatabaseField(columnName = "cardIndex")
	private int _index;
	@DatabaseField(columnName = "width")
	private int _width;
	@DatabaseField(columnName = "height")
	private int _height;

	/**
	 * Keys have the form "columns:width", for example "3:1024". Access is synchronized on this
	 * template.
	 */
	private final Map<String, DistilledCardTemplate> _distilled = new HashMap<>();

	CardTemplate()
	{
	}

	public CardTemplate(CardTemplateDescriptor desc)
	{
		super(desc);
		_index = desc.index;
		_width = desc.width;
		_height = desc.height;
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<CardTemplate>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		// The cast expects a CardTemplateDescriptor; any other descriptor type throws
		// ClassCastException here.
		CardTemplateDescriptor cardTemplateDescriptor = (CardTemplateDescriptor) desc;
		_index = change(changes, "index", _index, cardTemplateDescriptor.index, caller);
		_width = change(changes, "width", _width, cardTemplateDescriptor.width, caller);
		_height = change(changes, "height", _height, cardTemplateDescriptor.height, caller);
		// Clearing is done under the same monitor as getDistilled, so no distilled template built
		// from the old sizes is kept.
		synchronized (this)
		{
			_distilled.clear();
		}
	}

	public int getIndex()
	{
		return _index;
	}

	/**
	 * Width in columns of the card matrix.
	 */
	public int getWidth()
	{
		return _width;
	}

	/**
	 * Whether the template has a distilled form for the matrix: it fits the matrix's columns.
	 */
	public boolean hasDistilled(CardMatrix matrix, Dimension usableDimensions)
	{
		// Needs a positive width and height and a width no wider than the grid. A 4-wide template
		// on 3 columns gives false, and a 2-wide one gives true. usableDimensions does not affect
		// the result.
		return _width > 0 && _height > 0 && _width <= matrix.columns;
	}

	/**
	 * The template distilled for the matrix and usable width; one object per matrix and width, so
	 * cards compare it by reference.
	 */
	public synchronized DistilledCardTemplate getDistilled(CardMatrix matrix, Dimension usableDimensions)
	{
		// Only the usable width enters the key, so two dimensions with equal widths share one
		// distilled template.
		String key = matrix.columns + ":" + usableDimensions.width;
		DistilledCardTemplate distilled = _distilled.get(key);
		if (distilled == null)
		{
			distilled = new DistilledCardTemplate();
			// The entry is stored before distill runs, so the cache holds the same object that
			// gets returned.
			_distilled.put(key, distilled);
			// Clamps the width to between 1 and the grid's columns and makes the height at least
			// 1. On 3 columns, width 0 becomes 1 and width 5 becomes 3; height 0 becomes 1.
			distilled.distill(Math.min(Math.max(_width, 1), matrix.columns), Math.max(_height, 1), matrix, usableDimensions);
		}
		return distilled;
	}

	@Override
	public String getType()
	{
		return "CardTemplate";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parse(json, CardTemplateDescriptor.class);
	}

	@Override
	protected Dao<CardTemplate, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
