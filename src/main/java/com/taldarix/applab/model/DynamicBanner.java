/*
 * Represents a dynamic banner as an ORMLite-mapped entity built on DynamicContent. A descriptor
 * creates or updates it, and the only banner-specific data it reads is the href of the "folio"
 * link, kept as the manifest href. updateWith runs the superclass update with its signal
 * suppressed, then checks the folio href under the write lock, marks the object unpersisted on any
 * change and sends one combined change signal after unlocking. The shared DAO is created lazily
 * through the statically injected PersistenceManager, and shared resources are read from the
 * database once per instance.
 */
package com.taldarix.applab.model;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.enums.AccessState;
import com.taldarix.applab.model.joins.DynamicBannerSharedResource;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;
import com.taldarix.applab.model.vo.DynamicBannerDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;
import com.taldarix.applab.persistence.ModelObjectCache;
import com.taldarix.applab.persistence.PersistenceManager;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.utils.EntityDeliveryServiceParser;
import com.taldarix.applab.utils.EntityDeliveryServiceParserException;
import com.taldarix.applab.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.inject.Inject;

@DatabaseTable
public class DynamicBanner extends DynamicContent<DynamicBanner> {


    /**
     * This is set by static injection and must be in place before the first getDao call, because
     * that call reads it.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    static Dao<DynamicBanner, String> _dao = null;
    /**
     * getDatabaseLock returns this monitor, so every banner instance shares one database lock.
     */
    public static final Object DATABASE_LOCK = new Object();

    public static Dao<DynamicBanner, String> getDao() throws SQLException {
        // The DAO is created on the first call and the same instance is returned afterwards.
        if (_dao == null) {
            _dao = _persistenceManager.createDao(DynamicBanner.class, "DynamicBanner");
        }

        return _dao;
    }

    @Inject
    EntityDeliveryServiceParser _entityParser;

    DynamicBanner() {
    }

    public DynamicBanner(DynamicBannerDescriptor dynamicBannerDescriptor) {
        super(dynamicBannerDescriptor);
        // Banners built from a descriptor always start as FREE, whatever the descriptor holds.
        _accessState = AccessState.FREE;

        if (dynamicBannerDescriptor.links != null) {
            Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;
            // Only the "folio" link is read. If links exist but have no folio entry, the manifest
            // href keeps its inherited value.
            if (links.containsKey("folio")) {
                _manifestHref = links.get("folio").href;
            }

        }
    }

    @Override
    public void postConstruct() {
        super.postConstruct();

        try {
            ((ModelObjectCache) getInternalDao().getObjectCache()).silentPut(DynamicBanner.class, getId(), this);
        } catch (SQLException e) {
            // A failure here is logged and not rethrown, so construction still completes.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a DynamicContent to the ModelObjectCache");
        }
    }

    @Override
    public String getType() {
        return "DynamicBanner";
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
        return _entityParser.parseDynamicBanner(json);
    }

    @Override
    public List<PropertyChange<DynamicBanner>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {


        if (!(desc instanceof DynamicBannerDescriptor)) {
            throw new IllegalArgumentException("You must provide a DynamicBannerDescriptor to update a DynamicBanner");
        }

        DynamicBannerDescriptor dynamicBannerDescriptor = (DynamicBannerDescriptor) desc;
        // Passing true stops the superclass from signalling, so this method dispatches superclass
        // and banner changes together in a single signal.
        List<PropertyChange<DynamicBanner>> changeList = super.updateWith(key, caller, desc, true);
        _writeLock.lock();

        try {

            // The calculated values are captured after the superclass update but before the folio
            // change, so getCalculatedChanges compares against that state.
            Queue<Object> calculatedPropertyValues = getCalculatedPropertyValues();

            if (dynamicBannerDescriptor.links != null) {
                Map<String, LinkDescriptor> links = dynamicBannerDescriptor.links;
                if (links.containsKey("folio")) {
                    String href = links.get("folio").href;
                    // For example, an old href "a" and a new href "b" add one manifestHref change
                    // from a to b. Equal hrefs add nothing.
                    if (!href.equals(_manifestHref)) {
                        changeList.add(new PropertyChange<DynamicBanner>(this, "manifestHref", _manifestHref, href, caller));
                        _manifestHref = href;
                    }
                }
            }

            changeList.addAll(getCalculatedChanges(calculatedPropertyValues, caller));

            if (!changeList.isEmpty()) {
                _persisted.set(false);
            }
        } finally {
            _writeLock.unlock();
            // Dispatch happens after the unlock, so listeners do not run while the write lock is
            // held.
            if (!changeList.isEmpty() && !suppressChangeSignal) {
                _changedSignal.dispatch(changeList);
            }
        }
        return changeList;
    }

    @Override
    public String toString() {
        return "[DynamicBanner " + getId() + " -- " + this.hashCode() + "]";
    }

    @Override
    public List<DynamicContentSharedResource> getSharedResources() {
        synchronized (_haveLoadedSharedResources) {
            // The first caller sets the flag and loads, and later calls skip the query. The flag
            // is set before the query, so a query that fails is not attempted again.
            if (!_haveLoadedSharedResources.getAndSet(true)) {
                try {
                    synchronized (DynamicBannerSharedResource.DATABASE_LOCK) {
                        // Selects the shared-resource rows whose dynamicContent column refers to
                        // this banner.
                        _sharedResources.addAll(DynamicBannerSharedResource.getDao().queryBuilder().where().eq("dynamicContent", this).query());
                    }
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load DynamicBannerSharedResource from Database");
                }
            }
        }
        _readLock.lock();
        try {
            // Returns the instance's own list object, not a new list.
            return _sharedResources;
        } finally {
            _readLock.unlock();
        }
    }

    @Override
    protected Dao<DynamicBanner, String> getInternalDao() throws SQLException {
        return getDao();
    }

    @Override
    protected Object getDatabaseLock() {
        return DATABASE_LOCK;
    }
}
