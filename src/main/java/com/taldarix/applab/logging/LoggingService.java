/*
 * Sends client event records to the logging service. A LogBuilder collects named fields in
 * insertion order. send adds a timestamp on the calling thread, then serializes the record to JSON
 * with Jackson and POSTs it on the background executor. Failures never reach the caller; a refused
 * request is logged as a warning and any exception as an error.
 */
package com.taldarix.applab.logging;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldarix.applab.configuration.SettingsService;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.HttpUtils;
import com.taldarix.applab.utils.concurrent.BackgroundExecutor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends client events to the logging service, in the background.
 */
@Singleton
public class LoggingService
{
	public enum ClientEvent
	{
		UpdateError,
		ArticleDownloadError,
		ArticleManifestError,
		DynamicBannerDownloadError,
		DynamicBannerManifestError
	}

	public enum ClientEventErrorType
	{
		unexpectedResponse
	}

	/**
	 * Jackson writes its public fields as a nested JSON object under "payload".
	 */
	public static class ClientEventPayload
	{
		public String httpStatusCode;
		public String message;
	}

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject BackgroundExecutor _executor;

	/**
	 * One mapper is shared by all sends of this singleton.
	 */
	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public LoggingService()
	{
	}

	public LogBuilder createLogBuilder()
	{
		return new LogBuilder();
	}

	/**
	 * One client event record.
	 */
	public class LogBuilder
	{
		/**
		 * A LinkedHashMap keeps the JSON keys in the order the setters were called. Calling a
		 * setter twice keeps the key's first position with the later value.
		 */
		private final Map<String, Object> _record = new LinkedHashMap<>();

		public LogBuilder setEntityId(String entityId)
		{
			_record.put("entityId", entityId);
			return this;
		}

		public LogBuilder setClientEvent(ClientEvent clientEvent)
		{
			// Enums are stored by name(), so the JSON holds, for example, "UpdateError".
			_record.put("clientEvent", clientEvent.name());
			return this;
		}

		public LogBuilder setClientEventErrorType(ClientEventErrorType errorType)
		{
			_record.put("clientEventErrorType", errorType.name());
			return this;
		}

		public LogBuilder setMessage(String message)
		{
			_record.put("message", message);
			return this;
		}

		public LogBuilder setPayload(ClientEventPayload payload)
		{
			_record.put("payload", payload);
			return this;
		}

		/**
		 * Posts the event to the logging endpoint; a failure is only logged here.
		 */
		public void send()
		{
			// The timestamp is wall-clock milliseconds, taken when send is called rather than when
			// the request runs.
			_record.put("timestamp", System.currentTimeMillis());
			_executor.execute(() ->
			{
				try
				{
					// The map is serialized on the executor thread, so it holds whatever the
					// builder contains when the task runs.
					RequestBody body = RequestBody.create(JSON, _mapper.writeValueAsBytes(_record));
					// Posts to the settings' logging endpoint followed by "/events".
					// Try-with-resources closes the response whether or not the request succeeded.
					try (Response response = _httpUtils.getHttpClient().newCall(_httpUtils.createRequestBuilder()
							.url(_settingsService.getLoggingEndpoint() + "/events").post(body).build()).execute())
					{
						if (!response.isSuccessful())
						{
							// A non-2xx status is logged with its code and not retried.
							DpsLog.w(DpsLogCategory.DELIVERY, "Client event refused: %d", response.code());
						}
					}
				}
				catch (Exception e)
				{
					DpsLog.e(DpsLogCategory.DELIVERY, e, "Unable to send a client event");
				}
			});
		}
	}
}
