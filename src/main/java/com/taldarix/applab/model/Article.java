package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class Article extends DynamicContent<Article>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Article, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(Article.class);
	}

	@DatabaseField(columnName = "isFitToScreen")
	private boolean _isFitToScreen;

	Article()
	{
	}

	public Article(ArticleDescriptor desc)
	{
		super(desc);
		_isFitToScreen = desc.isFitToScreen;
	}

	/**
	 * Whether the article's pages are fitted to the screen, rather than to its width.
	 */
	public boolean isFitToScreen()
	{
		return _isFitToScreen;
	}

	/**
	 * A refreshed article also takes how its pages fit.
	 */
	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<Article>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		if (desc instanceof ArticleDescriptor)
		{
			_isFitToScreen = change(changes, "isFitToScreen", _isFitToScreen, ((ArticleDescriptor) desc).isFitToScreen, caller);
		}
	}

	/**
	 * Starts fetching the products that entitle to this article.
	 */
	public Operation<OperationProgress> refreshProductIds() throws OperationException
	{
		return _operationFactory.startRefreshProductIds(this);
	}

	@Override
	public String getType()
	{
		return "Article";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		return _parser.parse(json, ArticleDescriptor.class);
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}
}
