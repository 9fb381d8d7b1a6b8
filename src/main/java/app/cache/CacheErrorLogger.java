/*
 * Callback for reporting cache failures, each tagged with a category, the reporting class, a
 * message and the cause.
 */
package app.cache;

/**
 * Receives errors met by a cache.
 */
public interface CacheErrorLogger {
    void logError(ErrorCategory category, Class<?> caller, String message, Throwable error);

    /**
     * Categories name the operation (read, write, delete, eviction) and the step that failed.
     */
    enum ErrorCategory {
        READ_DECODE, READ_FILE, READ_FILE_NOT_FOUND, READ_INVALID_ENTRY, WRITE_ENCODE, WRITE_CREATE_TEMPFILE,
        WRITE_UPDATE_FILE_NOT_FOUND, WRITE_RENAME_FILE_TEMPFILE_NOT_FOUND, WRITE_RENAME_FILE_TEMPFILE_PARENT_NOT_FOUND,
        WRITE_RENAME_FILE_OTHER, WRITE_CREATE_DIR, WRITE_CALLBACK_ERROR, WRITE_INVALID_ENTRY, DELETE_FILE, EVICTION,
        GENERIC_IO, OTHER
    }
}
