package standin;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the entitlement and sign-in services, not the real ones, answering from
 * stubs/data/entitlement/project.json. Sign-in ({@code POST /amas/signin}, form username and
 * password) takes only the users listed there. Under {@code /entitlement/projects/<id>}: the
 * project with an access ticket, {@code /entitlements?productIds=}, {@code /offers?productIds=}
 * and {@code POST /contentVisibility}. An entitlement, and a ticket for its product, is given
 * only for a product the data lists for the signed-in user.
 */
final class EntitlementStandIn
{
	/** Ticket to the products it entitles to. */
	static final Map<String, Set<String>> TICKETS = new ConcurrentHashMap<>();

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** Auth token to user name. */
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

	private EntitlementStandIn()
	{
	}

	static String sign(String ticket)
	{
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
		Map<String, String> form = EdgeStandIn.query(URI.create("?" + read(exchange.getRequestBody())));
		for (JsonNode user : data().path("users"))
		{
			if (user.path("username").asText().equals(form.get("username")) && user.path("password").asText().equals(form.get("password")))
			{
				String authToken = UUID.randomUUID().toString();
				SESSIONS.put(authToken, user.path("username").asText());
				sendJson(exchange, MAPPER.createObjectNode().put("authToken", authToken));
				return;
			}
		}
		StandInServer.send(exchange, 401, "text/plain", "unknown user".getBytes(StandardCharsets.UTF_8));
	}

	static void entitlement(HttpExchange exchange) throws IOException
	{
		JsonNode data = data();
		Set<String> userProducts = userProducts(data, exchange.getRequestHeaders().getFirst(EntitlementService.AUTH_TOKEN_HEADER));
		String path = exchange.getRequestURI().getPath().replaceFirst("^/entitlement/projects/[^/]+", "");
		String productIds = EdgeStandIn.query(exchange.getRequestURI()).get("productIds");
		ObjectNode answer = MAPPER.createObjectNode();
		if (path.isEmpty())
		{
			answer.setAll((ObjectNode) data.path("project"));
			String ticket = issueTicket(Collections.<String>emptySet());
			answer.putObject("accessTicket").put("signature", sign(ticket)).put("signingKeyId", "stand-in").put("ticket", ticket);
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
		String username = authToken == null ? null : SESSIONS.get(authToken);
		for (JsonNode user : data.path("users"))
		{
			if (user.path("username").asText().equals(username))
			{
				user.path("productIds").forEach(productId -> products.add(productId.asText()));
			}
		}
		return products;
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
