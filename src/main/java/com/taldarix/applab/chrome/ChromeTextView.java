/*
 * A TextView that applies a chrome style's colour, font and size on request;
 * ChromeCustomization.registerViews calls it.
 */
package com.taldarix.applab.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.taldarix.applab.utils.FontUtils;

/**
 * A text view that takes its colour, font and size from a chrome style.
 */
public class ChromeTextView extends TextView
{
	public ChromeTextView(Context context)
	{
		super(context);
	}

	public ChromeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Applies the style's primary colour to the text, and its font and size. What the style leaves
	 * unset keeps the view's own.
	 */
	public void setCustomStyle(ChromeStyleDescriptor style, FontUtils fontUtils)
	{
		if (style.primaryColor != null)
		{
			setTextColor(style.primaryColor);
		}
		if (style.fontName != null)
		{
			setTypeface(fontUtils.getTypeface(style.fontName));
		}
		if (style.fontSize != null)
		{
			// Interpreted in sp, so the size follows the user's font scale.
			setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize);
		}
	}
}
