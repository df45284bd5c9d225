/*
 * Callback through which billing code reports error messages as plain strings.
 */
package app.billing;

public interface BillingErrorListener {
    void onError(String error);
}
