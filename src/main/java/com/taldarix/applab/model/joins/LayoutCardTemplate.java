/*
 * ORMLite row joining a Layout and a CardTemplate, with both foreign columns in one index and
 * unique as a pair. On first use, each getter swaps the id-only object from the foreign column for
 * the full one from that class's DAO. postConstruct subscribes to the CardTemplate's change signal
 * so that width or height changes invalidate the Layout. persist writes the row once through a
 * lazily created DAO, which needs the static PersistenceManager injected first.
 */
package com.taldarix.applab.model.joins;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.CardTemplate;
import com.taldarix.applab.model.Layout;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.persistence.Persistent;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

@DatabaseTable
public class LayoutCardTemplate implements Persistent {
    /**
     * Static, so one injection serves every instance; getDao reads it only when creating the DAO.
     */
    @Inject static PersistenceManager _persistenceManager;
    static Dao<LayoutCardTemplate, Integer> _dao = null;

    /**
     * persist holds this monitor around createOrUpdate, as the getters hold the Layout and
     * CardTemplate locks around their queries.
     */
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(generatedId = true) private int _id;

    private boolean _hasPostConstructed = false;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Stay false for rows built by ORMLite, whose foreign fields carry only ids, until the
     * matching getter runs.
     */
    private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);
    private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);

    private AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    /**
     * For each change in a dispatched batch, a width or height change calls invalidate on the
     * Layout, so a batch holding both invalidates it twice and a batch with neither does nothing;
     * getLayout loads the Layout first if needed.
     */
    private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler = new Signal.Handler<List<PropertyChange<CardTemplate>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CardTemplate>> data) {
            for (PropertyChange<CardTemplate> change : data) {
                if (change.getPropertyName().equals("width") || change.getPropertyName().equals("height")) {
                    getLayout().invalidate();
                }
            }
        }
    };

    /**
     * Sharing indexName queryIndex puts layoutId and cardTemplateId in one index, and uniqueCombo
     * allows each Layout and CardTemplate pair only once.
     */
    @DatabaseField(
        columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private Layout _layout;

    @DatabaseField(
        columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
    private CardTemplate _cardTemplate;

    /**
     * Creates the DAO through the injected PersistenceManager on the first call and caches it for
     * every instance; if createDao throws, _dao stays null and the next call tries again.
     */
    public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
        }
        return _dao;
    }

    //necessary for ORMLite
    @SuppressWarnings("unused")
    LayoutCardTemplate() {
        _persisted.set(true);
    }

    public LayoutCardTemplate(final Layout layout, final CardTemplate cardTemplate) {
        _layout = layout;
        _cardTemplate = cardTemplate;

        //If we have loaded the layout and cardTemplate passed in, we can ignore the loads
        _hasLoadedLayout.set(true);
        _hasLoadedCardTemplate.set(true);
    }

    public Layout getLayout() {
        // Loads the full Layout once, replacing the id-only reference from the foreign column,
        // under the write lock, so a concurrent caller waits for it. On SQLException the id-only
        // object stays and is not reloaded.
        _writeLock.lock();
        try {
            if (!_hasLoadedLayout.getAndSet(true) && _layout != null) {
                synchronized (Layout.DATABASE_LOCK) {
                    try {
                        _layout = Layout.getDao().queryForId(_layout.getId());
                    }
                    catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
                    }
                }
            }
        }
        finally {
            _writeLock.unlock();
        }
        _readLock.lock();
        try {
            return _layout;
        }
        finally {
            _readLock.unlock();
        }
    }

    /**
     * Follows the same pattern as getLayout under CardTemplate.DATABASE_LOCK: the first call
     * replaces the id-only CardTemplate, and after an SQLException the id-only object is kept.
     */
    public CardTemplate getCardTemplate() {
        _writeLock.lock();
        try {
            if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null) {
                synchronized (CardTemplate.DATABASE_LOCK) {
                    try {
                        _cardTemplate = CardTemplate.getDao().queryForId(_cardTemplate.getId());
                    }
                    catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
                    }
                }
            }
        }
        finally {
            _writeLock.unlock();
        }
        _readLock.lock();
        try {
            return _cardTemplate;
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        // Marked before subscribing, so shouldPostConstruct reports false even if loading or
        // subscribing throws.
        _hasPostConstructed = true;
        // Goes through getCardTemplate so the handler is added to the signal of the loaded
        // CardTemplate rather than the id-only object, unless that load failed.
        getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
    }

    @Override
    public void persist() throws SQLException {
        _readLock.lock();
        try {
            // Writes at most once. The flag flips before the write, and back after a failed
            // createOrUpdate, so that the next call writes again; nothing is written once
            // _unpersisted is set.
            if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                synchronized (DATABASE_LOCK) {
                    try {
                        getDao().createOrUpdate(this);
                    }
                    catch (SQLException e) {
                        _persisted.set(false);
                        throw e;
                    }
                }
            }
        }
        finally {
            _readLock.unlock();
        }
    }
}
