/*
 * Describes a pending delete on one table as a WHERE selection with its bound arguments, on top of
 * the table name and optional values kept by TableOperation.
 */
package unnamed;

import android.content.ContentValues;

public class DeleteOperation extends TableOperation{
	private String mSelection;
	private String[] mSelectionArgs;

	
	
	public DeleteOperation(String table, ContentValues contentValues,
			String selection, String[] selectionArgs) {
		super(table, contentValues);
		
		mSelection = selection;
		mSelectionArgs = selectionArgs;
	}

	/**
	 * Stores null values, so the inherited toString prints "null" for them.
	 */
	public DeleteOperation(String table,
			String selection, String[] selectionArgs) {
		this(table, null, selection, selectionArgs);
	}
	
	public String getSelection() {
		return mSelection;
	}
	
	public String[] getSelectionArgs() {
		return mSelectionArgs;
	}
	
	
	@Override
	public String toString() {
		return super.toString() + " , mSelection : " + mSelection;
	}
	

}
