/*
 * An injectable source of new signals. Each SignalImpl keeps its regular and one-shot handlers in
 * two copy-on-write lists, and dispatch walks the regular list while consulting the one-shot list.
 */
package com.taldarix.applab.signal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates signals.
 */
@Singleton
public class SignalFactory
{
	@Inject
	public SignalFactory()
	{
	}

	public <T> SignalImpl<T> createSignal()
	{
		return new SignalImpl<T>();
	}

	/**
	 * A signal that its owner dispatches. Handlers may add or remove handlers while a dispatch
	 * runs; those changes apply from the next dispatch on.
	 */
	public static class SignalImpl<T> implements Signal<T>
	{
		private final List<Handler<T>> _handlers = new CopyOnWriteArrayList<Handler<T>>();
		private final List<Handler<T>> _onceHandlers = new CopyOnWriteArrayList<Handler<T>>();

		@Override
		public void add(Handler<T> handler)
		{
			// A handler that is already present is not added again, so it runs only once per
			// dispatch.
			if (!_handlers.contains(handler))
			{
				_handlers.add(handler);
			}
		}

		@Override
		public void addOnce(Handler<T> handler)
		{
			add(handler);
			// Registering a handler that was already added through add also marks it as one-shot.
			_onceHandlers.add(handler);
		}

		@Override
		public void remove(Handler<T> handler)
		{
			_handlers.remove(handler);
			_onceHandlers.remove(handler);
		}

		public void dispatch(T data)
		{
			for (Handler<T> handler : _handlers)
			{
				// A one-shot handler is unsubscribed before it runs, so a dispatch it starts from
				// inside onDispatch does not reach it again.
				if (_onceHandlers.remove(handler))
				{
					_handlers.remove(handler);
				}
				handler.onDispatch(data);
			}
		}
	}
}
