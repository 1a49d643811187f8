package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper that reports a file it cannot use through valid, instead of failing to open it.
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {
    /** False once the opened file was found to be of a newer schema than this code knows. */
    protected boolean valid = true;
    /** Set by a subclass once onCreate has built every table. */
    protected boolean created;

    public SQLiteHelperBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        valid = false;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
