/*
 * Wraps a list with positional access and a size, which ExpandableItemAdapter reads for child
 * lookups and counts.
 */
package unnamed;

import java.util.List;

public class ItemGroup<T> {
	private List<T> items;

	protected ItemGroup(List<T> items) {
		this.items = items;
	}

	public T getItem(int pos) {
		return items.get(pos);
	}

	public int getSize() {
		return items.size();
	}
	
	public List<T> getItems(){
		return items;
	}

}
