/*
 * Builds alert dialogs that take a chrome style once they are shown, from an on-show listener. The
 * style sets the window background and the colour and font of the message and of the three
 * buttons.
 */
package com.taldarix.applab.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.taldarix.applab.utils.FontUtils;

/**
 * An alert builder whose dialogs, once shown, take the chrome style: its background colour, and
 * its primary colour and font for the message and the buttons. Without a style the dialog keeps
 * the default look.
 */
public class ChromeAlertDialog extends AlertDialog.Builder
{
	private final ChromeStyleDescriptor _style;
	private final FontUtils _fontUtils;

	public ChromeAlertDialog(Context context, ChromeStyleDescriptor style, FontUtils fontUtils)
	{
		super(context);
		_style = style;
		_fontUtils = fontUtils;
	}

	@Override
	public AlertDialog create()
	{
		final AlertDialog dialog = super.create();
		// Without a style no listener is set, so the dialog keeps the default look.
		if (_style != null)
		{
			// The message and button views exist only once the dialog is shown.
			dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialogInterface)
				{
					applyStyle(dialog);
				}
			});
		}
		return dialog;
	}

	/**
	 * The colours and font apply to the message and the buttons only, not to the title.
	 */
	private void applyStyle(AlertDialog dialog)
	{
		if (_style.backgroundColor != null)
		{
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(_style.backgroundColor));
		}
		// A button that was never set, or a missing message view, gives null and is skipped below.
		TextView[] textViews = {(TextView) dialog.findViewById(android.R.id.message),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE),
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL)};
		for (TextView textView : textViews)
		{
			if (textView != null)
			{
				if (_style.primaryColor != null)
				{
					textView.setTextColor(_style.primaryColor);
				}
				if (_style.fontName != null)
				{
					// The font is looked up by name through FontUtils, as ChromeTextView does.
					textView.setTypeface(_fontUtils.getTypeface(_style.fontName));
				}
			}
		}
	}
}
