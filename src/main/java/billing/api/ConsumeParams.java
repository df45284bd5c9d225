package billing.api;

public final class ConsumeParams {
	
    private String a;

    private ConsumeParams() {
    }

    /**
     * Returns a new builder instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the token that identifies the purchase to be consumed.
     */
    public final String a() {
        return a;
    }

    public static final class Builder {

        private String a;

        private Builder() {
        }

        /**
         * Identifies the purchase to consume.
         *
         * @param token purchase token
         *
         * @return this builder
         */
        public final Builder b(String token) {
            this.a = token;
            return this;
        }

        /**
         * Builds an instance of {@link ConsumeParams} based on the data provided in this builder.
         *
         * @throws IllegalArgumentException if {@link #b} was not called with a non-null value
         */
        public final ConsumeParams build() {
            if (a == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams params = new ConsumeParams();
            params.a = a;
            return params;
        }
    }
}
