/*
 * Declares the backend that Logger forwards to: per-priority write methods, some with a throwable,
 * plus the priority check callers consult before writing.
 */
package app.logging;

public interface LogWriter
{
	void warn(String tag, String msg);
	
	void error(String tag, String msg);
	
	void verbose(String tag, String msg);
	
	void wtf(String tag, String msg);
	
	void debug(String tag, String msg);
	
	void debug(String tag, String msg, Throwable th);
	
	void wtf(String tag, String msg, Throwable th);
	
	void warn(String tag, String msg, Throwable th);
	
	void error(String tag, String msg, Throwable th);
	
	boolean isLoggable(int priority);
}
