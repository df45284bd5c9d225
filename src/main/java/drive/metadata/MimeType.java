package drive.metadata;

import java.util.Locale;

/**
 * A mime type wrapper that normalizes the actual mime type to lower case,
 * making it case insensitive, and adds a couple of helper methods.
 */
public final class MimeType {
    private String value;

    private MimeType(String s) {
        // Lower-casing with Locale.US keeps results independent of the device locale, such as
        // Turkish dotted and dotless i.
        this.value = s.toLowerCase(Locale.US);
    }

    public static MimeType of(String s) {
        com.google.android.gms.common.internal.Preconditions.checkArgument(s == null || !s.isEmpty());
        // A null input yields null rather than a MimeType.
        if (s == null) return null;
        return new MimeType(s);
    }

    /**
     * @return Returns true if this is the folder mime type.
     */
    public final boolean isFolder() {
        // An exact match on the lower-cased value, so "Application/Vnd.Google-Apps.Folder" also
        // counts.
        return this.value.equals("application/vnd.google-apps.folder");
    }

    /**
     * @return Returns true if this mime type starts with the Google Apps prefix.
     */
    public final boolean isGoogleAppsType() {
        // A prefix test, so the folder type matches as well.
        return this.value.startsWith("application/vnd.google-apps");
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares exact classes. Since the class is final, this behaves like instanceof.
        if (obj == null || obj.getClass() != MimeType.class) {
            return false;
        }
        return this.value.equals(((MimeType) obj).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
