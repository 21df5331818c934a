package com.taldarix.applab.entitlement;

/**
 * Represents the response from the subscriptions endpoint.
 */
public class SubscriptionsResponse extends EntitlementResponse {

    /**
     * Starts null, so readers must handle a response without any state.
     */
    public String subscriptionState = null;
}
