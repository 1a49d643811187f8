/*
 * Groups settings rows under a section title resource; ItemGroup holds the children and the
 * adapter reads the title.
 */
package unnamed;

import java.util.List;

public class SettingsGroup extends ItemGroup<SettingsItem> {

	private List<SettingsItem> children;
	private int titleResId;

	public SettingsGroup(List<SettingsItem> children, int titleResId) {
		super(children);
		this.children = children;
		this.titleResId = titleResId;
	}

	public int getTitleResId() {
		return titleResId;
	}
}
