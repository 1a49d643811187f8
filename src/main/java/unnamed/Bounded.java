/*
 * Declares setBounds, from whose rectangle each shown implementer derives its centre.
 */
package unnamed;

public interface Bounded {
	void setBounds(int left, int top, int right, int bottom);

}
