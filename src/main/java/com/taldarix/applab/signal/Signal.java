/*
 * The subscription side of a signal: holders can add and remove handlers, while dispatching is
 * left to implementations such as SignalFactory.SignalImpl.
 */
package com.taldarix.applab.signal;

/**
 * A source of events that handlers subscribe to.
 */
public interface Signal<T>
{
	/**
	 * Receives each dispatched value.
	 */
	interface Handler<T>
	{
		void onDispatch(T data);
	}

	void add(Handler<T> handler);

	/**
	 * Adds a handler that is removed after the first dispatch it receives.
	 */
	void addOnce(Handler<T> handler);

	void remove(Handler<T> handler);
}
