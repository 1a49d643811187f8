/*
 * Mutable holder whose public text field is read and written directly.
 */
package unnamed;

public class StringHolder {
    public String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
