/*
 * Parsed with unknown keys ignored, so extra JSON properties do not fail the read.
 */
package com.taldarix.applab.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * One page of a collection's elements; the "next" link gives the following page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementsDescriptor
{
	public List<ContentDescriptor> elements;
	/**
	 * An Integer rather than an int, so it stays null when the count is absent.
	 */
	public Integer totalNumberOfItems;
	public Map<String, LinkDescriptor> links;
}
