/*
 * Holds two mutable millisecond delays that PurchaseManager reads.
 */
package app.promo;

public class Durations {
    public static long shortDelayMs 	= 300000L; // 5 minutes
    public static long longDelayMs = 2592000000L; // 30 days
}
