package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;

@DatabaseTable
public class Article extends DynamicContent<Article>
{
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Article, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(Article.class);
	}

	Article()
	{
	}

	public Article(ArticleDescriptor desc)
	{
		super(desc);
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
