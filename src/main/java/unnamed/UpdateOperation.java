/*
 * Describes a pending update on one table: the new column values plus a WHERE selection and its
 * optional bound arguments.
 */
package unnamed;

import android.content.ContentValues;

public class UpdateOperation extends TableOperation{
	private String mSelection;
	private String[] mSelectionArgs;
	
	public UpdateOperation(String table, ContentValues contentValues,
			String selection, String[] selectionArgs) {
		super(table, contentValues);
		
		mSelection = selection;
		mSelectionArgs = selectionArgs;
	}
	
	
	/**
	 * Leaves the arguments null, for a selection without ? placeholders.
	 */
	public UpdateOperation(String table, ContentValues contentValues,
			String selection) {
		this(table, contentValues, selection, null);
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
