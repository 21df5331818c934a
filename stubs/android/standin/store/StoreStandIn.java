package standin.store;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which can't be had here. It is not the store: it
 * sells nothing, and a purchase flow ends as the user would end it without paying
 * ({@link Response#USER_CANCELED}), unless a test has set how the next one ends
 * ({@link #setNextResponse}).
 */
public final class StoreStandIn
{
	/**
	 * How a purchase flow ended, as the store's billing service reports it.
	 */
	public enum Response
	{
		OK,
		USER_CANCELED,
		SERVICE_UNAVAILABLE,
		ITEM_UNAVAILABLE,
		ERROR
	}

	private static Response _nextResponse = null;

	private StoreStandIn()
	{
	}

	/**
	 * For tests: how the next purchase flow ends; only this makes one end paid.
	 */
	public static synchronized void setNextResponse(Response response)
	{
		_nextResponse = response;
	}

	/**
	 * Runs the purchase flow of the product over the activity and answers how it ended.
	 */
	public static synchronized Response launchPurchaseFlow(Activity activity, String productId)
	{
		// The activity and product id go unused: no purchase screen is shown and nothing is
		// bought.
		Response response = _nextResponse == null ? Response.USER_CANCELED : _nextResponse;
		_nextResponse = null;
		return response;
	}
}
