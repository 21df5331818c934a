/*
 * Reads the chrome styles once, when the singleton is built, into a map keyed by view type, and
 * then serves them to callers. registerViews applies a style to views, and getCustomDrawable tints
 * a drawable with a style's colour. A type with no style element stays absent from the map, and
 * every method then leaves that part of the UI as it is.
 */
package com.taldarix.applab.chrome;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.taldarix.applab.R;
import com.taldarix.applab.debug.log.DpsLog;
import com.taldarix.applab.debug.log.DpsLogCategory;
import com.taldarix.applab.utils.FontUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The app's chrome styles, one per {@link ChromeViewType}, read from res/xml/chrome.xml: a
 * {@code <style type="..."/>} element per styled part, with the attributes backgroundColor,
 * backgroundOpacity, primaryColor (colours as #RRGGBB or #AARRGGBB), fontName and fontSize.
 */
@Singleton
public class ChromeCustomization
{
	private final Context _context;
	private final FontUtils _fontUtils;
	/**
	 * Filled only by readStyles during construction; an EnumMap keyed by the view types.
	 */
	private final Map<ChromeViewType, ChromeStyleDescriptor> _styleDescriptors = new EnumMap<ChromeViewType, ChromeStyleDescriptor>(ChromeViewType.class);

	@Inject
	public ChromeCustomization(Context context, FontUtils fontUtils)
	{
		_context = context;
		_fontUtils = fontUtils;
		// The XML is read here, once, on the constructing thread.
		readStyles(context.getResources().getXml(R.xml.chrome));
	}

	/**
	 * @return the style of that part of the UI, or null when it keeps the default look.
	 */
	public ChromeStyleDescriptor getStyleDescriptorFor(ChromeViewType type)
	{
		return _styleDescriptors.get(type);
	}

	/**
	 * Gives the views the style of that part of the UI: a ChromeTextView its text colour, font and
	 * size, any other view its background colour. The styles are fixed while the app runs, so a
	 * view is styled once, here.
	 */
	public void registerViews(ChromeViewType type, View... views)
	{
		ChromeStyleDescriptor style = _styleDescriptors.get(type);
		if (style != null)
		{
			for (View view : views)
			{
				// A ChromeTextView takes the text colour, font and size and not the background;
				// any other view takes the background only.
				if (view instanceof ChromeTextView)
				{
					((ChromeTextView) view).setCustomStyle(style, _fontUtils);
				}
				else if (style.backgroundColor != null)
				{
					view.setBackgroundColor(style.backgroundColor);
				}
			}
		}
	}

	/**
	 * @param useBackgroundColor tints with the style's background colour instead of its primary
	 *        colour
	 * @return the drawable resource tinted with the style's colour, or null when that part of the UI
	 *         has no such colour
	 */
	public Drawable getCustomDrawable(ChromeViewType type, int drawableResId, boolean useBackgroundColor)
	{
		ChromeStyleDescriptor style = _styleDescriptors.get(type);
		// Null when the type has no style or the style has no such colour, and then no drawable is
		// built.
		Integer color = style == null ? null : useBackgroundColor ? style.backgroundColor : style.primaryColor;
		if (color == null)
		{
			return null;
		}
		// mutate() keeps the tint off the other users of the same resource.
		Drawable drawable = _context.getDrawable(drawableResId).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	private void readStyles(XmlResourceParser parser)
	{
		try
		{
			// Walks every event of the document; only style start tags are read, nested or not.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equals("style"))
				{
					ChromeStyleDescriptor style = new ChromeStyleDescriptor();
					style.backgroundColor = readColor(parser, "backgroundColor");
					style.backgroundOpacity = readFloat(parser, "backgroundOpacity");
					style.primaryColor = readColor(parser, "primaryColor");
					style.fontName = parser.getAttributeValue(null, "fontName");
					style.fontSize = readFloat(parser, "fontSize");
					// A later style of the same type replaces the earlier one. An unknown type
					// name throws IllegalArgumentException, which stops the reading at that point.
					_styleDescriptors.put(ChromeViewType.valueOf(parser.getAttributeValue(null, "type")), style);
				}
			}
		}
		catch (XmlPullParserException | IOException | IllegalArgumentException e)
		{
			// The styles read so far are kept; the other parts keep the default look.
			DpsLog.e(DpsLogCategory.CONFIG, e, "Failed to read the chrome styles");
		}
		finally
		{
			// The parser is closed whether the reading ends normally or by an exception.
			parser.close();
		}
	}

	private static Integer readColor(XmlResourceParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		// An absent attribute gives null, which leaves that part of the default look as it is.
		return value == null ? null : Color.parseColor(value);
	}

	private static Float readFloat(XmlResourceParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		return value == null ? null : Float.valueOf(value);
	}
}
