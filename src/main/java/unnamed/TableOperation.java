/*
 * Holds the table name and ContentValues shared by delete and update operations. Subclasses add
 * their WHERE selection.
 */
package unnamed;

import android.content.ContentValues;

public class TableOperation {
	private String mTableName;
	private ContentValues mContentValues;
	
	
	public TableOperation(String tableName, ContentValues contentValues) {
		mTableName = tableName;
        mContentValues = contentValues;
	}
	
	public String getTableName() {
		return mTableName;
	}
	
	public ContentValues getValues() {
		return mContentValues;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// No separator is written between the parts, so a table "apps" with no values prints
		// "mTableName : appsmContentValues : null".
		buffer.append("mTableName : ").append(mTableName);
		// values may be null, e.g. for delete operations
		buffer.append("mContentValues : ").append(mContentValues);
		
		return buffer.toString();
	}

}
