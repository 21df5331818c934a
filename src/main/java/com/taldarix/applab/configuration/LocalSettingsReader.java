package com.taldarix.applab.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.taldarix.applab.R;
import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.BaseXmlParser;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class responsible for reading the local settings from the
 * application-settings.xml file. Although the data is stored as XML, only
 * the Android tag is read (and only very basic error checking is done). Most of
 * the data is stored as Strings in the map but some are converted to other
 * types if detected.
 */
@Singleton
class LocalSettingsReader
{
	private Context _context;
	
	/**
	 * Default constructor. Used by Dagger.
	 */
	@Inject
	public LocalSettingsReader(Context context)
	{
		_context = context;
	}
	
	/**
	 * Retrieves the settings specified in the application-settings.xml file.
	 * Note that only the Settings/Android tag from
	 * application-settings.xml are read into the return value.
	 * 
	 * @return Returns the settings for this particular publication. The data is
	 *         stored as a collection of Dimensions for the "SupportedRenditions"
	 *         entry, as a collection of Pairs for Backdoor/PublicationIdChoices,
	 *         and a string for other tags specified in application-settings.xml.
	 *         If the file is not found or cannot be parsed, the settings read
	 *         so far are returned.
	 */
	@SuppressWarnings("resource")
	public Map<String, Object> getSettings()
	{
		// The map is filled as parsing proceeds, so a failure part way through still returns the
		// entries read before it.
		Map<String, Object> settings = new HashMap<String, Object>();

		try
		{
			InputStream inStream = _context.getResources().openRawResource(R.raw.application_settings);
			AppSettingsXmlParser.parseAppSettingsXml(inStream, settings);
		}
		catch (Resources.NotFoundException exception)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, exception, "Failed to find the application-settings.xml file");
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, e, "Failed to parse the application-settings.xml file");
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, e, "Failed to parse the application-settings.xml file");
		}
		
		return settings;
	}
	
	/**
	 * Helper class responsible for parsing the application-settings.xml and
	 * putting the key-value pairs into the specified settings map.
	 */
	private static class AppSettingsXmlParser extends BaseXmlParser
	{
		/**
		 * @param inStream input stream to read xml bytes from
		 * @param settings map to use to store settings from the xml in
		 * 
		 * @throws XmlPullParserException if the xml is malformed
		 * @throws IOException if reading the stream fails
		 */
		@SuppressWarnings("resource")
		public static void parseAppSettingsXml(InputStream inStream,
			Map<String, Object> settings) throws XmlPullParserException, IOException
		{
			XmlPullParser parser = createParser(inStream);

			// Read through the XML file looking for the Settings and Android tags
			// At each Android tag look for each of its sub keys which are stored
			// as key-value pairs into the settings map.
			try
			{
				// This moves to the root start tag, where the loop below starts.
				parser.nextTag();

				// The loop stops at the first end tag at this level. A Settings start tag needs no
				// action, because the next iteration already steps into its children.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next())
		        {	
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{						
						String tagName = parser.getName();	
						if ("Settings".equals(tagName))
				        {
							// no op
				        }
						else if ("Android".equals(tagName))
				        {
							processAndroidTag(parser, settings);
				        }
						else
				        {
				            skipTag(parser);
				        }
					}
				}  
			}
			finally
			{
				if (inStream != null)
				{
					try { inStream.close(); } catch (Exception e) { };
				}
			}
		}
		
		/**
		 * Reads all sub-tags of the Android tag into the settings map.
		 * 
		 * @param parser parser positioned at the Android tag
		 * @param settings map to store the settings in
		 * 
		 * @throws XmlPullParserException if the xml is malformed
		 * @throws IOException if reading the stream fails
		 */
		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings) throws XmlPullParserException, IOException
		{
			// we want to start at the next tag for processSubTag()
			parser.next(); 
			
			// The empty prefix stores direct children of Android under their plain tag names, with
			// deeper tags joined by slashes.
			processSubTag(parser, settings, "");
		}

		
		/**
		 * Reads the tags at the current level, recursing into tags without text.
		 * 
		 * @param parser parser positioned at the first event of the level
		 * @param settings map to store the settings in
		 * @param key name of current xml tree in grouping
		 * 
		 * @throws XmlPullParserException if the xml is malformed
		 * @throws IOException if reading the stream fails
		 */
		private static void processSubTag(XmlPullParser parser, Map<String, Object> settings, String key) throws XmlPullParserException, IOException
		{
			// treat all sub-tags as key-value pairs...
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next())
	        {	
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
			        String tagName = parser.getName();
			        
			        // this block is to record the data defined under the SupportedRenditions setting
			        if (key.startsWith("SupportedRenditions") && tagName.equals("Rendition"))
					{
			        	// key is the parent path with a trailing slash, e.g. SupportedRenditions/.
			        	// No continue follows, so a Rendition tag also goes through the text
			        	// handling below.
			        	processRenditionTag(parser, settings);
					}
			        // this block is to record the data defined under the Backdoor/PublicationIdChoices setting
			        else if (key.startsWith("Backdoor/PublicationIdChoices") && tagName.equals("PublicationIdChoice"))
					{
			        	// must get the settings under the Backdoor/PublicationIdChoices tag using that instead of the full key
			        	processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
					}
			        
			        // trim makes whitespace-only content count as empty, so such a tag is treated
			        // as a group and recursed into. A repeated path overwrites the earlier value.
			        String value = readXmlTextNoFail(parser).trim();

					// this block is the special case where we want to store the key "Marketplace" with the value
					// which matches one of the marketplace sub tags, so callers don't have to
					// check each one individually.
			        if (key.startsWith("Marketplace"))
					{
						// Any other child name is ignored here, and with several matching children
						// the last one read wins. The child is still stored under its full path as
						// well: <Marketplace><Amazon>true</Amazon></Marketplace> yields
						// Marketplace = Amazon and Marketplace/Amazon = true.
						if (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung"))
						{
							settings.put("Marketplace", tagName);
						}						
					}
					
					// the non-empty value means that this parent key maps to this value, so we are done with this tag,
					// otherwise, we need to keep going with this as the new parent key, so we recursively call the processSubTag
					// method with the new key.
			        if (!Strings.isNullOrEmpty(value))
					{	
			        	// this gets us a full key like:
			        	//    Source/Name -> value
						settings.put(key.concat(tagName), value);
					}
					else
					{		
						processSubTag(parser, settings, key.concat(tagName + "/"));
					}
				}
	        }
		}
		
		/**
		 * Handles the parsing of the individual rendition tags in the model. A number of checks are done to make sure
		 * malformed data doesn't result in an illegal state. 
		 * 
		 * @param parser parser positioned at a Rendition tag
		 * @param settings map to store the renditions in
		 */
		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings)
		{
			// Missing attributes, non-numeric text or values beyond int range all drop the
			// rendition without a log entry, since Ints.tryParse returns null for them.
			String shortEdgeStr = parser.getAttributeValue(null, "ShortEdge");
			String longEdgeStr = parser.getAttributeValue(null, "LongEdge");

			if (shortEdgeStr != null && longEdgeStr != null)
			{
				Integer shortEdge = Ints.tryParse(shortEdgeStr);
				Integer longEdge = Ints.tryParse(longEdgeStr);
				if (shortEdge != null && longEdge != null)
				{
					@SuppressWarnings("unchecked")
					Collection<Dimension> renditions = (Collection<Dimension>)settings.get("SupportedRenditions");
					// The list is created only once a rendition has two parseable edges, so
					// SupportedRenditions is absent when none qualify.
					if (renditions == null)
					{
						renditions = new ArrayList<Dimension>();
						settings.put("SupportedRenditions", renditions);
					}
					
					try
					{
						// The long edge goes first. The list is already in the map, so if
						// Dimension rejects the only rendition, an empty list remains.
						Dimension dimension = new Dimension(longEdge.intValue(), shortEdge.intValue());
						renditions.add(dimension);
					}
					catch (IllegalArgumentException e) 
					{ 
						DpsLog.e(DpsLogCategory.SETTINGS, e); 
					}
				}
			}
		}

		/**
		 * Both attributes are required. Choices keep document order, and duplicates are kept.
		 */
		private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> settings, String key)
		{
			String nameStr = parser.getAttributeValue(null, "Name");
			String valueStr = parser.getAttributeValue(null, "Value");

			if (nameStr != null && valueStr != null)
			{
				@SuppressWarnings("unchecked")
				Collection<Pair<String,String>> nameAndValueChoices = (Collection<Pair<String,String>>)settings.get(key);
				if (nameAndValueChoices == null)
				{
					nameAndValueChoices = new ArrayList<Pair<String,String>>();
					settings.put(key, nameAndValueChoices);
				}
				
				try
				{
					Pair<String,String> pair = new Pair<String,String>(nameStr, valueStr);
					nameAndValueChoices.add(pair);
				}
				catch (IllegalArgumentException e) 
				{ 
					DpsLog.e(DpsLogCategory.SETTINGS, e); 
				}
			}
		}
	}
}
