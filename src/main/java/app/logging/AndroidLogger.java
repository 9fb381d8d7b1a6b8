/*
 * Writes log lines to the Android system log, prefixing each caller tag with a fixed tag field and
 * appending a stack trace when a throwable is given. One shared instance is exposed, and its level
 * field decides through isLoggable which priorities callers should emit; the write methods
 * themselves never check it.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements LogWriter
{
	public static final AndroidLogger INSTANCE = new AndroidLogger();
	/**
	 * Combined with the caller's tag by withTag, so a caller tag of "Net" reaches the system log
	 * as "unknown:Net".
	 */
	private String tag = "unknown";
	private int level = Log.WARN;
	
	private AndroidLogger()
	{
	}
	
	public static AndroidLogger getInstance()
	{
		return INSTANCE;
	}
	
	private static String formatMessage(String message, Throwable throwable)
	{
		// With a null throwable the stack-trace part is empty, so the text still ends in a
		// newline: "oops" becomes "oops\n".
		return message + "\n" + stackTraceOf(throwable);
	}
	
	private static String stackTraceOf(Throwable throwable)
	{
		return null == throwable ? "" : Log.getStackTraceString(throwable);
	}
	
	private String withTag(String message)
	{
		return null != tag ? tag + ":" + message : message;
	}
	
	private void println(int priority, String tag, String message)
	{
		Log.println(priority, withTag(tag), message);
	}
	
	private void printlnWithThrowable(int priority, String tag, String message, Throwable throwable)
	{
		Log.println(priority, withTag(tag), formatMessage(message, throwable));
	}
	
	@Override
	public void warn(String tag, String msg)
	{
		println(Log.WARN, tag, msg);
	}
	
	@Override
	public void error(String tag, String msg)
	{
		println(Log.ERROR, tag, msg);
	}
	
	@Override
	public void verbose(String tag, String msg)
	{
		println(Log.VERBOSE, tag, msg);
	}
	
	@Override
	public void wtf(String tag, String msg)
	{
		println(Log.ERROR, tag, msg);
	}
	
	@Override
	public void debug(String tag, String msg)
	{
		println(Log.DEBUG, tag, msg);
	}
	
	@Override
	public void debug(String tag, String msg, Throwable th)
	{
		printlnWithThrowable(Log.DEBUG, tag, msg, th);
	}
	
	@Override
	public void wtf(String tag, String msg, Throwable th)
	{
		printlnWithThrowable(Log.ERROR, tag, msg, th);
	}
	
	@Override
	public void warn(String tag, String msg, Throwable th)
	{
		printlnWithThrowable(Log.WARN, tag, msg, th);
	}
	
	@Override
	public void error(String tag, String msg, Throwable th)
	{
		printlnWithThrowable(Log.ERROR, tag, msg, th);
	}
	
	@Override
	public boolean isLoggable(int priority)
	{
		// Android priorities run VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6, so with level WARN
		// only WARN and ERROR pass; for DEBUG the test is 5 <= 3, which is false.
		return this.level <= priority;
	}
}
