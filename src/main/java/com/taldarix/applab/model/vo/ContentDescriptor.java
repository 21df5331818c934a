/*
 * Adds the fields that every collection element shares: access state, product ids and short texts.
 */
package com.taldarix.applab.model.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.taldarix.applab.model.enums.AccessState;

import java.util.List;

/**
 * An entity that can be an element of a collection.
 */
public class ContentDescriptor extends EntityDescriptor
{
	public AccessState accessState;
	public List<String> productIds;
	public String shortTitle;
	/**
	 * abstract is a Java keyword, so the JSON key is mapped to abstractText.
	 */
	@JsonProperty("abstract")
	public String abstractText;
	public String shortAbstract;
	public String socialSharingUrl;
}
