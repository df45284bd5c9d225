/*
 * UserMetadata field spread over five DataHolder columns, each named by the field name plus a dot
 * and a suffix. The permissionId column decides presence: hasValue and readFromDataHolder both
 * treat a null there as no value. Otherwise the other four columns are read into one UserMetadata.
 */
package drive.metadata;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.UserMetadata;

import java.util.Arrays;
import java.util.Collections;

/**
 * Provides access to a UserMetadata field.
 */
public final class PermissionField extends ReflectedParcelableField {
    public PermissionField(String name, int displayName) {
        // The five dotted keys are the aliases, there are no writable aliases, and 6000000 goes to
        // the superclass whatever displayName is.
        super(name,
                Arrays.asList(buildKey(name, "permissionId"), buildKey(name, "displayName"),
                        buildKey(name, "picture"), buildKey(name, "isAuthenticatedUser"),
                        buildKey(name, "emailAddress")),
                Collections.emptyList(), 6000000);
    }

    private static String buildKey(String str, String str2) {
        // Capacity is precomputed from both parts plus one for the dot, so "owner" and "picture"
        // give "owner.picture" of 13 characters. String.valueOf turns a null part into "null".
        StringBuilder sb = new StringBuilder(String.valueOf(str).length() + 1 + String.valueOf(str2).length());
        sb.append(str);
        sb.append(".");
        sb.append(str2);
        return sb.toString();
    }

    private final String keyFor(String key) {
        return buildKey(this.getName(), key);
    }

    /**
     * @return Returns true if the permission id column exists and is not null at the given position.
     */
    @Override
    protected final boolean hasValue(DataHolder dataHolder, int row, int column) {
        // A missing column counts as no value rather than an error.
        if (dataHolder.hasColumn(keyFor("permissionId"))) {
            return !dataHolder.hasNull(keyFor("permissionId"), row, column);
        }
        return false;
    }

    @Override
    protected final UserMetadata readFromDataHolder(DataHolder dataHolder, int row, int column) {
        String permissionId = dataHolder.getString(keyFor("permissionId"), row, column);
        if (permissionId != null) {
            String displayName = dataHolder.getString(keyFor("displayName"), row, column);
            String picture = dataHolder.getString(keyFor("picture"), row, column);
            Boolean isAuthenticatedUser = dataHolder.getBoolean(keyFor("isAuthenticatedUser"), row, column);
            return new UserMetadata(permissionId, displayName, picture, isAuthenticatedUser, dataHolder.getString(keyFor("emailAddress"), row, column));
        }
        return null;
    }
}
