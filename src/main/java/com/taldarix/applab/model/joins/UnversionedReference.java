/*
 * Keeps, per entity id, the ids of the version in use and the newest version known, plus a flag
 * asking for an automatic update. Versions are loaded lazily by id through the DAO of the stored
 * class name. setLatest and setCurrent change state under the instance lock, then persist outside
 * it, then dispatch their changes. persist writes only when a change has cleared the _persisted
 * mark. The change signal exists only after postConstruct.
 */
package com.taldarix.applab.model.joins;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Entity;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.persistence.Persistent;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Points from an entity id at the version in use (current) and the newest one known (latest). A
 * newer latest version is tried for an automatic update; a shell or missing current version is
 * replaced at once.
 */
@DatabaseTable
public class UnversionedReference<T extends Entity> implements Persistent
{
	@Inject static PersistenceManager _persistenceManager;

	public static final Object DATABASE_LOCK = new Object();

	@SuppressWarnings("rawtypes")
	public static Dao<UnversionedReference, String> getDao() throws SQLException
	{
		return _persistenceManager.createDao(UnversionedReference.class);
	}

	/**
	 * The entity id is the primary key, so each entity has one row and createOrUpdate replaces it.
	 */
	@DatabaseField(columnName = "entityId", id = true)
	private String _entityId;
	/**
	 * Class name of the first current version; load uses it for every version id.
	 */
	@DatabaseField(columnName = "entityType")
	private String _entityType;
	@DatabaseField(columnName = "currentId")
	private String _currentId;
	@DatabaseField(columnName = "latestId")
	private String _latestId;
	@DatabaseField(columnName = "tryAutoUpdate")
	private boolean _tryAutoUpdate;

	@Inject SignalFactory _signalFactory;

	private SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;
	private T _current;
	private T _latest;
	private boolean _hasPostConstructed = false;
	/**
	 * True when the row matches the fields; changes clear it and persist sets it again.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);

	//necessary for ORMLite
	UnversionedReference()
	{
		// Rows built by ORMLite come from the table, so they start as already persisted.
		_persisted.set(true);
	}

	/**
	 * current must not be null; both current and latest start at it, and the new reference stays
	 * unwritten until persist runs.
	 */
	public UnversionedReference(String entityId, T current)
	{
		_entityId = entityId;
		_entityType = current.getClass().getName();
		_current = current;
		_latest = current;
		_currentId = current.getId();
		_latestId = _currentId;
	}

	@Override
	public boolean shouldPostConstruct()
	{
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct()
	{
		_hasPostConstructed = true;
		// setLatest, setTryAutoUpdate and setCurrent dispatch on this signal, so this must run
		// before any of them reports a change.
		_changedSignal = _signalFactory.createSignal();
	}

	public String getEntityId()
	{
		return _entityId;
	}

	public synchronized T getCurrent()
	{
		if (_current == null && _currentId != null)
		{
			_current = load(_currentId);
		}
		return _current;
	}

	public synchronized T getLatest()
	{
		if (_latest == null && _latestId != null)
		{
			_latest = load(_latestId);
		}
		return _latest;
	}

	/**
	 * Points at the newest version, and persists the reference. A newer version than the current
	 * one is flagged for an automatic update; it becomes current at once when the current version
	 * is only a shell.
	 */
	public void setLatest(T latest)
	{
		List<PropertyChange<UnversionedReference<T>>> changes = new ArrayList<>();
		synchronized (this)
		{
			T current = getCurrent();
			// getLatest loads the stored latest version first, so the old value recorded in the
			// change is the loaded one.
			if (!latest.equals(getLatest()))
			{
				changes.add(new PropertyChange<UnversionedReference<T>>(this, "latestVersion", _latest, latest, null));
				_latest = latest;
				_latestId = latest.getId();
			}
			// Example: current v1 is not a shell and latest is v2, so latestVersion changes and
			// tryAutoUpdate is raised; if v1 were a shell, v2 would become current instead.
			if (current == null || current.isShell())
			{
				changes.add(new PropertyChange<UnversionedReference<T>>(this, "currentVersion", current, latest, null));
				_current = latest;
				_currentId = latest.getId();
			}
			else if (!current.equals(latest) && !_tryAutoUpdate)
			{
				changes.add(new PropertyChange<UnversionedReference<T>>(this, "tryAutoUpdate", false, true, null));
				_tryAutoUpdate = true;
			}
			// Any change marks the row unwritten; with no change, an earlier unwritten state is
			// kept.
			_persisted.set(changes.isEmpty() && _persisted.get());
		}
		try
		{
			// Runs after the lock is released; a failure is only logged, and the mark stays
			// cleared so a later persist retries.
			persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist the reference %s", _entityId);
		}
		if (!changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
	}

	/**
	 * Whether a newer version than the current one should be fetched.
	 */
	public boolean shouldTryAutoUpdate()
	{
		return _tryAutoUpdate;
	}

	/**
	 * Unlike the other setters, this one does not persist; it only marks the row unwritten for the
	 * next persist.
	 */
	public void setTryAutoUpdate(boolean tryAutoUpdate)
	{
		List<PropertyChange<UnversionedReference<T>>> changes = new ArrayList<>();
		synchronized (this)
		{
			if (_tryAutoUpdate != tryAutoUpdate)
			{
				changes.add(new PropertyChange<UnversionedReference<T>>(this, "tryAutoUpdate", _tryAutoUpdate, tryAutoUpdate, null));
				_tryAutoUpdate = tryAutoUpdate;
				_persisted.set(false);
			}
		}
		if (!changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
	}

	/**
	 * Puts a downloaded version in use, and persists the reference.
	 */
	public void setCurrent(T current)
	{
		PropertyChange<UnversionedReference<T>> change;
		synchronized (this)
		{
			T previous = getCurrent();
			if (current.equals(previous))
			{
				// An equal version returns before any persist or signal.
				return;
			}
			change = new PropertyChange<UnversionedReference<T>>(this, "currentVersion", previous, current, null);
			_current = current;
			_currentId = current.getId();
			_persisted.set(false);
		}
		try
		{
			persist();
		}
		catch (SQLException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist the reference %s", _entityId);
		}
		_changedSignal.dispatch(Collections.singletonList(change));
	}

	public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal()
	{
		return _changedSignal;
	}

	@Override
	public void persist() throws SQLException
	{
		// getAndSet lets only one caller write a pending change.
		if (!_persisted.getAndSet(true))
		{
			try
			{
				synchronized (DATABASE_LOCK)
				{
					getDao().createOrUpdate(this);
				}
			}
			catch (SQLException e)
			{
				_persisted.set(false);
				throw e;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private T load(String id)
	{
		try
		{
			return (T) _persistenceManager.createDao(Class.forName(_entityType)).queryForId(id);
		}
		catch (SQLException | ClassNotFoundException e)
		{
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load %s", id);
			return null;
		}
	}

	@Override
	public String toString()
	{
		return "[UnversionedReference " + _entityId + " -> " + _currentId + "]";
	}
}
