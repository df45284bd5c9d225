/*
 * Declares an empty package-private final class with no members or behavior.
 */
package ads.internal;

final class ConstantsHolder {}
