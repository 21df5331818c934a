/*
 * Opens the model database, creates its tables on first open, and hands out DAOs. The constructor
 * empties the shared cache, points the shared connection source at the new database, and prepares
 * DAOs for abstract foreign types. Every DAO passes through configure, which installs the common
 * object cache and a factory that injects each object it builds. Because the source and cache are
 * static, DAOs made for an earlier instance route through the same wrapper and see the new
 * database.
 */
package com.taldarix.applab.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.model.Article;
import com.taldarix.applab.model.Banner;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.DynamicBanner;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.FilteredCollection;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.joins.CollectionElement;
import com.taldarix.applab.model.joins.ArticleSharedResource;
import com.taldarix.applab.model.joins.DynamicBannerSharedResource;
import com.taldarix.applab.model.joins.LayoutCardTemplate;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.preflight.MasterAccount;

import java.lang.reflect.Modifier;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's SQLite database through ORMLite: creates the model's tables and hands out DAOs. Every
 * DAO shares one {@link ModelObjectCache}, and builds its rows through the application graph, so
 * a row read back is injected and post-constructed once.
 *
 * DAOs are made on one connection source for the process, which follows the database of the
 * latest application, so the DAOs that model classes keep in static fields stay usable.
 */
@Singleton
public class PersistenceManager
{
	static final String DATABASE_NAME = "applab.db";
	static final int DATABASE_VERSION = 1;

	/**
	 * onCreate creates these tables in this order on a fresh database. A new model class needs an
	 * entry here to get a table.
	 */
	private static final Class<?>[] TABLES = {
			Publication.class, FilteredCollection.class, Article.class, Banner.class, DynamicBanner.class,
			Layout.class, CardTemplate.class, SharedResource.class, UnversionedReference.class,
			CollectionElement.class, LayoutCardTemplate.class, DynamicBannerSharedResource.class, ArticleSharedResource.class, MasterAccount.class
	};
	/** Abstract targets of foreign columns; ORMLite makes their DAOs itself unless made here. */
	private static final Class<?>[] FOREIGN_TYPES = {DynamicContent.class};

	/**
	 * The source is static so that every DAO, including ones cached by DaoManager or kept in
	 * static fields, keeps one connection source whose delegate can be swapped.
	 */
	private static final CurrentConnectionSource CONNECTION_SOURCE = new CurrentConnectionSource();
	private static final ModelObjectCache OBJECT_CACHE = new ModelObjectCache();

	@Inject
	public PersistenceManager(Context context) throws SQLException
	{
		// Objects loaded from the previous database must not answer look-ups against the new one.
		OBJECT_CACHE.clearAll();
		// The volatile write makes the new database visible to every thread that goes through the
		// shared source.
		CONNECTION_SOURCE._delegate = new OpenHelper(context).getConnectionSource();
		for (Class<?> type : FOREIGN_TYPES)
		{
			// The abstract types' DAOs are made through configure first, so the DAOs used for
			// foreign columns carry the shared cache and factory rather than plain defaults.
			createDao(type);
		}
	}

	public <T, ID> Dao<T, ID> createDao(Class<T> clazz) throws SQLException
	{
		// DaoManager keeps DAOs per connection source and class, so a repeated call may return the
		// same DAO, configured again with the same cache and factory.
		return configure(DaoManager.<Dao<T, ID>, T>createDao(CONNECTION_SOURCE, clazz));
	}

	public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClass) throws SQLException
	{
		// The id class is ignored, and the DAO comes from the class alone.
		return createDao(clazz);
	}

	/**
	 * The DAO of a class whose table has the given name.
	 */
	public <T, ID> Dao<T, ID> createDao(Class<T> clazz, String tableName) throws SQLException
	{
		// The configuration is read from the class's annotations and only the table name is
		// replaced, so one class can back several tables.
		DatabaseTableConfig<T> config = DatabaseTableConfig.fromClass(CONNECTION_SOURCE.getDatabaseType(), clazz);
		config.setTableName(tableName);
		return configure(DaoManager.<Dao<T, ID>, T>createDao(CONNECTION_SOURCE, config));
	}

	private static <T, ID> Dao<T, ID> configure(Dao<T, ID> dao) throws SQLException
	{
		dao.setObjectCache(OBJECT_CACHE);
		((BaseDaoImpl<T, ID>) dao).setObjectFactory((constructor, dataClass) ->
		{
			// An abstract class cannot be built, so a row that refers to one can only resolve
			// through an object already in the cache. When the factory is reached for such a
			// class, the failure names it.
			if (Modifier.isAbstract(dataClass.getModifiers()))
			{
				throw new SQLException("No live " + dataClass.getSimpleName() + " for a row that refers to it");
			}
			try
			{
				// The no-argument constructor builds an empty object, and injection follows before
				// ORMLite fills its columns.
				T object = constructor.newInstance();
				// Injection comes from the running application's graph, so rows can only be read
				// once the application is set up.
				MainApplication.getApplication().getApplicationGraph().inject(object);
				return object;
			}
			catch (ReflectiveOperationException e)
			{
				// Reflection failures are rethrown as SQLException, the only checked exception the
				// factory may throw.
				throw new SQLException("Unable to create " + dataClass.getSimpleName(), e);
			}
		});
		return dao;
	}

	private static class OpenHelper extends OrmLiteSqliteOpenHelper
	{
		OpenHelper(Context context)
		{
			// A null cursor factory leaves SQLite's default in place.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
		{
			try
			{
				for (Class<?> table : TABLES)
				{
					// Tables that already exist are kept, so running this again leaves existing
					// tables and their rows as they are.
					TableUtils.createTableIfNotExists(connectionSource, table);
				}
			}
			catch (SQLException e)
			{
				// onCreate cannot throw SQLException, so the failure is wrapped and opening the
				// database fails.
				throw new IllegalStateException("Unable to create the database", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
		{
		}
	}

	/**
	 * Hands every call to the connection source of the current database.
	 */
	private static class CurrentConnectionSource implements ConnectionSource
	{
		/**
		 * The field is volatile because the constructor may swap it on one thread while DAOs read
		 * it on others.
		 */
		volatile ConnectionSource _delegate;

		@Override
		public DatabaseConnection getReadOnlyConnection(String tableName) throws SQLException
		{
			return _delegate.getReadOnlyConnection(tableName);
		}

		@Override
		public DatabaseConnection getReadWriteConnection(String tableName) throws SQLException
		{
			return _delegate.getReadWriteConnection(tableName);
		}

		@Override
		public void releaseConnection(DatabaseConnection connection) throws SQLException
		{
			_delegate.releaseConnection(connection);
		}

		@Override
		public boolean saveSpecialConnection(DatabaseConnection connection) throws SQLException
		{
			return _delegate.saveSpecialConnection(connection);
		}

		@Override
		public void clearSpecialConnection(DatabaseConnection connection)
		{
			_delegate.clearSpecialConnection(connection);
		}

		@Override
		public DatabaseConnection getSpecialConnection(String tableName)
		{
			return _delegate.getSpecialConnection(tableName);
		}

		@Override
		public void close() throws Exception
		{
			// Closing acts only on the current database, and the wrapper keeps its delegate field.
			_delegate.close();
		}

		@Override
		public void closeQuietly()
		{
			_delegate.closeQuietly();
		}

		@Override
		public DatabaseType getDatabaseType()
		{
			return _delegate.getDatabaseType();
		}

		@Override
		public boolean isOpen(String tableName)
		{
			return _delegate.isOpen(tableName);
		}

		@Override
		public boolean isSingleConnection(String tableName)
		{
			return _delegate.isSingleConnection(tableName);
		}
	}
}
