// Stands in for ExoPlayer 2.13 ExoDatabaseProvider: opens no database.
package com.google.android.exoplayer2.database;

import android.content.Context;

public class ExoDatabaseProvider implements DatabaseProvider {
    public ExoDatabaseProvider(Context context) {
    }
}
