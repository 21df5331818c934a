/*
 * Nine plain constants naming categories of viewer request failure, with no fields or behavior.
 */
package com.taldarix.applab;

/**
 * Why a request of the viewer failed.
 */
public enum ViewerExceptionCode
{
	BAD_RESPONSE,
	ENTITLEMENT_ERROR,
	NETWORK_UNAVAILABLE,
	NOT_FOUND,
	PAYMENT_CANCELLED,
	PRODUCT_NOT_AVAILABLE,
	PROJECT_CONFIGURATION,
	SEARCH_COLLECTION_NO_RESULTS,
	STORE_ERROR
}
