/*
 * Holds one integer resource identifier as a constant, for code that refers to resources by
 * number.
 */
package app.res;

public final class ResourceIds {
  public static final int resourceId = 2131034122;
}
