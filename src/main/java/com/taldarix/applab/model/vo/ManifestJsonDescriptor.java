package com.taldarix.applab.model.vo;

import com.taldarix.applab.model.joins.DynamicContentSharedResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a dynamic content's manifest.json names: its shared resources, each joined to the content.
 */
public class ManifestJsonDescriptor
{
	public List<Resource> sharedResources = new ArrayList<>();
	public Map<Resource, DynamicContentSharedResource> sharedResourcesMap = new HashMap<>();
}
