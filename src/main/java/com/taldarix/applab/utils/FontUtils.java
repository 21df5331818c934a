/*
 * Gives chrome styles their typefaces, caching each by name in a map guarded by the synchronized
 * getTypeface. A name found among the files of assets/fonts is loaded from that asset; any other
 * name is passed to Typeface.create as a family name.
 */
package com.taldarix.applab.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Finds the typefaces that chrome styles name: the app's own font files in assets/fonts, or else
 * the system font families. Each is loaded once.
 */
@Singleton
public class FontUtils
{
	private static final String FONTS_FOLDER = "fonts";

	private final AssetManager _assets;
	/**
	 * Filled only in getTypeface, under its lock.
	 */
	private final Map<String, Typeface> _typefaces = new HashMap<String, Typeface>();

	@Inject
	public FontUtils(Context context)
	{
		_assets = context.getAssets();
	}

	/**
	 * @param fontName a file name in assets/fonts (such as "Brand.ttf") or a font family (such as
	 *        "sans-serif-medium")
	 */
	public synchronized Typeface getTypeface(String fontName)
	{
		Typeface typeface = _typefaces.get(fontName);
		if (typeface == null)
		{
			// The asset folder is listed again on each cache miss, and a name is cached whichever
			// way it was loaded.
			typeface = isFontAsset(fontName) ? Typeface.createFromAsset(_assets, FONTS_FOLDER + "/" + fontName)
					: Typeface.create(fontName, Typeface.NORMAL);
			_typefaces.put(fontName, typeface);
		}
		return typeface;
	}

	private boolean isFontAsset(String fontName)
	{
		try
		{
			String[] files = _assets.list(FONTS_FOLDER);
			return files != null && Arrays.asList(files).contains(fontName);
		}
		catch (IOException e)
		{
			// An unreadable asset folder makes the name count as a family name.
			return false;
		}
	}
}
