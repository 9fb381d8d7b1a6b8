/*
 * Keeps media rows as ContentValues in memory, filled either by add, which mirrors a scanned file,
 * or by insert from the app under test. Each row gets a one-based _id and a media_type taken from
 * its table URI. query filters on that type and on the parsed selection, and computes _size from
 * the file on disk at read time. openFile, update and delete find their row by the URI's trailing
 * id, so they act on item URIs only. Tests read the public rows list directly to see what the app
 * saved.
 */
package com.dp.status.video;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the device's media store (Robolectric has none): rows in memory; a new row's file goes where
 * Android puts it, under external storage in its relative path or the table's public folder; selections of
 * ANDed "col=?", "col IN (?,..)", "_size>0"; deleting a row deletes its file. A query lists the rows of the
 * table its URI names (images, audio, video; the files table lists all); a null projection answers the media
 * columns that the app reads, null where a row has none.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Public so tests can assert on what the app inserted and on the file path each row points to.
     */
    public final List<ContentValues> rows = new ArrayList<>();
    /**
     * Each table's index plus one is its media_type, so this order fixes images as 1, audio as 2
     * and video as 3.
     */
    private static final List<String> TABLES = Arrays.asList("images", "audio", "video");
    /** MediaColumns as Android 11+ has them in every table, those the app reads. */
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "mime_type", "_size", "bucket_id", "bucket_display_name", "duration", "album", "album_id"};

    @Override
    public boolean onCreate() { return true; }

    /** A row for a file on disk, as the media scanner adds it. */
    public Uri add(Uri table, File file, String mime, String bucket, long durationMs) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("mime_type", mime);
        v.put("_display_name", file.getName());
        // The bucket id is the bucket name's hashCode as a string, so rows with the same bucket
        // name share a bucket id.
        v.put("bucket_id", String.valueOf(bucket.hashCode()));
        v.put("bucket_display_name", bucket);
        // Stored for every table, including images, where the tests pass 0.
        v.put("duration", durationMs);
        return insert(table, v);
    }

    private ContentValues row(Uri uri) {
        // Compares against the URI's parsed trailing id; parseId gives -1 when there is no last
        // segment, which matches no row because ids start at 1.
        for (ContentValues v : rows) if (v.getAsLong("_id") == ContentUris.parseId(uri)) return v;
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so that later changes by the caller do not reach the stored row.
        ContentValues v = new ContentValues(values);
        // Ids follow the list size: the first row gets 1, the second gets 2.
        v.put("_id", rows.size() + 1L);
        v.put("media_type", mediaType(uri));
        if (!v.containsKey("_data")) {
            // With no file path given, the folder is relative_path when present, otherwise the
            // table's public folder chosen from the URI path. For example, display name 'a.mp4' on
            // the video table gives Movies/a.mp4.
            String folder = v.containsKey("relative_path") ? v.getAsString("relative_path")
                    : uri.getPath().contains("/video/") ? Environment.DIRECTORY_MOVIES
                    : uri.getPath().contains("/audio/") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_PICTURES;
            File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + v.getAsString("_display_name"));
            // Creates the parent folders so the app can write through openFile; the file itself is
            // not created here.
            file.getParentFile().mkdirs();
            v.put("_data", file.getPath());
        }
        rows.add(v);
        // Returns the item URI, which is the table URI plus the new id.
        return ContentUris.withAppendedId(uri, v.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues v : rows) {
            // A files-table URI (media type 0) matches rows of every type; any other table matches
            // only rows inserted through it.
            if ((mediaType(uri) == 0 || v.getAsInteger("media_type") == mediaType(uri)) && matches(v, selection, args)) found.add(v);
        }
        // A null projection falls back to COLUMNS.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues v : found) {
            Object[] row = new Object[columns.length];
            // _size always comes from the disk, so a file the app wrote after inserting reports
            // its real length; a column the row lacks comes back null.
            for (int i = 0; i < columns.length; i++) row[i] = columns[i].equals("_size") ? new File(v.getAsString("_data")).length() : v.get(columns[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The table a URI names, as MediaStore's media_type: 1 images, 2 audio, 3 video; 0 the files table. */
    private static int mediaType(Uri uri) {
        // Uses the second path segment: 'external/images/media' gives 'images' and so 1, while a
        // segment not in TABLES gives indexOf -1 and so 0.
        return TABLES.indexOf(uri.getPathSegments().get(1)) + 1;
    }

    private static boolean matches(ContentValues v, String selection, String[] args) {
        // Indexes into args across all clauses in order, so args must follow the order of the '?'
        // marks in the selection.
        int a = 0;
        for (String clause : selection == null ? new String[0] : selection.split(" AND ")) {
            // The column is the text before the first space, '=', '>' or '(': 'mime_type IN (?,?)'
            // gives mime_type and '_size>0' gives _size.
            String col = clause.replaceAll("[ =>(].*", "");
            // A clause with no placeholder passes here; among such clauses, only '_size>0' is
            // tested further below.
            boolean any = !clause.contains("?");
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
            // the number of '?'. 'a IN (?,?)' gives 3 pieces and consumes 2 args, and the clause
            // passes when any of those args equals the row's value as a string.
            for (int k = clause.split("\\?", -1).length - 1; k > 0; k--) any |= args[a++].equals(v.getAsString(col));
            // Rejects the row on no match, and for '_size>0' also rejects it when its file is
            // empty on disk; any other placeholder-free clause has no effect.
            if (!any || clause.equals("_size>0") && new File(v.getAsString("_data")).length() == 0) return false;
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id with no row is reported as a missing file.
        if (row(uri) == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(row(uri).getAsString("_data")), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Merges the given values into the stored row and ignores the selection; returns 1 when
        // the row exists and 0 otherwise.
        if (row(uri) != null) row(uri).putAll(values);
        return row(uri) == null ? 0 : 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The device's media store deletes the row's file with it
        if (row(uri) != null) new File(row(uri).getAsString("_data")).delete();
        // remove(null) finds nothing, so an unknown id returns 0 and no file is deleted.
        return rows.remove(row(uri)) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) { return null; }
}
