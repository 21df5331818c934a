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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

	/** The templates measured so far, by matrix and screen width. */
	private final Map<String, DistilledCardTemplate> _distilled = new ConcurrentHashMap<>();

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
		CardTemplateDescriptor cardTemplateDescriptor = (CardTemplateDescriptor) desc;
		_index = change(changes, "index", _index, cardTemplateDescriptor.index, caller);
		_width = change(changes, "width", _width, cardTemplateDescriptor.width, caller);
		_height = change(changes, "height", _height, cardTemplateDescriptor.height, caller);
	}

	public int getIndex()
	{
		return _index;
	}

	/**
	 * The number of matrix columns the card spans.
	 */
	public int getWidth()
	{
		return _width;
	}

	/**
	 * Whether the template was measured for this matrix and screen already.
	 */
	public boolean hasDistilled(CardMatrix matrix, Dimension usableScreen)
	{
		return _distilled.containsKey(getDistilledKey(matrix, usableScreen));
	}

	/**
	 * The template in pixels for this matrix and screen: the cells it spans, each a column wide
	 * and as high, with the image filling the card.
	 */
	public DistilledCardTemplate getDistilled(CardMatrix matrix, Dimension usableScreen)
	{
		String key = getDistilledKey(matrix, usableScreen);
		DistilledCardTemplate distilled = _distilled.get(key);
		if (distilled == null)
		{
			int cellSize = usableScreen.width / matrix.columns;
			distilled = new DistilledCardTemplate();
			distilled.width = cellSize * Math.min(_width, matrix.columns);
			distilled.height = cellSize * _height;
			distilled.image.width = distilled.width;
			distilled.image.height = distilled.height;
			_distilled.put(key, distilled);
		}
		return distilled;
	}

	private static String getDistilledKey(CardMatrix matrix, Dimension usableScreen)
	{
		return matrix.columns + ":" + usableScreen.width;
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
