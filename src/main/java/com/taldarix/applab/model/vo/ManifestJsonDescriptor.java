/*
 * Read from a manifest.json with unknown keys ignored; only the two resource lists come from the
 * JSON.
 */
package com.taldarix.applab.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.taldarix.applab.model.joins.DynamicContentSharedResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A content's manifest.json: its own files, relative to the manifest, and the shared resources it
 * uses, with the joins to them once they are known.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManifestJsonDescriptor
{
	/**
	 * Both lists start empty, so a manifest missing either one yields an empty list rather than
	 * null.
	 */
	public List<Resource> resources = new ArrayList<>();
	public List<Resource> sharedResources = new ArrayList<>();

	/**
	 * Keyed by Resource, so lookups match on href; it is a concurrent map that can be filled from
	 * several threads.
	 */
	@JsonIgnore
	public Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new ConcurrentHashMap<>();
}
