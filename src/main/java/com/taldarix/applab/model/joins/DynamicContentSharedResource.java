/*
 * Abstract ORMLite row joining one DynamicContent to one SharedResource, storing the symbolic link
 * path as a serialized File. Rows built by ORMLite count as already persisted; objects built with
 * a Resource do not. Dagger must fill the three @Inject fields before postConstruct, which derives
 * a missing link path from the Resource and creates the change signal. Operation bookkeeping goes
 * to one OperationOwnerDelegate, and getters return fields under the read half of a lock that
 * subclasses share.
 */
package com.taldarix.applab.model.joins;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.DynamicContent;
import com.taldarix.applab.model.SharedResource;
import com.taldarix.applab.model.vo.Resource;
import com.taldarix.applab.operation.Operation;
import com.taldarix.applab.operation.OperationOwner;
import com.taldarix.applab.operation.OperationOwnerDelegate;
import com.taldarix.applab.persistence.Persistent;
import com.taldarix.applab.signal.PropertyChange;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.ModificationKey;
import com.taldarix.applab.utils.SharedResourceUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class DynamicContentSharedResource implements OperationOwner, Persistent {
    private SignalFactory.SignalImpl<List<PropertyChange<DynamicContentSharedResource>>> _changedSignal;

    @Inject SignalFactory _signalFactory;
    @Inject BackgroundExecutor _executor;
    @Inject SharedResourceUtils _sharedResourceUtils;
    @DatabaseField(generatedId = true) private int _id;
    /**
     * Read from the database for loaded rows; otherwise null until postConstruct derives it.
     */
    @DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
    private File _symbolicLinkFrom = null;

    private boolean _hasPostConstructed = false;
    /**
     * Not a database column, so only objects built with the public constructor have it;
     * postConstruct needs it only when no link path was stored.
     */
    private Resource _resource = null;

    private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /**
     * _persisted starts true for rows built by ORMLite and false for objects built with the public
     * constructor.
     */
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
    protected final AtomicBoolean _hasLoadedDynamicContent = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

    /**
     * uniqueCombo on this column and the sharedResource column lets each DynamicContent and
     * SharedResource pair appear only once; only this column is indexed.
     */
    @DatabaseField(
        columnName = "dynamicContent", foreign = true, index = true, uniqueCombo = true)
    protected DynamicContent _dynamicContent;

    @DatabaseField(
        columnName = "sharedResource", foreign = true, uniqueCombo = true)
    private UnversionedReference<SharedResource> _sharedResource;

    //necessary for ORMLite
    @SuppressWarnings("unused")
    DynamicContentSharedResource() {
        _persisted.set(true);
    }

    public DynamicContentSharedResource(
        final DynamicContent dynamicContent,
        final Resource resource,
        final UnversionedReference<SharedResource> sharedResource
    ) {
        _dynamicContent = dynamicContent;
        _resource = resource;
        _sharedResource = sharedResource;
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    public UnversionedReference<SharedResource> getSharedResource() {
        // The first call swaps the reference read from the foreign column, which carries just the
        // entity id, for the one queried by that id, and a concurrent first caller waits on the
        // flag. The flag flips before the query, so after an SQLException the id-only reference
        // stays for good, and a null reference is never queried.
        synchronized (_hasLoadedSharedResource) {
            if (!_hasLoadedSharedResource.getAndSet(true) && _sharedResource != null) {
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    try {
                        _sharedResource = UnversionedReference.getDao().queryForId(_sharedResource.getEntityId());
                    }
                    catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                }
            }
        }
        _readLock.lock();
        try {
            return _sharedResource;
        }
        finally {
            _readLock.unlock();
        }
    }

    public File getSymbolicLinkFrom() {
        _readLock.lock();
        try {
            return _symbolicLinkFrom;
        }
        finally {
            _readLock.unlock();
        }
    }

    @Override
    public void postConstruct() {
        // Set first, so shouldPostConstruct already reports false if a step below throws.
        _hasPostConstructed = true;
        // A path loaded from the database is kept; only a missing one is derived, which needs
        // _sharedResourceUtils injected.
        if (_symbolicLinkFrom == null) {
            _symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(_resource);
        }
        _changedSignal = _signalFactory.createSignal();
    }

    /**
     * This method and the three below pass straight to the one delegate, so operation tracking
     * behaves exactly as OperationOwnerDelegate does.
     */
    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation) {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation) {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key) {
        return _operationOwnerDelegate.validateKey(key);
    }
}
