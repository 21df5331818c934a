/*
 * Base of every stored model object of the delivery service, combining ORMLite columns, injected
 * services and a read/write lock. Changes flow one way. An operation registered through the
 * OperationOwner methods holds a ModificationKey and calls updateWith with a descriptor.
 * Subclasses copy fields in updateProperties via change, calculated properties are compared before
 * and after, and the resulting list is dispatched on the changed signal after unlocking. The
 * persisted flag says whether the row matches memory, and persist writes it once per change.
 * postConstruct must run first, because it creates the changed signal and puts the instance into
 * the DAO's object cache.
 */
package com.taldarix.applab.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.taldarix.applab.MainApplication;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EdgeAuthToken;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationFactory;
import com.taldarix.applab.operation.OperationOwner;
import com.taldarix.applab.operation.OperationOwnerDelegate;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.operation.refresh.EntityRefreshOperation;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.persistence.ModelObjectCache;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.persistence.Persistent;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;
import com.taldarix.applab.utils.ModificationKey;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * One stored version of an entity of the delivery service. Its id is the entity id with the
 * version; its changes come from descriptors through updateWith, under the key of the operation
 * that makes them, and are dispatched on the changed signal.
 */
public abstract class Entity<T extends Entity<T>> implements OperationOwner, Persistent
{
	/**
	 * This is the primary key built by createId, so every version of an entity is its own row.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String _id;
	@DatabaseField(columnName = "entityId", index = true)
	private String _entityId;
	@DatabaseField(columnName = "version")
	private String _version;
	@DatabaseField(columnName = "name", index = true)
	private String _name;
	@DatabaseField(columnName = "title")
	private String _title;
	@DatabaseField(columnName = "selfHref")
	private String _selfHref;
	@DatabaseField(columnName = "latestVersionHref")
	private String _latestVersionHref;
	@DatabaseField(columnName = "publicationId")
	private String _publicationId;
	@DatabaseField(columnName = "isShell")
	private boolean _isShell;
	@DatabaseField(columnName = "edgeAuthToken", dataType = DataType.SERIALIZABLE)
	private EdgeAuthToken _edgeAuthToken;

	@Inject static PersistenceManager _persistenceManager;

	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject EntityDeliveryServiceParser _parser;
	@Inject EntityFactory _entityFactory;
	@Inject OperationFactory _operationFactory;

	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	/**
	 * False means memory holds changes not yet written. Rows read back start true and
	 * descriptor-built ones start false.
	 */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	/**
	 * This lets shouldPostConstruct report false after the first postConstruct, so the signal and
	 * cache entry are made once.
	 */
	private boolean _hasPostConstructed = false;
	private UnversionedReference<Publication> _publication;

	/**
	 * For rows read from the database.
	 */
	protected Entity()
	{
		// A row just loaded matches the database, so it needs no write until something changes.
		_persisted.set(true);
	}

	protected Entity(EntityDescriptor desc)
	{
		_entityId = desc.entityId;
		_version = desc.version;
		// For example, entity abc with version 3 gets id "abc;version=3"; without a version, the
		// id is the entity id.
		_id = createId(desc.entityId, desc.version);
		_name = desc.name;
		_title = desc.title;
		_selfHref = desc.selfHref;
		_latestVersionHref = getHref(desc, "latestVersion");
		_publicationId = desc.publicationId;
		_isShell = desc.isShell;
		_edgeAuthToken = createEdgeAuthToken(desc);
	}

	/**
	 * The id of one version of an entity.
	 */
	public static String createId(String entityId, String version)
	{
		return version == null ? entityId : entityId + ";version=" + version;
	}

	public abstract String getType();

	public abstract EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException;

	protected abstract Dao<T, String> getInternalDao() throws SQLException;

	protected abstract Object getDatabaseLock();

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
		try
		{
			((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(Object.class, _id, (Object) this);
		}
		catch (SQLException e)
		{
			// A failure is only logged; the entity keeps its signal but is not in the cache.
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add %s to the ModelObjectCache", _id);
		}
	}

	/**
	 * Applies a descriptor of this version and returns the changed properties; they are
	 * dispatched once, after the lock is released, unless suppressChangeSignal is set.
	 */
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal)
	{
		checkKey(key);
		List<PropertyChange<T>> changes = new ArrayList<>();
		_writeLock.lock();
		try
		{
			// Derived values are read before the update so that getCalculatedChanges can compare
			// them afterwards.
			Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();
			updateProperties(desc, changes, caller);
			// Calculated changes follow the direct ones in the returned list.
			changes.addAll(getCalculatedChanges(calculatedPropertyValues, caller));
			if (!changes.isEmpty())
			{
				// Only a real change marks the row unsaved; applying an identical descriptor
				// leaves it persisted.
				_persisted.set(false);
			}
		}
		finally
		{
			_writeLock.unlock();
		}
		// The dispatch runs after unlocking, so listeners never run while the write lock is held.
		// With suppressChangeSignal set, the caller receives the list and decides what to do with
		// it.
		if (!changes.isEmpty() && !suppressChangeSignal)
		{
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	/**
	 * Copies the descriptor's properties, recording each change. Runs under the write lock.
	 */
	protected void updateProperties(EntityDescriptor desc, List<PropertyChange<T>> changes, Object caller)
	{
		// Name, title, selfHref, latestVersionHref and isShell are overwritten even with null.
		// publicationId and the token keep their values when the descriptor lacks them.
		_name = change(changes, "name", _name, desc.name, caller);
		_title = change(changes, "title", _title, desc.title, caller);
		_selfHref = change(changes, "selfHref", _selfHref, desc.selfHref, caller);
		_latestVersionHref = change(changes, "latestVersionHref", _latestVersionHref, getHref(desc, "latestVersion"), caller);
		_isShell = change(changes, "isShell", _isShell, desc.isShell, caller);
		if (desc.publicationId != null)
		{
			_publicationId = change(changes, "publicationId", _publicationId, desc.publicationId, caller);
		}
		if (desc.edgeAuthToken != null)
		{
			// The token is replaced without recording a change, so it never appears in the
			// returned list.
			_edgeAuthToken = createEdgeAuthToken(desc);
		}
	}

	/**
	 * Records a change when the value differs, and returns the new value.
	 */
	@SuppressWarnings("unchecked")
	protected <V> V change(List<PropertyChange<T>> changes, String propertyName, V oldValue, V newValue, Object caller)
	{
		// Objects.equals treats two nulls as equal, while going from null to a value or back is
		// recorded.
		if (!Objects.equals(oldValue, newValue))
		{
			// The unchecked cast relies on T being the concrete subclass itself, as the
			// self-bounded type parameter requires.
			changes.add(new PropertyChange<T>((T) this, propertyName, oldValue, newValue, caller));
		}
		return newValue;
	}

	/**
	 * The names of the properties derived from others, in the order of their values.
	 */
	protected String[] getCalculatedPropertyNames()
	{
		return new String[0];
	}

	protected Object getCalculatedPropertyValue(String propertyName)
	{
		throw new IllegalArgumentException(propertyName);
	}

	protected Queue<Object> getCalculatedPropertyValues()
	{
		Queue<Object> values = new LinkedList<>();
		// Values are queued in name order so that getCalculatedChanges can poll them back in the
		// same order. A subclass must return the same names on both calls.
		for (String name : getCalculatedPropertyNames())
		{
			values.add(getCalculatedPropertyValue(name));
		}
		return values;
	}

	/**
	 * Compares derived values taken before a change with the current ones.
	 */
	protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> previousValues, Object caller)
	{
		List<PropertyChange<T>> changes = new ArrayList<>();
		for (String name : getCalculatedPropertyNames())
		{
			// The new value change returns is not needed here; only the recorded change matters.
			// poll yields null when fewer values were queued.
			change(changes, name, previousValues.poll(), getCalculatedPropertyValue(name), caller);
		}
		return changes;
	}

	/**
	 * Throws when the key is not that of an operation this entity runs.
	 */
	protected void checkKey(ModificationKey key)
	{
		if (!validateKey(key))
		{
			throw new IllegalStateException(key + " may not change " + this);
		}
	}

	/**
	 * Starts a refresh of this entity from the delivery service, or hands out the one running.
	 */
	public EntityRefreshOperation refresh() throws OperationException
	{
		// Synchronizing on the delegate makes the look for a running refresh and the start of a
		// new one a single step, so two callers of refresh cannot start two refreshes.
		synchronized (_operationOwnerDelegate)
		{
			Operation<?> current = getCurrentStateChangingOperation();
			// A finished refresh, or any other running operation, leads to a new start, and
			// whatever the factory throws reaches the caller.
			if (current instanceof EntityRefreshOperation && !current.isDone())
			{
				return (EntityRefreshOperation) current;
			}
			return startRefresh();
		}
	}

	protected EntityRefreshOperation startRefresh() throws OperationException
	{
		return _operationFactory.startRefresh(this);
	}

	/**
	 * Whether the descriptor describes this very version, so that it updates this entity in place.
	 */
	public boolean isSame(EntityDescriptor desc)
	{
		// Both parts must match, and a null version matches only a null version.
		return Objects.equals(_entityId, desc.entityId) && Objects.equals(_version, desc.version);
	}

	/**
	 * Versioned entities are reached through the links of the entities that hold them; the others
	 * through their UnversionedReference.
	 */
	public boolean isVersioned()
	{
		return true;
	}

	@Override
	public void persist() throws SQLException
	{
		// The read lock keeps updateWith from changing fields while the row is written, yet lets
		// concurrent persists through; getAndSet then lets only one of them write.
		_readLock.lock();
		try
		{
			if (!_persisted.getAndSet(true))
			{
				try
				{
					// The write runs under the lock object the subclass provides.
					synchronized (getDatabaseLock())
					{
						getInternalDao().createOrUpdate(getThis());
					}
				}
				catch (SQLException e)
				{
					// The flag is reset on failure so that a later persist tries again.
					_persisted.set(false);
					throw e;
				}
			}
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public void backgroundPersist()
	{
		// persist runs on the background executor, and SQL failures are only logged.
		_executor.execute(() ->
		{
			try
			{
				persist();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist %s", Entity.this);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private T getThis()
	{
		return (T) this;
	}

	protected String getPublicationId()
	{
		return _publicationId;
	}

	/**
	 * The reference to the publication this entity belongs to.
	 */
	@SuppressWarnings("unchecked")
	public UnversionedReference<Publication> getPublication()
	{
		// The publication is loaded once, on first use. A failed load leaves it null, so the next
		// call queries again, and without a publication id the result is null.
		if (_publication == null && _publicationId != null)
		{
			synchronized (UnversionedReference.DATABASE_LOCK)
			{
				try
				{
					_publication = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(_publicationId);
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load the publication of %s", _id);
				}
			}
		}
		return _publication;
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal()
	{
		return _changedSignal;
	}

	public String getId()
	{
		return _id;
	}

	public String getEntityId()
	{
		return _entityId;
	}

	public String getVersion()
	{
		return _version;
	}

	public String getName()
	{
		return _name;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getSelfHref()
	{
		return _selfHref;
	}

	public String getLatestVersionHref()
	{
		return _latestVersionHref;
	}

	public boolean isShell()
	{
		return _isShell;
	}

	public void setLatestVersionHref(String latestVersionHref)
	{
		_latestVersionHref = latestVersionHref;
		// This setter skips the key check and the change signal; it only marks the row unsaved.
		_persisted.set(false);
	}

	/**
	 * The id as a file name.
	 */
	public String getLocalStorageId()
	{
		// Every character other than a letter, digit, dot, underscore or hyphen becomes "_". For
		// example, "abc;version=3" becomes "abc_version_3".
		return _id.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * This entity's folder in an area of the app's files: "downloads" holds complete files,
	 * "downloads.tmp" those being downloaded.
	 */
	protected File getStorageFolder(String area)
	{
		// This resolves to the app's files directory, then the area, then the local storage id.
		return new File(new File(MainApplication.getAppContext().getFilesDir(), area), getLocalStorageId());
	}

	public EdgeAuthToken getEdgeAuthToken()
	{
		return _edgeAuthToken;
	}

	public void setEdgeAuthToken(EdgeAuthToken edgeAuthToken)
	{
		_edgeAuthToken = edgeAuthToken;
		_persisted.set(false);
	}

	protected static String getHref(EntityDescriptor desc, String linkName)
	{
		// A missing links map or a missing link name both give null.
		LinkDescriptor link = desc.links == null ? null : desc.links.get(linkName);
		return link == null ? null : link.href;
	}

	private static EdgeAuthToken createEdgeAuthToken(EntityDescriptor desc)
	{
		return desc.edgeAuthToken == null ? null
				: new EdgeAuthToken(desc.edgeAuthToken, desc.edgeAuthTokenTimestamp, desc.edgeAuthTokenDuration, desc.edgeAuthTokenScope);
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation()
	{
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation)
	{
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation)
	{
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key)
	{
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public boolean equals(Object other)
	{
		// Two entities are equal only when they are of the same concrete class and have the same
		// id.
		return other != null && other.getClass() == getClass() && Objects.equals(_id, ((Entity<?>) other)._id);
	}

	@Override
	public int hashCode()
	{
		// Hashing only the id keeps this consistent with equals.
		return Objects.hashCode(_id);
	}

	@Override
	public String toString()
	{
		return "[" + getClass().getSimpleName() + " " + _id + "]";
	}
}
