/*
 * Reads the delivery service's JSON answers into descriptor objects with one shared Jackson mapper
 * that skips properties the descriptors lack. The typed parse methods all go through parse, which
 * wraps read failures in EntityDeliveryServiceParserException. parseLayout adds a second step that
 * turns the card templates inside a layout's link into typed descriptors. The remaining methods
 * build a shell layout from a link, and turn a token's absolute expiry into a timestamp and
 * lifetime.
 */
package com.taldarix.applab.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldarix.applab.model.vo.CardTemplateDescriptor;
import com.taldarix.applab.model.vo.DynamicBannerDescriptor;
import com.taldarix.applab.model.vo.ElementsDescriptor;
import com.taldarix.applab.model.vo.EntityDescriptor;
import com.taldarix.applab.model.vo.LayoutDescriptor;
import com.taldarix.applab.model.vo.LinkDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the delivery service's JSON into descriptors; the JSON names are the descriptors' field
 * names.
 */
@Singleton
public class EntityDeliveryServiceParser
{
	/**
	 * Unknown properties are ignored, so JSON fields that the descriptors lack do not fail a
	 * parse.
	 */
	private final ObjectMapper _mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Inject
	public EntityDeliveryServiceParser()
	{
	}

	/**
	 * Jackson's parse and mapping errors are IOExceptions, so each of them arrives here wrapped
	 * with the type's simple name, such as "Unable to read a LayoutDescriptor".
	 */
	public <D> D parse(InputStream json, Class<D> type) throws EntityDeliveryServiceParserException
	{
		try
		{
			return _mapper.readValue(json, type);
		}
		catch (IOException e)
		{
			throw new EntityDeliveryServiceParserException("Unable to read a " + type.getSimpleName(), e);
		}
	}

	public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException
	{
		return parse(json, DynamicBannerDescriptor.class);
	}

	public ElementsDescriptor parseElements(InputStream json) throws EntityDeliveryServiceParserException
	{
		return parse(json, ElementsDescriptor.class);
	}

	/**
	 * Reads a layout; the card templates of its "cardTemplates" link become descriptors.
	 */
	public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException
	{
		// The generic parse leaves the link's extra data as plain maps and lists.
		LayoutDescriptor desc = parse(json, LayoutDescriptor.class);
		LinkDescriptor link = desc.links == null ? null : desc.links.get("cardTemplates");
		if (link != null && link.otherData.get("cardTemplates") != null)
		{
			// The untyped "cardTemplates" value is converted to a typed list and stored back under
			// the same key, so readers of the link get CardTemplateDescriptor objects; a layout
			// without links or without that entry is returned as parsed.
			List<CardTemplateDescriptor> cardTemplates = _mapper.convertValue(link.otherData.get("cardTemplates"),
					new TypeReference<List<CardTemplateDescriptor>>() {});
			link.otherData.put("cardTemplates", cardTemplates);
		}
		return desc;
	}

	/**
	 * A shell layout for a link that carries the layout's entity id and version.
	 */
	public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link)
	{
		LayoutDescriptor desc = new LayoutDescriptor();
		desc.entityType = "layout";
		desc.entityId = (String) link.otherData.get("entityId");
		desc.version = (String) link.otherData.get("version");
		desc.selfHref = link.href;
		// Marks the descriptor as built from a link only, not read from the layout's own JSON.
		desc.isShell = true;
		return desc;
	}

	/**
	 * Turns the token's absolute expiry (seconds) into a lifetime counted from the request, using
	 * the server's clock of the response's Date header when there is one.
	 */
	public void convertEdgeAuthTokenExpirationToTimestampAndDuration(EntityDescriptor desc, long requestTimestampMillis, long responseDateMillis)
	{
		if (desc.edgeAuthTokenExpiration != null)
		{
			// A response date of 0 or less (getMillisecondsFromDateHeader gives -1 without a
			// header) falls back to the device's request time.
			long serverNowSeconds = (responseDateMillis > 0 ? responseDateMillis : requestTimestampMillis) / 1000;
			desc.edgeAuthTokenTimestamp = requestTimestampMillis / 1000;
			// Example: expiry 1000 s and response date 400,000 ms give serverNow 400 and a
			// duration of 600 s, counted from the request timestamp.
			desc.edgeAuthTokenDuration = desc.edgeAuthTokenExpiration - serverNowSeconds;
		}
	}

	/**
	 * Unlike the other parse methods, this lets the IOException through unwrapped.
	 */
	public List<String> parseProductIds(InputStream json) throws IOException
	{
		return _mapper.readValue(json, new TypeReference<List<String>>() {});
	}
}
