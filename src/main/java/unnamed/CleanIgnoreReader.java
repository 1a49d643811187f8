/*
 * Loads the rows of clean_ignore_table whose type column is 4, newest _id first, and turns each
 * row into a CleanIgnoreItem through CleanIgnoreTable.fromCursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CleanIgnoreReader {

    private SQLiteHelperBase mDatabase;


    public CleanIgnoreReader(Context context, SQLiteHelperBase database) {
        mDatabase = database;
    }

    public List<CleanIgnoreItem> getIgnoreList() {
        return queryIgnoreList(4);
    }

    /**
     * Never returns null. An empty result gives an empty list, and an exception part way through
     * returns the items read before it.
     */
    private ArrayList<CleanIgnoreItem> queryIgnoreList(int type) {
        Cursor cursor = null;
        ArrayList<CleanIgnoreItem> ignoreList = new ArrayList<CleanIgnoreItem>();
        try {
            cursor = mDatabase.query("clean_ignore_table", null, "type=?",
                    new String[]{Integer.toString(type)}, "_id DESC");
            // moveToFirst is false on an empty result, so the do-while loop is skipped.
            if (cursor.moveToFirst()) {
                do {
                    ignoreList.add(CleanIgnoreTable.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor stays null if query threw, hence the check before close.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ignoreList;
    }

}
