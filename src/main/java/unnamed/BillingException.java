/*
 * Checked exception carrying a BillingResult; every constructor ends in the (result, cause) one,
 * which takes the exception message from that result.
 */
package unnamed;

public class BillingException extends Exception {

    BillingResult result;

    public BillingException(BillingResult result) {
        this(result, null);
    }

    public BillingException(int responseCode, String message) {
        this(new BillingResult(responseCode, message));
    }

    public BillingException(BillingResult result, Exception cause) {
        // result must be non-null here, because getMessage() is called on it before the field is
        // set.
        super(result.getMessage(), cause);
        this.result = result;
    }

    public BillingException(int responseCode, String message, Exception cause) {
        this(new BillingResult(responseCode, message), cause);
    }

    public BillingResult getResult() {
        return result;
    }
}
