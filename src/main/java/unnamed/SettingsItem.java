/*
 * Pairs a setting type with an enabled flag; the adapter renders rows by type.
 */
package unnamed;

public class SettingsItem {

	private SettingType type;
	private boolean enabled;

	public SettingsItem(SettingType type, boolean enabled) {
		this.type = type;
		this.enabled = enabled;
	}

	public SettingType getType() {
		return type;
	}

}
