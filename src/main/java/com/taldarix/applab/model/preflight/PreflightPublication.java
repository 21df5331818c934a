/*
 * Holds one publication entry of a master account, and is stored in serialized form inside
 * MasterAccount's publications column. Both the constructor and readObject call init, which
 * injects dependencies from the application graph, creates the logo-changed signal and builds a
 * task that asks the delivery endpoint where the logo is. refreshLogo runs that task on the
 * network executor, with at most one run pending at a time. setLogo tells listeners such as
 * MasterAccount when the logo changes. getEdsPublication loads or creates the linked Publication
 * reference on its first call.
 */
package com.taldarix.applab.model.preflight;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.model.Publication;
import com.taldarix.applab.model.factory.EntityFactory;
import com.taldarix.applab.model.joins.UnversionedReference;
import com.taldarix.applab.signal.Signal;
import com.taldarix.applab.signal.SignalFactory;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class PreflightPublication implements Serializable, Comparable<PreflightPublication> {
    /**
     * writeObject also writes its own version number, separate from this UID.
     */
    private static final long serialVersionUID = 1L;

    @Inject
    static SignalFactory _signalFactory;

    @Inject
    EntityFactory _entityFactory;

    @Inject
    NetworkExecutor _netExecutor;

    @Inject
    SettingsService _settingsService;

    @Inject
    HttpUtils _httpUtils;

    /**
     * The fields from here to _edsPublication are not written by writeObject; init rebuilds the
     * signal, flags and task.
     */
    private SignalFactory.SignalImpl<String> _logoChanged = null;
    private ArrayList<String> _permissions = null;
    /**
     * Becomes true after the first logo check ends, whether the check succeeded or failed.
     */
    private AtomicBoolean _isRecent = new AtomicBoolean(false);
    private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);
    private AtomicBoolean _isLogoUrlUpdating = new AtomicBoolean(false);
    private Runnable _updateLogoUrlRunnable;
    private UnversionedReference<Publication> _edsPublication = null;

    private String _id;

    private String _title;
    private String _name;

    private String _href;
    private String _logoUrl;
    private String _logoEdgeAuthToken;

    public PreflightPublication(String id, String title, String name, String href, ArrayList<String> permissions) {
        _id = id;
        _title = title;
        _name = name;
        if(href != null) {
            _href = href;
        } else {
            _href = "/publication/" +id;
        }
        _permissions = permissions;
        // Must come before the next line, because _settingsService is set only by the injection
        // done in init.
        init();
        _href += "?deviceSegment=" + _settingsService.getSegmentName();
    }

    private void init() {
        // Sets the instance fields; the static _signalFactory must already be injected.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _logoChanged = _signalFactory.createSignal();
        // Deserialization skips field initializers, so without these assignments the flags would
        // be null after readObject.
        _isRecent = new AtomicBoolean(false);
        _hasLoadedEdsPublication = new AtomicBoolean(false);
        _isLogoUrlUpdating = new AtomicBoolean(false);
        _updateLogoUrlRunnable = new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    Request request = _httpUtils.createRequestBuilder()
                            .url(_settingsService.getDeliveryEndpoint() + "/publication/" + _id + "/logo")
                            .build();
                    // Uses a copy of the client with redirects turned off, so the 3xx response's
                    // Location header can be read instead of followed.
                    response = _httpUtils.getHttpClient().newBuilder()
                            .followRedirects(false)
                            .build()
                            .newCall(request)
                            .execute();
                    // A response that is not a redirect leaves the current logo unchanged.
                    if(response.isRedirect()) {

                        String fullUrl = response.header("Location");
                        int queryStart = fullUrl.lastIndexOf("?");
                        String urlWithoutQueryParams = queryStart >= 0 ? fullUrl.substring(0, queryStart) : fullUrl;
                        String edgeAuthToken = HttpUrl.parse(fullUrl).queryParameter("edgeAuthToken");
                        setLogo(urlWithoutQueryParams, edgeAuthToken);
                    }
                } catch (IOException e) {
                    DpsLog.d(DpsLogCategory.PREFLIGHT, "Logo check failed for %s", _id);
                } finally {
                    // Closing the body frees the connection. Resetting the flag lets refreshLogo
                    // schedule the task again.
                    if(response != null && response.body() != null) response.body().close();
                    _isLogoUrlUpdating.set(false);
                    _isRecent.set(true);
                }
            }
        };
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // readObject reads this value and discards it.
        out.writeLong(1L); // Version number
        out.writeObject(this._id);
        out.writeObject(this._title);
        out.writeObject(this._name);
        out.writeObject(this._href);
        out.writeObject(this._permissions);
        out.writeObject(this._logoUrl);
        out.writeObject(this._logoEdgeAuthToken);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readLong();
        _id = (String)in.readObject();
        _title = (String)in.readObject();
        _name = (String)in.readObject();
        _href = (String)in.readObject();
        _permissions = (ArrayList<String>)in.readObject();
        try {
            _logoUrl = (String)in.readObject();
            _logoEdgeAuthToken = (String)in.readObject();
        } catch (Exception e) {
            // the logo fields may be missing from the stream; leave them unset
        }
        // Rebuilds the signal, flags and task that the stream does not hold; the application graph
        // must be available at this point.
        init();
    }

    @Override
    public int compareTo(PreflightPublication another) {
        // Sorts by title, ignoring case; a null title throws NullPointerException.
        return _title.compareToIgnoreCase(another._title);
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getLogoUrl() {
        return _logoUrl;
    }

    public void setLogo(String url, String edgeAuthToken) {
        // A change in either the url or the token triggers a dispatch; for example, the same url
        // with a new token still dispatches. The dispatch carries only the url.
        if(!Objects.equals(_logoUrl, url) || !Objects.equals(_logoEdgeAuthToken, edgeAuthToken)) {
            _logoUrl = url;
            _logoEdgeAuthToken = edgeAuthToken;
            _logoChanged.dispatch(_logoUrl);
        }
    }

    public String getLogoEdgeAuthToken() {
        return _logoEdgeAuthToken;
    }

    public ArrayList<String> getPermissions() {
        return _permissions;
    }

    public Signal<String> getLogoChangedSignal() {
        return _logoChanged;
    }

    public boolean isRecent() {
        return _isRecent.get();
    }

    @SuppressWarnings("unchecked")
    public UnversionedReference<Publication> getEdsPublication() {
        // Locking on the flag makes concurrent callers wait until the first load finishes. After
        // that the flag stays true, so later calls return the stored reference without querying,
        // even if the first query failed.
        synchronized (_hasLoadedEdsPublication) {
            if (_hasLoadedEdsPublication.compareAndSet(false, true)) {
                // For example, id "abc" gives the lookup key "urn:abc".
                String projectId = "urn:" + _id;
                synchronized (UnversionedReference.DATABASE_LOCK) {
                    try {
                        _edsPublication = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(projectId);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e,
                                "Unable to load unversioned Publication reference from database");
                    }
                }
                // When no row is found or the query fails, a new Publication is created and saved
                // in the background, and its reference is used.
                if (_edsPublication == null) {
                    Publication publication = _entityFactory.createPublication(_id, _href);
                    publication.backgroundPersist();
                    _edsPublication = publication.getPublication();
                }
            }
        }
        return _edsPublication;
    }

    public void refreshLogo() {
        // Only one check can be queued; the task's finally block clears the flag.
        if(_isLogoUrlUpdating.compareAndSet(false, true)) {
            _netExecutor.execute(_updateLogoUrlRunnable);
        }
    }
}
