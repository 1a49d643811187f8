/*
 * Base adapter for an expandable list whose groups are ItemGroup objects. The group count and
 * group lookup come from the list, and the child count and child lookup come from each group's
 * getSize and getItem. Subclasses supply the row views through createGroupView and
 * createChildView, and getGroupView and getChildView pass their arguments to them unchanged. Ids
 * are plain positions and are reported as unstable.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class ExpandableItemAdapter<T extends ItemGroup> extends BaseExpandableListAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Stored as given, not copied, so group counts and lookups reflect the list's current
	 * contents.
	 */
	protected List<T> items;

	@Override
	public Object getGroup(int groupPosition) {
		return getItem(groupPosition);
	}

	public ExpandableItemAdapter(List<T> list, Context context) {
		this.items = list;

		this.context = context;
		// Fetched once so subclasses can inflate rows without looking up the service for every
		// view.
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).getSize();
	}

	public T getItem(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, so they identify a child only together with its
		// group position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return createGroupView(groupPosition, isExpanded, convertView,
				parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return createChildView(groupPosition, childPosition,
				isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable, so taps on child rows don't count as child selections;
		// subclasses that need interaction must set listeners on views inside the rows.
		return false;
	}

	public abstract View createGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	public abstract View createChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

}
