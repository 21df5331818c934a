package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's outside services, on this machine, serving the files under stubs/data.
 * It listens where the app's res/raw/application_settings.xml points the configuration service. It is not the real service: it answers what the app asks with the data it
 * has. {@code ${base}} in a served text file becomes this server's base URL.
 *
 * Configuration service: {@code GET /config/1?role=viewer} answers stubs/data/config/viewer.xml.
 * Delivery service: {@link EdgeStandIn}; entitlement and sign-in services: {@link EntitlementStandIn};
 * logging service: {@code POST /logging/events} takes client events and answers 204.
 */
public final class StandInServer
{
	public static final String BASE = configurationServiceUrl().replaceFirst("(//[^/]+).*", "$1");

	private static HttpServer _server;

	private StandInServer()
	{
	}

	/**
	 * Starts the server once; a port already served (by another class loader's copy) is left as it is.
	 */
	public static synchronized void start() throws IOException
	{
		if (_server != null)
		{
			return;
		}
		try
		{
			URI base = URI.create(BASE);
			HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
			server.createContext("/config/1", StandInServer::configuration);
			server.createContext("/edge/", EdgeStandIn::handle);
			server.createContext("/entitlement/projects/", EntitlementStandIn::entitlement);
			server.createContext("/amas/signin", EntitlementStandIn::signIn);
			server.createContext("/amas/web/signin", EntitlementStandIn::webSignIn);
			server.createContext("/logging/events", StandInServer::logging);
			server.start();
			_server = server;
		}
		catch (BindException e)
		{
			// Served already.
		}
	}

	private static void configuration(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.contains("role=viewer"))
		{
			send(exchange, 400, "text/plain", "unknown role".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendFile(exchange, data("config/viewer.xml"), "application/xml");
	}

	private static void logging(HttpExchange exchange) throws IOException
	{
		// The events are read and dropped: nothing is stored or checked, so any body answers 204.
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(204, -1);
		exchange.close();
	}

	private static String configurationServiceUrl()
	{
		try
		{
			String settings = new String(Files.readAllBytes(Paths.get("src/main/res/raw/application_settings.xml")), StandardCharsets.UTF_8);
			Matcher matcher = Pattern.compile("<ConfigurationService>\\s*(.*?)\\s*</ConfigurationService>").matcher(settings);
			if (!matcher.find())
			{
				throw new IllegalStateException("No configuration service in the settings");
			}
			return matcher.group(1);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static Path data(String path)
	{
		return Paths.get("stubs", "data").resolve(path);
	}

	static void sendFile(HttpExchange exchange, Path file, String contentType) throws IOException
	{
		if (!Files.isRegularFile(file))
		{
			send(exchange, 404, "text/plain", ("no " + file).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = Files.readAllBytes(file);
		if (contentType.startsWith("text/") || contentType.contains("xml") || contentType.contains("json"))
		{
			body = new String(body, StandardCharsets.UTF_8).replace("${base}", BASE).getBytes(StandardCharsets.UTF_8);
		}
		send(exchange, 200, contentType, body);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static URI uri(String path)
	{
		return URI.create(BASE + path);
	}
}
