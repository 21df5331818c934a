/*
 * An article entity stored in its own ORMLite table. On top of its parent it adds three fields
 * from ArticleDescriptor: the fit-to-screen flag, the text and whether it is hidden from browse
 * pages. Updates go through change, which receives the changes list that updateProperties passes
 * along. The joins to shared resources are read from the database on the first request and kept in
 * the inherited list.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.joins.ArticleSharedResource;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.vo.ArticleDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationProgress;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable
public class Article extends DynamicContent<Article>
{
	/**
	 * The monitor handed out through getDatabaseLock for the article table.
	 */
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<Article, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(Article.class);
	}

	@DatabaseField(columnName = "isFitToScreen")
	private boolean _isFitToScreen;
	@DatabaseField(columnName = "articleText")
	private String _articleText;
	@DatabaseField(columnName = "hideFromBrowsePage")
	private boolean _hideFromBrowsePage;

	/**
	 * ORMLite builds loaded rows through a no-argument constructor.
	 */
	Article()
	{
	}

	public Article(ArticleDescriptor desc)
	{
		super(desc);
		_isFitToScreen = desc.isFitToScreen;
		_articleText = desc.articleText;
		_hideFromBrowsePage = desc.hideFromBrowsePage;
	}

	@Override
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<Article>> changes, Object caller)
	{
		super.updateProperties(desc, changes, caller);
		// A descriptor of another type leaves these three fields as they are and updates only the
		// inherited properties.
		if (desc instanceof ArticleDescriptor)
		{
			// Each field takes the value change returns; the property names given here are the
			// names used in the change list.
			_articleText = change(changes, "articleText", _articleText, ((ArticleDescriptor) desc).articleText, caller);
			_isFitToScreen = change(changes, "isFitToScreen", _isFitToScreen, ((ArticleDescriptor) desc).isFitToScreen, caller);
			_hideFromBrowsePage = change(changes, "hideFromBrowsePage", _hideFromBrowsePage, ((ArticleDescriptor) desc).hideFromBrowsePage, caller);
		}
	}

	/**
	 * Whether the article's pages are fitted to the screen, rather than to its width.
	 */
	public boolean isFitToScreen()
	{
		return _isFitToScreen;
	}

	/**
	 * The article's full text, or null when the delivery service gives none.
	 */
	public String getArticleText()
	{
		return _articleText;
	}

	/**
	 * Whether the article has no card on its collection's browse page.
	 */
	public boolean hideFromBrowsePage()
	{
		return _hideFromBrowsePage;
	}

	/**
	 * The joins to the shared resources, loaded from the database once.
	 */
	@Override
	public List<DynamicContentSharedResource> getSharedResources()
	{
		// Locking on the flag lets only one thread run the query, and others wait until the list
		// is filled.
		synchronized (_haveLoadedSharedResources)
		{
			// getAndSet marks the load as done before it runs. If the query fails, later calls
			// return the list as it is without querying again.
			if (!_haveLoadedSharedResources.getAndSet(true))
			{
				try
				{
					// Queries the join table under its own lock, matching rows whose
					// dynamicContent is this article.
					synchronized (ArticleSharedResource.DATABASE_LOCK)
					{
						_sharedResources.addAll(ArticleSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
					}
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the shared resources of %s", getId());
				}
			}
		}
		return _sharedResources;
	}

	/**
	 * Starts fetching the products that entitle to this article.
	 */
	public Operation<OperationProgress> refreshProductIds() throws Operation.DoubleStartException
	{
		// Delegates to the operation factory and returns the started operation.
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
		// Parses delivery-service JSON as an ArticleDescriptor, so article-only fields are read.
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
