/*
 * Immutable holder for a purchase token, created only through the nested builder, whose build
 * rejects a missing token.
 */
package billing.api;

public final class AcknowledgePurchaseParams {
  private String a;

  private AcknowledgePurchaseParams() {

  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public final String a() {
    return a;
  }

  public static final class Builder {
    private String a;

    private Builder() {
    }

    public final Builder b(String token) {
      this.a = token;
      return this;
    }

    /**
     * Throws IllegalArgumentException when b was never called or was given null.
     */
    public final AcknowledgePurchaseParams build() {
      if (a == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }
      AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
      params.a = a;
      return params;
    }
  }
}
