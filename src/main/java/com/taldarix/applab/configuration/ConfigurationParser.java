package com.taldarix.applab.configuration;

import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Internal class used by ConfigurationService to parse the XML returned from the configuration service.
 */
@Singleton
class ConfigurationParser extends BaseXmlParser
{
	@Inject
	public ConfigurationParser()
	{
	}
	
	// We don't need to look at most of the elements returned, we only care about /result/endpoints/[endpoint1]..[endpointN],
	// which contains a tag per endpoint, named after the endpoint and holding its url.
	@SuppressWarnings("resource")
	public Map<String, String> parseViewerRoles(InputStream inStream) throws IOException
	{
		Map<String, String> endpoints = new HashMap<String, String>();
		try
		{
			// nextTag moves to the first start tag, and require fails unless that tag is result;
			// that failure reaches callers as IOException.
			XmlPullParser parser = createParser(inStream);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "result");
			// The loop ends at result's own end tag. Text and whitespace events between children
			// are skipped.
			while (parser.next() != XmlPullParser.END_TAG) // Read <result> element.
			{
		        if (parser.getEventType() != XmlPullParser.START_TAG)
		        {
		            continue;
		        }
		        String tagName = parser.getName();
		        if (tagName.equals("apis"))
				{
					skipTag(parser);
				} 
				else if (tagName.equals("endpoints"))
				{
					// Several endpoints blocks merge into one map, and a repeated endpoint name
					// keeps the last url read.
					endpoints.putAll(parseEndpoints(parser));
				}
				else
				{
					DpsLog.e(DpsLogCategory.CONFIG,  "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
		            skipTag(parser);
				}
			}
		}
		catch (XmlPullParserException exception)
		{
			throw new IOException(exception);
		}
		// The map is empty when result has no endpoints child.
		return endpoints;
	}
	
	private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		Map<String, String> endpoints = new HashMap<String, String>();
		
        parser.require(XmlPullParser.START_TAG, null, "endpoints");
        while (parser.next() != XmlPullParser.END_TAG) // Go through all <endpoints> elements.
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String tag = parser.getName();
            endpoints.put(tag, readXmlTextNoFail(parser));
        }
        return endpoints;
	}
}
