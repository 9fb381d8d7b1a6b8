/*
 * Lazily created, synchronized singleton error logger whose logError discards the category,
 * caller, message and throwable.
 */
package app.cache;

public class NoOpLogger implements CacheErrorLogger {
    private static NoOpLogger instance;

    private NoOpLogger() {
    }

    public static synchronized NoOpLogger getInstance() {
        if (instance == null) {
            instance = new NoOpLogger();
        }

        return instance;
    }

    @Override
    public void logError(ErrorCategory category, Class<?> caller, String message, Throwable error) {
    }
}
