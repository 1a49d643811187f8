/*
 * Holds one int in a package-visible field set by the constructor.
 */
package unnamed;

public class IntHolder {
	int value;

	public IntHolder(int value) {
		this.value = value;
	}
}
