/*
 * Stores an account, with its id, title, permissions and publications, as a row in an ORMLite
 * table, using one Dao that every instance shares and that is created on first use. postConstruct
 * puts the instance in the Dao's object cache and subscribes to each publication's logo-changed
 * signal; that signal clears the persisted flag, so the next persist writes the row again. persist
 * writes once for each such cleared state, under the read lock and DATABASE_LOCK.
 * backgroundPersist runs persist on the injected executor.
 */
package com.taldarix.applab.model.preflight;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.persistence.ModelObjectCache;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.persistence.Persistent;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class MasterAccount implements Persistent, Comparable<MasterAccount> {
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Shared by all instances; stays null until the first getDao call creates it.
     */
    static Dao<MasterAccount,String> _dao = null;

    /**
     * persist holds this monitor around its Dao write.
     */
    public static final Object DATABASE_LOCK = new Object();

    /*
        Allows access to a Dao<T,K> instance for this type, created lazily on first use.
    */
    public static Dao<MasterAccount, String> getDao() throws SQLException {
        // Dereferences _persistenceManager, so static injection must already have run.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(MasterAccount.class);
        }
        return _dao;
    }

    @Inject
    BackgroundExecutor _executor;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    @SuppressWarnings("FieldCanBeLocal")
    protected final Lock _writeLock = _lock.writeLock();
    private boolean _hasPostConstructed = false;

    /**
     * Set when a write starts and cleared when a write fails or a publication logo changes, so the
     * next persist writes again.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    /**
     * While this is true, persist returns without writing.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    private final Signal.Handler<String> _publicationsChangedHandler = new Signal.Handler<String>() {
        @Override
        public void onDispatch(String data) {
            // Marks the row stale so the changed publication data is written on the next persist.
            _persisted.set(false);
        }
    };


    /**
     * Primary key, and also the key under which postConstruct caches this instance.
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    @DatabaseField(columnName = "title")
    private String _title;

    @DatabaseField(columnName = "permissions", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> _permissions;

    /**
     * Stored as a serialized blob, so PreflightPublication's writeObject and readObject define the
     * stored form.
     */
    @DatabaseField(columnName = "publications", dataType = DataType.SERIALIZABLE)
    private ArrayList<PreflightPublication> _publications;

    /**
     * Used by the injection adapter's get and by ORMLite when it loads rows.
     */
    public MasterAccount() {}

    public MasterAccount(String id, String title, ArrayList<String> permissions, ArrayList<PreflightPublication> publications) {
        this._id = id;
        this._title = title;
        this._permissions = permissions;
        this._publications = publications;
    }

    public String getTitle() {
        return _title;
    }

    public List<String> getPermissions() {
        return _permissions;
    }

    public List<PreflightPublication> getPublications() {
        return _publications;
    }

    @Override
    public void postConstruct() {
        _hasPostConstructed = true;

        // The cast assumes the Dao's cache is a ModelObjectCache; a failure is only logged, and
        // subscription still happens.
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(MasterAccount.class, _id, this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an MasterAccount to the ModelObjectCache");
        }

        // Requires _publications to be non-null.
        for (PreflightPublication pub : _publications) {
            pub.getLogoChangedSignal().add(_publicationsChangedHandler);
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();

        try {
            // getAndSet lets only one caller write. For example, if two threads call persist, the
            // first sees false and writes, and the second sees true and returns.
            if (_persisted.getAndSet(true) || _unpersisted.get()) {
                return;
            }

            synchronized (DATABASE_LOCK) {
                try {
                    getDao().createOrUpdate(this);
                } catch (SQLException e) {
                    // A failed write leaves the account to be written again.
                    _persisted.set(false);
                    // Rethrown so that backgroundPersist or another caller can log the failure or
                    // handle it.
                    throw e;
                }
            }

            DpsLog.d(DpsLogCategory.DATABASE, "%s %s@%x persisted.", getClass().getSimpleName(), _id, hashCode());
        } finally {
            _readLock.unlock();
        }
    }

    public void backgroundPersist() {
        // Returns at once; an SQLException thrown inside the task is logged and not passed back to
        // the caller.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MasterAccount.this.persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e,
                        "Unable to persist account [%s]", MasterAccount.this);
                }
            }
        });
    }

    @Override
    public int compareTo(MasterAccount another) {
        // Sorts by title, ignoring case; a null title on either side throws NullPointerException.
        return _title.compareToIgnoreCase(another._title);
    }
}
