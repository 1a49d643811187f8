/*
 * Holds one mutable float in a public field set by the constructor.
 */
package unnamed;

public class FloatHolder {
	public float value;

	public FloatHolder(float value) {
		this.value = value;
	}
}
