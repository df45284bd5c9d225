/*
 * Two mutable static integers, both starting at zero.
 */
package app.promo;

public class Constants {

	public static int firstValue = 0;
	public static int secondValue = 0;

}
