/*
 * Static helpers for subclasses that walk XML with a pull parser. createParser opens the stream,
 * skipTag passes over unwanted elements, and readXmlTextNoFail reads an element's text without
 * failing when it has none.
 */
package com.taldarix.applab.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the app's pull parsers.
 */
public class BaseXmlParser
{
	/**
	 * @return a parser without namespace processing, at the start of the stream's document.
	 */
	protected static XmlPullParser createParser(InputStream inStream) throws XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing off, tag names are matched as written, prefixes included.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser detect the encoding from the document.
		parser.setInput(inStream, null);
		return parser;
	}

	/**
	 * Consumes the subtree of the start tag the parser is on and leaves it on the matching end tag.
	 */
	protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, null, null);
		// Counts nesting. For <a><b/></a>, starting on a, b's start raises the depth to 2, b's end
		// lowers it to 1, and a's end brings it to 0, where the loop stops.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.END_DOCUMENT:
					// A document that ends inside the subtree is malformed, so the parser fails
					// here rather than looping.
					throw new XmlPullParserException("Unexpected end of document", parser, null);
				default:
					break;
			}
		}
	}

	/**
	 * Reads the text of the element whose start tag the parser is on. With text, the parser moves
	 * on to the next tag (the end tag, or the first child after whitespace); without text, the
	 * parser stays on the tag that follows and "" is returned.
	 */
	protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String result = "";
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			// nextTag skips whitespace to reach the next tag and throws if any other content comes
			// first.
			parser.nextTag();
		}
		return result;
	}
}
