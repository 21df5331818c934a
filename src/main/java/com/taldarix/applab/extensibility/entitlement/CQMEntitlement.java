/*
 * Cordova plugin behind the page's purchase-related actions: listing a collection's offers, buying
 * an offer, reading subscription state and restoring purchases. execute only dispatches. The first
 * three actions run on the injected background executor and answer the callback from there, so
 * execute returns true before any reply is sent. Failures reach the page as the numeric error
 * codes declared below, mapped from exceptions and operation states. Two rate limiters, each
 * allowing 60 calls per 60 seconds, guard the offer refresh and the subscription lookup.
 */
package com.taldarix.applab.extensibility.entitlement;

import com.taldarix.applab.MainApplication;
import com.taldarix.applab.ViewerExceptionCode;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.entitlement.EntitlementException;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.entitlement.Offer;
import com.taldarix.applab.extensibility.CQMCordovaPlugin;
import com.taldarix.applab.extensibility.RateLimiter;
import com.taldarix.applab.model.Collection;
import com.taldarix.applab.operation.OperationState;
import com.taldarix.applab.operation.PurchaseOperation;
import com.taldarix.applab.operation.RefreshOffersOperation;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.purchasing.PurchasingService;
import com.taldarix.applab.utils.DatabaseUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entitlement Service.  Exposes some methods related to in-app purchase.
 */
public class CQMEntitlement extends CQMCordovaPlugin {

    /**
     * Action names as sent by page scripts; they must match exactly, including case.
     */
    private static final String GET_OFFERS = "getOffers";
    private static final String PURCHASE_OFFER = "purchaseOffer";
    private static final String RESTORE_PURCHASES = "restorePurchases";
    private static final String GET_SUBSCRIPTION_INFO = "getSubscriptionInfo";

    /**
     * Numeric codes passed to callbackContext.error. Scripts see only these numbers, so changing a
     * value changes what the page receives.
     */
    private static final int UNKNOWN_ERROR = 0;
    private static final int NOT_SUPPORTED_ERROR = 1;
    private static final int INVALID_ARGUMENT_ERROR = 10;

    private static final int NETWORK_ERROR = 41;
    private static final int NETWORK_RATE_LIMIT_EXCEEDED = 42;

    private static final int STORE_ERROR = 70;
    private static final int STORE_PAYMENT_CANCELLED_ERROR = 71;
    private static final int STORE_PRODUCT_NOT_AVAILABLE_ERROR = 72;

    private static final int ENTITY_NOT_FOUND_ERROR = 61;
    private static final int PROJECT_CONFIGURATION_ERROR = 81;

    // 60 getOffers calls per minute
    private RateLimiter _getOffersLimiter = new RateLimiter(60, 60);

    // 60 getSubscriptionInfo calls per minute
    private RateLimiter _getSubscriptionInfoLimiter = new RateLimiter(60, 60);

    /**
     * All four services are filled by the application graph in initialize and are null until then.
     */
    @Inject
    EntitlementService _entitlementService;

    @Inject
    PurchasingService _purchasingService;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    DatabaseUtils _databaseUtils;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // super.initialize runs first, so _dpsWebViewContext is set before any purchase request
        // reads it.
        super.initialize(cordova, webView);
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Every recognised action sets this to true, including restorePurchases, even though the
        // asynchronous ones answer later.
        boolean actionHandled = false;

        if (GET_OFFERS.equals(action)) {
            actionHandled = true;

            // The lookup and any refresh block, so they run off the calling thread; args and
            // callbackContext are final so the runnable can capture them.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first argument is the collection name; a missing argument raises
                        // JSONException and is answered with UNKNOWN_ERROR.
                        String collectionId = args.getString(0);
                        // Looked up by name as the latest stored version; null leads to
                        // ENTITY_NOT_FOUND_ERROR below.
                        Collection collection = _databaseUtils.getLatestCollectionByName(collectionId);
                        if (collection != null) {
                            // Try to get the existing offers from local storage
                            List<Offer> offers = _entitlementService.getExistingOffers(collection);
                            // null means no stored offers. An empty list is not null and is
                            // returned as an empty array without a refresh.
                            if (offers == null) {
                                // We don't have offers stored locally.  Try to refresh them.  Note that there
                                // is local rate-limiting built in here.
                                if (_getOffersLimiter.isLimited()) {
                                    // Only refreshes count against the limiter, so answers from
                                    // stored offers are not limited. Example: after 60 refreshes
                                    // starting at second 0, a 61st at second 30 is refused because
                                    // the oldest is under 60 seconds old, and it is not recorded;
                                    // one at second 61 drops the oldest and goes through.
                                    callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                                    return;
                                }

                                RefreshOffersOperation operation = collection.refreshOffers();
                                // Blocks this worker thread until the refresh finishes; an
                                // interrupt lands in the catch below as UNKNOWN_ERROR.
                                operation.waitForCompletion();

                                if (operation.getState() == OperationState.COMPLETED) {
                                    // Ok, try again
                                    offers = _entitlementService.getExistingOffers(collection);
                                    if (offers == null) {
                                        callbackContext.error(UNKNOWN_ERROR);
                                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Successful refresh but no offers?");
                                        return;
                                    }
                                } else {
                                    // The refresh didn't succeed.
                                    if (operation.getThrowable() instanceof IOException) {
                                        // An IOException behind the failure maps to NETWORK_ERROR
                                        // (41); anything else, including no throwable, maps to
                                        // UNKNOWN_ERROR (0).
                                        callbackContext.error(NETWORK_ERROR);
                                    } else {
                                        callbackContext.error(UNKNOWN_ERROR);
                                    }
                                    return;
                                }
                            }

                            // The array keeps the order of the list from the entitlement service.
                            JSONArray offersArray = new JSONArray();
                            for (Offer currentOffer : offers) {
                                JSONObject offerData = offerToJSON(currentOffer);
                                offersArray.put(offerData);
                            }

                            callbackContext.success(offersArray);
                        } else {
                            callbackContext.error(ENTITY_NOT_FOUND_ERROR);
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Collection '%s' not found in database", collectionId);
                        }
                    } catch (JSONException | InterruptedException | OperationException ex) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, ex);
                    }
                }
            });
        } else if (PURCHASE_OFFER.equals(action)) {
            actionHandled = true;

            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no purchasing service bound, the request fails as STORE_ERROR
                        // before any argument is read.
                        if (_purchasingService == null) {
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "No purchasing configured");
                            callbackContext.error(STORE_ERROR);
                            return;
                        }

                        // The purchase needs the hosting activity, which comes only from the web
                        // view context.
                        if (_dpsWebViewContext == null) {
                            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "_dpsWebViewContext is NULL");
                            callbackContext.error(UNKNOWN_ERROR);
                            return;
                        }

                        String productIdentifier = args.getString(0);
                        // A null or empty product id is refused with INVALID_ARGUMENT_ERROR (10)
                        // before the store is contacted.
                        if (Strings.isNullOrEmpty(productIdentifier)) {
                            callbackContext.error(INVALID_ARGUMENT_ERROR);
                            return;
                        }

                        PurchaseOperation operation = _purchasingService.purchase(_dpsWebViewContext.getDpsActivity(), productIdentifier);
                        // Waits for the store flow to end; the callback is answered only after
                        // that.
                        operation.waitForCompletion();

                        if (operation.getState() == OperationState.COMPLETED) {
                            callbackContext.success();
                        } else {
                            // Maps the failure cause to a page code. Example: an
                            // EntitlementException with PAYMENT_CANCELLED yields 71, one with
                            // NETWORK_UNAVAILABLE yields 41 like a plain IOException, and any
                            // other cause yields 0.
                            Throwable th = operation.getThrowable();

                            int errorCode;
                            if (th instanceof IOException) {
                                errorCode = NETWORK_ERROR;
                            } else if (th instanceof EntitlementException) {
                                if (((EntitlementException) th).getErrorCode() == ViewerExceptionCode.PAYMENT_CANCELLED) {
                                    errorCode = STORE_PAYMENT_CANCELLED_ERROR;
                                } else if (((EntitlementException) th).getErrorCode() == ViewerExceptionCode.PRODUCT_NOT_AVAILABLE) {
                                    errorCode = STORE_PRODUCT_NOT_AVAILABLE_ERROR;
                                } else if (((EntitlementException) th).getErrorCode() == ViewerExceptionCode.STORE_ERROR) {
                                    errorCode = STORE_ERROR;
                                } else if (((EntitlementException) th).getErrorCode() == ViewerExceptionCode.PROJECT_CONFIGURATION) {
                                    errorCode = PROJECT_CONFIGURATION_ERROR;
                                } else if (((EntitlementException) th).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                                    errorCode = NETWORK_ERROR;
                                } else {
                                    errorCode = UNKNOWN_ERROR;
                                }
                            } else {
                                errorCode = UNKNOWN_ERROR;
                            }

                            callbackContext.error(errorCode);
                        }
                    } catch (JSONException | InterruptedException | OperationException ex) {
                        // Covers a missing argument, an interrupted wait and operation failures
                        // alike.
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, ex);
                    }
                }
            });
        } else if (GET_SUBSCRIPTION_INFO.equals(action)) {
            actionHandled = true;

            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The limiter is checked before anything else, so every call is counted.
                        if (_getSubscriptionInfoLimiter.isLimited()) {
                            callbackContext.error(NETWORK_RATE_LIMIT_EXCEEDED);
                            return;
                        }

                        // The result is a JSON text or null, and null is reported as JSON null
                        // below.
                        String subscriptionState = _entitlementService.getSubscriptionInfo();

                        // The reply holds an empty subscriptionOffers array and subscriptionState
                        // as a parsed object or null. If the state text is not a JSON object,
                        // parsing throws JSONException and the page gets UNKNOWN_ERROR.
                        JSONObject subscriptionInfo = new JSONObject();
                        // We don't support any subscription offers from within the folio so
                        // just return an empty array.
                        subscriptionInfo.put("subscriptionOffers", new JSONArray());
                        // If we're returning a state to Javascript it needs to be an object, so the
                        // JSON string is parsed.
                        subscriptionInfo.put("subscriptionState", (subscriptionState != null ? new JSONObject(subscriptionState) : JSONObject.NULL));

                        callbackContext.success(subscriptionInfo);
                    } catch (JSONException | EntitlementException ex) {
                        callbackContext.error(UNKNOWN_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, ex);
                    } catch (IOException ex) {
                        // An IOException from the lookup is reported as NETWORK_ERROR (41).
                        callbackContext.error(NETWORK_ERROR);
                        DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, ex);
                    }
                }
            });
        } else if (RESTORE_PURCHASES.equals(action)) {
            // Answered at once on the calling thread with NOT_SUPPORTED_ERROR (1), yet still
            // counted as handled.
            actionHandled = true;
            callbackContext.error(NOT_SUPPORTED_ERROR);
        } else {
            // Unknown actions get no reply from this method and make execute return false.
            DpsLog.e(DpsLogCategory.PLUGIN_ENTITLEMENT, "Unsupported method: %s", action);
        }

        return actionHandled;
    }

    /**
     * Converts one offer to the object sent to scripts, or returns null for a null offer.
     */
    private JSONObject offerToJSON(Offer offer) throws JSONException {
        JSONObject result = null;
        if (offer != null) {
            result = new JSONObject();
            // org.json drops a key when it is put with a Java null. The nullable fields below are
            // therefore wrapped in JSONObject.NULL so their keys stay present with a null value,
            // while productId is put as is.
            result.put("productId", offer.id);
            result.put("label", (offer.label != null ? offer.label : JSONObject.NULL));
            result.put("description", (offer.description != null ? offer.description : JSONObject.NULL));
            result.put("price", (offer.price != null ? offer.price : JSONObject.NULL));
            result.put("offerType", (offer.type != null ? offer.type : JSONObject.NULL));

            // Not currently supported
            result.put("subscriptionType", JSONObject.NULL);

            result.put("isFree", offer.isFree);
        }

        return result;
    }

}
