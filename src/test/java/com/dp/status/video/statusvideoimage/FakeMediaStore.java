package com.dp.status.video.statusvideoimage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The media store for tests: rows in memory (any table), files under a temp folder; selections of ANDed "col=?", "col IN (?,..)", "_size>0". */
public class FakeMediaStore extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();
    private File dir;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        dir = new File(getContext().getCacheDir(), "media-store");
        return dir.mkdirs() || dir.isDirectory();
    }

    /** A row for a file already on disk, as the media scanner would add it. */
    public Uri add(Uri table, File file, String mime, String bucket, long durationMs) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("mime_type", mime);
        v.put("_display_name", file.getName());
        v.put("title", file.getName());
        v.put("bucket_id", String.valueOf(bucket.hashCode()));
        v.put("bucket_display_name", bucket);
        v.put("duration", durationMs);
        v.put("date_modified", file.lastModified() / 1000);
        return insert(table, v);
    }

    public ContentValues row(Uri uri) {
        long id = ContentUris.parseId(uri);
        for (ContentValues v : rows) if (v.getAsLong("_id") == id) return v;
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("_id", (long) rows.size() + 1);
        if (!v.containsKey("_data")) v.put("_data", new File(dir, v.getAsLong("_id") + "_" + v.getAsString("_display_name")).getAbsolutePath());
        rows.add(v);
        return ContentUris.withAppendedId(uri, v.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues v : rows) if (matches(uri, v, selection, args)) found.add(v);
        String[] columns = projection != null ? projection : found.isEmpty() ? new String[]{"_id"} : found.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues v : found) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = columns[i].equals("_size") ? new File(v.getAsString("_data")).length() : v.get(columns[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    private static boolean matches(Uri uri, ContentValues v, String selection, String[] args) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+") && v.getAsLong("_id") != Long.parseLong(last)) return false;
        if (selection == null) return true;
        int a = 0;
        for (String clause : selection.split(" AND ")) {
            String col = clause.replaceAll("[ =>(].*", "").trim();
            if (clause.contains(" IN (")) {
                boolean any = false;
                for (int k = clause.split("\\?", -1).length - 1; k > 0; k--) any |= args[a++].equals(v.getAsString(col));
                if (!any) return false;
            } else if (clause.contains("?")) {
                if (!args[a++].equals(v.getAsString(col))) return false;
            } else if (clause.equals("_size>0") && new File(v.getAsString("_data")).length() == 0) return false;
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues v = row(uri);
        if (v == null) throw new FileNotFoundException(uri.toString());
        File file = new File(v.getAsString("_data"));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues v = row(uri);
        if (v != null) v.putAll(values);
        return v == null ? 0 : 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(row(uri)) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
