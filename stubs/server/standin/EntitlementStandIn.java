package standin;

import com.damnhandy.uri.template.UriTemplate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.taldarix.applab.entitlement.EntitlementService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the entitlement and sign-in services, not the real ones, answering from
 * stubs/data/entitlement/project.json. Sign-in ({@code POST /amas/signin}, form username and
 * password) takes only the users listed there. The web sign-in page ({@code GET /amas/web/signin}
 * with uuid and redirectUrl, a URI template) posts its form to itself and redirects to redirectUrl
 * with errorCode, errorMessage and requestId; a user signed in there is handed to the device of
 * that uuid (the {@code x-dps-device-id} header) once, as the authToken of its next project
 * request. Under {@code /entitlement/projects/<id>}: the project with an access ticket,
 * {@code /entitlements?productIds=}, {@code /offers?productIds=}, {@code /subscriptions} (the
 * signed-in user's subscriptionState, 401 for an unknown auth token) and
 * {@code POST /contentVisibility}. An entitlement, and a ticket for its product, is given only for
 * a product the data lists for the signed-in user.
 */
final class EntitlementStandIn
{
	/** Ticket to the products it entitles to. */
	static final Map<String, Set<String>> TICKETS = new ConcurrentHashMap<>();

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** Auth token to user name. */
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	/** Device id to the auth token of a web sign-in not yet handed to the device. */
	private static final Map<String, String> DEVICE_SESSIONS = new ConcurrentHashMap<>();

	private EntitlementStandIn()
	{
	}

	static String sign(String ticket)
	{
		// No key is used: a signature is the ticket text behind a fixed prefix, and every
		// signingKeyId given is the same fixed string.
		return "signed:" + ticket;
	}

	private static String issueTicket(Set<String> products)
	{
		String ticket = UUID.randomUUID().toString();
		TICKETS.put(ticket, products);
		return ticket;
	}

	static void signIn(HttpExchange exchange) throws IOException
	{
		String authToken = authenticate(EdgeStandIn.query(URI.create("?" + read(exchange.getRequestBody()))));
		if (authToken == null)
		{
			StandInServer.send(exchange, 401, "text/plain", "unknown user".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendJson(exchange, MAPPER.createObjectNode().put("authToken", authToken));
	}

	/**
	 * A new auth token for the user of the form's username and password, or null.
	 */
	private static String authenticate(Map<String, String> form) throws IOException
	{
		for (JsonNode user : data().path("users"))
		{
			if (user.path("username").asText().equals(form.get("username")) && user.path("password").asText().equals(form.get("password")))
			{
				String authToken = UUID.randomUUID().toString();
				// Auth tokens are kept in memory until the server stops; none ever expires, and
				// each sign-in adds a new one.
				SESSIONS.put(authToken, user.path("username").asText());
				return authToken;
			}
		}
		return null;
	}

	/**
	 * The web sign-in page (GET), and its form's answer (POST): a redirect to the app's
	 * redirectUrl.
	 */
	static void webSignIn(HttpExchange exchange) throws IOException
	{
		if ("GET".equals(exchange.getRequestMethod()))
		{
			Map<String, String> query = EdgeStandIn.query(exchange.getRequestURI());
			String requestId = UUID.randomUUID().toString();
			String cancel = redirect(query.get("redirectUrl"), "user_cancelled", "Cancelled by the user", requestId);
			String page = "<!DOCTYPE html><html><body><form method=\"post\" action=\"/amas/web/signin\">"
					+ "<input name=\"username\"><input name=\"password\" type=\"password\">"
					+ hidden("uuid", query.get("uuid")) + hidden("redirectUrl", query.get("redirectUrl")) + hidden("requestId", requestId)
					+ "<button type=\"submit\">Sign in</button></form><a href=\"" + escape(cancel) + "\">Cancel</a></body></html>";
			StandInServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> form = EdgeStandIn.query(URI.create("?" + read(exchange.getRequestBody())));
		String authToken = authenticate(form);
		if (authToken != null)
		{
			DEVICE_SESSIONS.put(form.get("uuid"), authToken);
		}
		exchange.getResponseHeaders().set("Location", authToken != null ? redirect(form.get("redirectUrl"), null, null, form.get("requestId"))
				: redirect(form.get("redirectUrl"), "error", "Unknown user or wrong password", form.get("requestId")));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static String redirect(String template, String errorCode, String errorMessage, String requestId)
	{
		Map<String, Object> values = new HashMap<>();
		values.put("requestId", requestId);
		if (errorCode != null)
		{
			values.put("errorCode", errorCode);
			values.put("errorMessage", errorMessage);
		}
		return UriTemplate.fromTemplate(template).set(values).expand();
	}

	private static String hidden(String name, String value)
	{
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
	}

	private static String escape(String text)
	{
		return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	static void entitlement(HttpExchange exchange) throws IOException
	{
		JsonNode data = data();
		String authToken = exchange.getRequestHeaders().getFirst(EntitlementService.AUTH_TOKEN_HEADER);
		Set<String> userProducts = userProducts(data, authToken);
		String path = exchange.getRequestURI().getPath().replaceFirst("^/entitlement/projects/[^/]+", "");
		String productIds = EdgeStandIn.query(exchange.getRequestURI()).get("productIds");
		ObjectNode answer = MAPPER.createObjectNode();
		if (path.isEmpty())
		{
			answer.setAll((ObjectNode) data.path("project"));
			String ticket = issueTicket(Collections.<String>emptySet());
			answer.putObject("accessTicket").put("signature", sign(ticket)).put("signingKeyId", "stand-in").put("ticket", ticket);
			String deviceId = exchange.getRequestHeaders().getFirst(EntitlementService.DEVICE_ID_HEADER);
			String webAuthToken = deviceId == null ? null : DEVICE_SESSIONS.remove(deviceId);
			if (webAuthToken != null)
			{
				answer.put("authToken", webAuthToken);
			}
		}
		else if (path.equals("/subscriptions"))
		{
			if (authToken != null && !SESSIONS.containsKey(authToken))
			{
				StandInServer.send(exchange, 401, "text/plain", "unknown auth token".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonNode state = user(data, authToken).path("subscriptionState");
			answer.put("subscriptionState", state.isMissingNode() ? null : MAPPER.writeValueAsString(state));
		}
		else if (path.equals("/entitlements") && productIds != null)
		{
			ArrayNode entitlements = answer.putArray("entitlements");
			for (String productId : productIds.split(","))
			{
				ObjectNode entitlement = entitlements.addObject().put("productId", productId).put("isEntitlement", userProducts.contains(productId));
				if (userProducts.contains(productId))
				{
					String ticket = issueTicket(Collections.singleton(productId));
					entitlement.put("signature", sign(ticket)).put("signingKeyId", "stand-in").put("accessTicket", ticket);
				}
			}
		}
		else if (path.equals("/offers") && productIds != null)
		{
			ArrayNode offers = answer.putArray("offers");
			for (String productId : productIds.split(","))
			{
				if (data.path("offers").has(productId))
				{
					offers.add(data.path("offers").get(productId));
				}
			}
		}
		else if (path.equals("/contentVisibility") && "POST".equals(exchange.getRequestMethod()))
		{
			ObjectNode visibility = answer.putObject("contentVisibilityMap");
			for (Iterator<Map.Entry<String, JsonNode>> collections = MAPPER.readTree(exchange.getRequestBody()).fields(); collections.hasNext(); )
			{
				Map.Entry<String, JsonNode> collection = collections.next();
				boolean isVisible = false;
				for (JsonNode productId : collection.getValue())
				{
					isVisible |= userProducts.contains(productId.asText());
				}
				visibility.put(collection.getKey(), isVisible);
			}
		}
		else
		{
			StandInServer.send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendJson(exchange, answer);
	}

	private static Set<String> userProducts(JsonNode data, String authToken)
	{
		Set<String> products = new HashSet<>();
		user(data, authToken).path("productIds").forEach(productId -> products.add(productId.asText()));
		return products;
	}

	/**
	 * The data of the user signed in with the auth token, or a missing node.
	 */
	private static JsonNode user(JsonNode data, String authToken)
	{
		String username = authToken == null ? null : SESSIONS.get(authToken);
		for (JsonNode user : data.path("users"))
		{
			if (user.path("username").asText().equals(username))
			{
				return user;
			}
		}
		return MAPPER.missingNode();
	}

	private static JsonNode data() throws IOException
	{
		return MAPPER.readTree(StandInServer.data("entitlement/project.json").toFile());
	}

	private static String read(InputStream in) throws IOException
	{
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void sendJson(HttpExchange exchange, JsonNode answer) throws IOException
	{
		StandInServer.send(exchange, 200, "application/json", MAPPER.writeValueAsBytes(answer));
	}
}
