package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.taldarix.applab.entitlement.EntitlementService;
import com.taldarix.applab.operation.VersionedEntityMimeTypes;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the delivery (edge) service, not the real one: answers GET and HEAD of the
 * entities in stubs/data/edge/publication.json by href, with the versioned media type of each
 * and new x-dps-edgeauth-* headers. A request must carry a token this stand-in gave (a header,
 * or edgeAuthToken in the query), or the signature of a ticket the entitlement stand-in gave (401 otherwise). Element lists come in
 * pages of two; {@code <publication>/search?q=} and its elements answer from the same data;
 * {@code <publication>/logo} redirects to the logo image with a token in its query.
 * A token's scope is "contents" unless the entity is protected and the request's ticket holds
 * none of its products. Images ({@code .png}) answer from the files under stubs/data/edge.
 * Other paths answer the files under stubs/data/edge/files (manifests, pages, shared
 * resources), and {@code /articles/<name>/...} those of stubs/data/edge/articles; a file in the
 * folder of a protected entity needs a token given for one of its products (403 otherwise).
 */
public final class EdgeStandIn
{
	/** Entities that a test has changed on the server, by href: they stand in for the data's. */
	public static final Map<String, JsonNode> CHANGED = new ConcurrentHashMap<>();

	static final int PAGE_SIZE = 2;
	static final long TOKEN_LIFETIME_SECONDS = 3600;

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** Token to the products of the ticket it was given for. */
	private static final Map<String, Set<String>> TOKENS = new ConcurrentHashMap<>();
	private static final Map<String, String> MEDIA_TYPES = new HashMap<>();
	private static final Map<String, String> FILE_TYPES = new HashMap<>();

	static
	{
		MEDIA_TYPES.put("publication", VersionedEntityMimeTypes.PUBLICATION);
		MEDIA_TYPES.put("collection", VersionedEntityMimeTypes.VIEW);
		MEDIA_TYPES.put("article", VersionedEntityMimeTypes.ARTICLE);
		MEDIA_TYPES.put("dynamicBanner", VersionedEntityMimeTypes.DYNAMIC_BANNER);
		MEDIA_TYPES.put("layout", VersionedEntityMimeTypes.LAYOUT);
		MEDIA_TYPES.put("cardTemplate", VersionedEntityMimeTypes.CARD_TEMPLATE);
		FILE_TYPES.put("png", "image/png");
		FILE_TYPES.put("html", "text/html");
		FILE_TYPES.put("css", "text/css");
		FILE_TYPES.put("json", "application/json");
		FILE_TYPES.put("xml", "application/xml");
		FILE_TYPES.put("pdf", "application/pdf");
	}

	private EdgeStandIn()
	{
	}

	static void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		String path = uri.getPath().substring("/edge".length());
		String keyword = query(uri).get("q");
		if (path.matches("/publication/[^/]+/logo"))
		{
			logo(exchange, path);
			return;
		}
		Set<String> products = authorize(exchange);
		if (products == null)
		{
			StandInServer.send(exchange, 401, "text/plain", "not authorized".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.endsWith(".png"))
		{
			StandInServer.sendFile(exchange, StandInServer.data("edge" + path), "image/png");
			return;
		}
		JsonNode data = ((ObjectNode) MAPPER.readTree(StandInServer.data("edge/publication.json").toFile())).setAll(CHANGED);
		JsonNode body;
		String mediaType;
		if (path.endsWith("/search/elements"))
		{
			body = page(search(data, keyword), uri, path + "?q=" + keyword);
			mediaType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
		}
		else if (path.endsWith("/search") && data.has(path))
		{
			ObjectNode search = ((ObjectNode) data.get(path)).deepCopy();
			search.put("searchKeyword", keyword);
			search.put("selfHref", path + "?q=" + keyword);
			((ObjectNode) search.get("links")).putObject("elements").put("href", path + "/elements?q=" + keyword);
			body = search;
			mediaType = VersionedEntityMimeTypes.SEARCH;
		}
		else if (path.endsWith("/elements") && data.has(path))
		{
			body = page((ArrayNode) data.get(path).get("elements"), uri, path);
			mediaType = VersionedEntityMimeTypes.VIEW_ELEMENTS;
		}
		else if (path.endsWith("/productIds"))
		{
			body = data.get(path);
			mediaType = VersionedEntityMimeTypes.PRODUCT_IDS;
		}
		else
		{
			body = data.get(path);
			mediaType = body == null ? null : MEDIA_TYPES.get(body.path("entityType").asText());
			Path file = StandInServer.data((path.startsWith("/articles/") ? "edge" : "edge/files") + path);
			if (body == null && Files.isRegularFile(file))
			{
				sendFile(exchange, data, path, file, products);
				return;
			}
		}
		if (body == null || mediaType == null)
		{
			StandInServer.send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}

		String token = UUID.randomUUID().toString();
		TOKENS.put(token, products);
		exchange.getResponseHeaders().set("x-dps-edgeauth-token", token);
		exchange.getResponseHeaders().set("x-dps-edgeauth-expires-at", Long.toString(System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS));
		exchange.getResponseHeaders().set("x-dps-edgeauth-scope", isVisible(body, products) ? "contents" : "metadata");
		if ("HEAD".equals(exchange.getRequestMethod()))
		{
			exchange.getResponseHeaders().set("Content-Type", mediaType);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		StandInServer.send(exchange, 200, mediaType, MAPPER.writeValueAsBytes(body));
	}

	/**
	 * A publication's logo, asked for with no token: a redirect to its image, with a token of
	 * its own in the query, for a publication of the data; 404 for another.
	 */
	private static void logo(HttpExchange exchange, String path) throws IOException
	{
		JsonNode data = MAPPER.readTree(StandInServer.data("edge/publication.json").toFile());
		if (!data.has(path.substring(0, path.length() - "/logo".length())))
		{
			StandInServer.send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, Collections.<String>emptySet());
		exchange.getResponseHeaders().set("Location", StandInServer.uri("/edge/thumbnails/logo.png?edgeAuthToken=" + token).toString());
		StandInServer.send(exchange, 302, "text/plain", new byte[0]);
	}

	private static void sendFile(HttpExchange exchange, JsonNode data, String path, Path file, Set<String> products) throws IOException
	{
		for (Iterator<String> hrefs = data.fieldNames(); hrefs.hasNext(); )
		{
			String href = hrefs.next();
			if (path.startsWith(href + "/") && !isVisible(data.get(href), products))
			{
				StandInServer.send(exchange, 403, "text/plain", ("not entitled to " + href).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		String name = file.getFileName().toString();
		String extension = name.substring(name.lastIndexOf('.') + 1);
		StandInServer.sendFile(exchange, file, FILE_TYPES.getOrDefault(extension, "application/octet-stream"));
	}

	/**
	 * The products the request may use, or null when it is not authorized.
	 */
	private static Set<String> authorize(HttpExchange exchange)
	{
		String token = exchange.getRequestHeaders().getFirst("x-dps-edgeauth-token");
		token = token != null ? token : query(exchange.getRequestURI()).get("edgeAuthToken");
		if (token != null)
		{
			// Tokens are kept until the server stops and their expires-at time is never checked,
			// so a token given here goes on working after that time.
			return TOKENS.get(token);
		}
		String ticket = exchange.getRequestHeaders().getFirst(EntitlementService.TICKET_HEADER);
		String signature = exchange.getRequestHeaders().getFirst(EntitlementService.SIGNATURE_HEADER);
		if (ticket == null || signature == null)
		{
			return null;
		}
		ticket = new String(Base64.getDecoder().decode(ticket), StandardCharsets.UTF_8);
		// The signature is checked only against the ticket with a fixed prefix
		// (EntitlementStandIn.sign); no key or signing algorithm is involved.
		return signature.equals(EntitlementStandIn.sign(ticket)) ? EntitlementStandIn.TICKETS.get(ticket) : null;
	}

	private static boolean isVisible(JsonNode entity, Set<String> products)
	{
		if (!"PROTECTED".equals(entity.path("accessState").asText()))
		{
			return true;
		}
		for (JsonNode productId : entity.path("productIds"))
		{
			if (products.contains(productId.asText()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shells of the collections, articles and banners whose title holds the keyword.
	 */
	private static ArrayNode search(JsonNode data, String keyword)
	{
		ArrayNode results = MAPPER.createArrayNode();
		for (Iterator<Map.Entry<String, JsonNode>> entries = data.fields(); entries.hasNext(); )
		{
			Map.Entry<String, JsonNode> entry = entries.next();
			JsonNode entity = entry.getValue();
			String type = entity.path("entityType").asText();
			boolean isContent = type.equals("collection") || type.equals("article") || type.equals("dynamicBanner");
			if (keyword != null && isContent && !entry.getKey().endsWith("/search")
					&& entity.path("title").asText().toLowerCase().contains(keyword.toLowerCase()))
			{
				ObjectNode shell = results.addObject();
				for (String field : new String[]{"entityType", "entityId", "version", "name", "title"})
				{
					shell.set(field, entity.get(field));
				}
				shell.put("selfHref", entry.getKey());
				shell.put("isShell", true);
			}
		}
		return results;
	}

	/**
	 * The page of the "page" query parameter (from 1), with the link to the next one.
	 */
	private static JsonNode page(ArrayNode elements, URI uri, String href)
	{
		String pageParameter = query(uri).get("page");
		int page = pageParameter == null ? 1 : Integer.parseInt(pageParameter);
		ObjectNode result = MAPPER.createObjectNode();
		ArrayNode pageElements = result.putArray("elements");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(elements.size(), page * PAGE_SIZE); i++)
		{
			pageElements.add(elements.get(i));
		}
		result.put("totalNumberOfItems", elements.size());
		if (page * PAGE_SIZE < elements.size())
		{
			result.putObject("links").putObject("next").put("href", href + (href.contains("?") ? "&" : "?") + "page=" + (page + 1));
		}
		return result;
	}

	static Map<String, String> query(URI uri)
	{
		Map<String, String> parameters = new HashMap<>();
		if (uri.getRawQuery() != null)
		{
			for (String parameter : uri.getRawQuery().split("&"))
			{
				String[] nameValue = parameter.split("=", 2);
				parameters.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}
}
