/*
 * Offers static logging entry points that test the backend's isLoggable before building any text,
 * then pass a tag and message to the backend. Class-based overloads use the class's simple name as
 * the tag, and format-based overloads build the message with String.format, so formatting is
 * skipped when the priority is filtered out. The backend is the AndroidLogger singleton, whose
 * level is WARN, so debug and verbose calls write nothing.
 */
package app.logging;

import android.util.Log;

public class Logger
{
	/**
	 * Static and assigned once; every method reads it, and nothing shown replaces it.
	 */
	private static LogWriter backend = AndroidLogger.getInstance();
	
	public static void debug(Class<?> clazz, String format, Object param)
	{
		if(backend.isLoggable(Log.DEBUG))
			backend.debug(simpleNameOf(clazz), format(format, param));
	}
	
	public static void debug(String tag, String message)
	{
		if(backend.isLoggable(Log.DEBUG))
			backend.debug(tag, message);
	}
	
	public static void debug(String tag, String message, Throwable throwable)
	{
		if(backend.isLoggable(Log.DEBUG))
			backend.debug(tag, message, throwable);
	}
	
	public static void error(Class<?> clazz, String message)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(simpleNameOf(clazz), message);
	}
	
	/**
	 * A call with a class, a string and a throwable picks this overload over the varargs one, so
	 * the message is logged as is, with no formatting.
	 */
	public static void error(Class<?> clazz, String message, Throwable throwable)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(simpleNameOf(clazz), message, throwable);
	}
	
	public static void error(Class<?> clazz, String format, Object... params)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(simpleNameOf(clazz), format(format, params));
	}
	
	/**
	 * The throwable comes first so a formatted message and a throwable can be passed together
	 * without colliding with the (Class, String, Throwable) overload.
	 */
	public static void error(Class<?> clazz, Throwable throwable, String format, Object... params)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(simpleNameOf(clazz), format(format, params), throwable);
	}
	
	public static void error(String tag, String message)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(tag, message);
	}
	
	public static void error(String tag, String message, Throwable throwable)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(tag, message, throwable);
	}
	
	public static void error(String tag, String format, Object... params)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.error(tag, format(format, params));
	}
	
	private static String format(String format, Object... params)
	{
		// A null Locale makes String.format apply no localization; for example format("%d items",
		// 3) gives "3 items".
		return String.format(null, format, params);
	}
	
	private static String simpleNameOf(Class<?> clazz)
	{
		return clazz.getSimpleName();
	}
	
	public static boolean isLoggable(int level)
	{
		return backend.isLoggable(level);
	}
	
	public static void verbose(Class<?> clazz, String message)
	{
		if(backend.isLoggable(Log.VERBOSE))
			backend.verbose(simpleNameOf(clazz), message);
	}
	
	public static void verbose(Class<?> clazz, String format, Object param)
	{
		if(backend.isLoggable(Log.VERBOSE))
			backend.verbose(simpleNameOf(clazz), format(format, param));
	}
	
	public static void verbose(Class<?> clazz, String format, Object param1, Object param2)
	{
		if(backend.isLoggable(Log.VERBOSE))
			backend.verbose(simpleNameOf(clazz), format(format, param1, param2));
	}
	
	/**
	 * Tests the level through the static wrapper, then routes through verbose(Class, String),
	 * which tests it a second time; the output matches the other overloads.
	 */
	public static void verbose(Class<?> clazz, String format, Object param1, Object param2, Object param3)
	{
		if(isLoggable(Log.VERBOSE))
			verbose(clazz, format(format, param1, param2, param3));
	}
	
	public static void verbose(Class<?> clazz, String format, Object param1, Object param2, Object param3,
			Object param4)
	{
		if(backend.isLoggable(Log.VERBOSE))
			backend.verbose(simpleNameOf(clazz), format(format, param1, param2, param3, param4));
	}
	
	public static void verbose(Class<?> clazz, String format, Object... params)
	{
		if(backend.isLoggable(Log.VERBOSE))
			backend.verbose(simpleNameOf(clazz), format(format, params));
	}
	
	public static void warn(Class<?> clazz, String message)
	{
		if(backend.isLoggable(Log.WARN))
			backend.warn(simpleNameOf(clazz), message);
	}
	
	public static void warn(Class<?> clazz, String message, Throwable throwable)
	{
		if(backend.isLoggable(Log.WARN))
			backend.warn(simpleNameOf(clazz), message, throwable);
	}
	
	public static void warn(Class<?> clazz, String format, Object... params)
	{
		if(backend.isLoggable(Log.WARN))
			backend.warn(simpleNameOf(clazz), format(format, params));
	}
	
	/**
	 * The inner call resolves to warn(Class, String, Throwable), because fixed-arity overloads are
	 * chosen before varargs ones, so the already formatted text is not formatted again.
	 */
	public static void warn(Class<?> clazz, Throwable throwable, String format, Object... params)
	{
		if(isLoggable(Log.WARN))
			warn(clazz, format(format, params), throwable);
	}
	
	public static void warn(String tag, String format, Object... params)
	{
		if(backend.isLoggable(Log.WARN))
			backend.warn(tag, format(format, params));
	}
	
	/**
	 * Only delegates to warn(String, String, Object...), so it filters and formats the same way.
	 */
	public static void warnWithTag(String tag, String format, Object... params)
	{
		warn(tag, format, params);
	}
	
	public static void wtf(Class<?> clazz, String message, Throwable throwable)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.wtf(simpleNameOf(clazz), message, throwable);
	}
	
	/**
	 * Gated on ERROR because the backend writes wtf at ERROR priority.
	 */
	public static void wtf(String tag, String format, Object... params)
	{
		if(backend.isLoggable(Log.ERROR))
			backend.wtf(tag, format(format, params));
	}
}
