package com.taldarix.applab.operation;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.operation.exceptions.OperationException;
import com.taldarix.applab.signal.Signal;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs at most one operation per type and key: a request while one runs gets the running one.
 */
@Singleton
public class OperationManager
{
	private final Map<OperationTaskType, Map<Object, Operation<?>>> _running = new EnumMap<>(OperationTaskType.class);

	@Inject
	public OperationManager()
	{
	}

	/**
	 * Starts the creator's operation unless one of that type and key runs.
	 *
	 * @param highPriority whether the operation goes before others; all run at once here
	 * @return the running operation, or null when the creator could not make one
	 */
	public Operation<?> requestOperation(final OperationTaskType type, final Object key, OperationCreator creator, boolean highPriority)
	{
		final Operation<?> operation;
		synchronized (_running)
		{
			Map<Object, Operation<?>> running = getRunning(type);
			Operation<?> current = running.get(key);
			if (current != null)
			{
				return current;
			}
			try
			{
				operation = creator.createOperation();
			}
			catch (OperationException e)
			{
				DpsLog.e(DpsLogCategory.MODEL, e, "Unable to create the %s operation for %s", type, key);
				return null;
			}
			running.put(key, operation);
		}
		operation.getRemovedSignal().add(new Signal.Handler()
		{
			@Override
			public void onDispatch(Object data)
			{
				synchronized (_running)
				{
					getRunning(type).remove(key, operation);
				}
			}
		});
		try
		{
			operation.start();
		}
		catch (OperationException e)
		{
			DpsLog.e(DpsLogCategory.MODEL, e, "Unable to start the %s operation for %s", type, key);
		}
		return operation;
	}

	/**
	 * Cancels the running operation of that type and key; a null key cancels nothing.
	 */
	public void cancelOperation(OperationTaskType type, Object key)
	{
		Operation<?> operation;
		synchronized (_running)
		{
			operation = key == null ? null : getRunning(type).get(key);
		}
		if (operation != null)
		{
			operation.cancel();
		}
	}

	private Map<Object, Operation<?>> getRunning(OperationTaskType type)
	{
		Map<Object, Operation<?>> running = _running.get(type);
		if (running == null)
		{
			running = new HashMap<>();
			_running.put(type, running);
		}
		return running;
	}
}
