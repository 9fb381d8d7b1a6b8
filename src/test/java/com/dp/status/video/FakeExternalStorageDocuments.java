/*
 * Serves a content provider that maps tree document ids to files under external storage and checks
 * every read against the caller's persisted read grants. Both query and openFile go through
 * granted, which walks the persisted permissions and either resolves the id to a File or throws
 * SecurityException. A test must therefore take a persistable grant before the app lists or opens
 * anything. query then lists the folder's children as document ids, and openFile opens the
 * resolved file in the requested mode, while the write methods change nothing.
 */
package com.dp.status.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the device's external-storage documents provider (com.android.externalstorage.documents; Robolectric
 * has none): document ids "primary:<path>" are files under external storage; a tree document's children query lists
 * its folder; a document opens its file. As on Android 11+, reading is allowed only inside a tree the app holds a
 * persisted grant for, otherwise SecurityException.
 */
public class FakeExternalStorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() { return true; }

    /** The document's file, when a persisted grant of a tree holds it. */
    private File granted(Uri uri) {
        // For a document URI built under a tree, this is the inner document's id, and the grant's
        // tree id must be a prefix of it.
        String id = DocumentsContract.getDocumentId(uri);
        for (UriPermission grant : getContext().getContentResolver().getPersistedUriPermissions()) {
            // Only readable tree grants count, so a grant on a single document never opens
            // anything here.
            if (!grant.isReadPermission() || !DocumentsContract.isTreeUri(grant.getUri())) continue;
            String tree = DocumentsContract.getTreeDocumentId(grant.getUri());
            // Matches the tree itself or anything below it; the added '/' keeps a sibling such as
            // 'primary:Android/mediaX' out of a 'primary:Android/media' grant.
            if (id.equals(tree) || id.startsWith(tree + "/")) {
                // Drops everything up to the first colon, so 'primary:Android/media/a.jpg' becomes
                // Android/media/a.jpg under the external storage directory; the volume name before
                // the colon is not checked.
                return new File(Environment.getExternalStorageDirectory(), id.substring(id.indexOf(':') + 1));
            }
        }
        // Reached when no grant matched, which includes the case where nothing has been persisted
        // at all.
        throw new SecurityException("Permission Denial: reading " + uri + " requires that you obtain access using ACTION_OPEN_DOCUMENT");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        File folder = granted(uri);
        String parent = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        // listFiles returns null when the path is not a readable folder, and that case yields an
        // empty cursor rather than an error.
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only the document id column is filled, as parent id + '/' + name:
                // 'primary:Android/media' and 'a.jpg' give 'primary:Android/media/a.jpg'. Every
                // other requested column is null, and projection must not be null.
                row[i] = projection[i].equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID) ? parent + "/" + child.getName() : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Applies the same grant check as query; a file missing on disk surfaces from
        // ParcelFileDescriptor.open as FileNotFoundException.
        return ParcelFileDescriptor.open(granted(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
