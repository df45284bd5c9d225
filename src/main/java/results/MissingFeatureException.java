/*
 * Unchecked exception that reports a missing Play services feature, with a message built from the
 * feature when it is asked for.
 */
package results;

import androidx.annotation.RecentlyNonNull;

public final class MissingFeatureException extends UnsupportedOperationException {

  private final com.google.android.gms.common.Feature feature;

  public MissingFeatureException(@RecentlyNonNull com.google.android.gms.common.Feature feature) {
    this.feature = feature;
  }

  @Override
  @RecentlyNonNull
  public final String getMessage() {
    // String.valueOf turns a null feature into "null", so the message is never null. The builder
    // is sized for the eight-character prefix.
    String valueOf = String.valueOf(feature);
    return new StringBuilder(valueOf.length() + 8).append("Missing ").append(valueOf).toString();
  }
}
