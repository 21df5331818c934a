/*
 * Routes the app's log calls to android.util.Log under a tag built from the category, and formats
 * a message only when arguments are given. Every level method goes through the same tag() and
 * format() helpers, so all logs share one tag scheme: "Dps." plus the enum constant name, such as
 * Dps.CONTENT_DOWNLOAD.
 */
package com.taldarix.applab.debug.log;

import android.util.Log;

import com.taldarix.applab.model.Entity;

/**
 * Static logging facade. Messages are String.format patterns; a message with no arguments is
 * logged as it is, so that ids holding '%' are safe.
 */
public final class DpsLog
{
	private static final String TAG_PREFIX = "Dps.";

	private DpsLog()
	{
	}

	public static void v(DpsLogCategory category, String format, Object... args)
	{
		Log.v(tag(category), format(format, args));
	}

	public static void d(DpsLogCategory category, String format, Object... args)
	{
		Log.d(tag(category), format(format, args));
	}

	public static void i(DpsLogCategory category, String format, Object... args)
	{
		Log.i(tag(category), format(format, args));
	}

	public static void w(DpsLogCategory category, String format, Object... args)
	{
		Log.w(tag(category), format(format, args));
	}

	public static void e(DpsLogCategory category, String format, Object... args)
	{
		Log.e(tag(category), format(format, args));
	}

	public static void e(DpsLogCategory category, Throwable throwable)
	{
		Log.e(tag(category), String.valueOf(throwable), throwable);
	}

	public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args)
	{
		Log.e(tag(category), format(format, args), throwable);
	}

	/**
	 * The entity's name for logs, or its id when it has none.
	 */
	public static String getName(Entity<?> entity)
	{
		// A null entity gives the text "null", and a null name falls back to getId().
		return entity == null ? "null" : entity.getName() != null ? entity.getName() : entity.getId();
	}

	private static String tag(DpsLogCategory category)
	{
		// Uses name() rather than toString(), so the tag follows the constant as declared; a null
		// category throws NullPointerException here.
		return TAG_PREFIX + category.name();
	}

	private static String format(String format, Object... args)
	{
		// String.valueOf turns a null pattern into "null" instead of throwing. With no arguments,
		// "a%b" is logged unchanged; with arguments, format("id %s", "a%b") gives "id a%b".
		return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
	}
}
