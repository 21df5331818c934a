/*
 * Binds a manifest.json stream to a ManifestJsonDescriptor using Jackson.
 */
package com.taldarix.applab.articlemodel.parser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldarix.applab.model.vo.ManifestJsonDescriptor;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a manifest.json: the content's files and the shared resources it uses. The stream is
 * closed once read.
 */
@Singleton
public class ManifestJsonReader
{
	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public ManifestJsonReader()
	{
	}

	public ManifestJsonDescriptor readManifestJson(InputStream in) throws IOException
	{
		// Jackson's parsing and mapping errors extend IOException, so a malformed or mismatched
		// document reaches the caller through the declared exception.
		return _mapper.readValue(in, ManifestJsonDescriptor.class);
	}
}
