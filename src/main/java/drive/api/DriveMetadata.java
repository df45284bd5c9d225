/*
 * Metadata held as a Bundle under fixed string keys, written through DriveMetadataBuilder and read
 * back by typed getters. The constructor copies the given bundle, so builder calls made after
 * build do not reach an instance already built. Each builder string setter rejects null through
 * checkNotNull, and each setter returns the builder for chaining.
 */
package drive.api;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public final class DriveMetadata {

    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String MIME_TYPE = "mimeType";
    private static final String STARRED = "starred";

    static {
        new DriveMetadata(
                new Bundle()
        );
    }
    private final Bundle bundle;

    public DriveMetadata(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public final String getTitle()
    {
        // Null when setTitle was never called.
        return this.bundle.getString(TITLE);
    }

    /**
     * Null when the builder never set a mime type.
     */
    public final String getMimeType()
    {
        return this.bundle.getString(MIME_TYPE);
    }

    public final boolean isStarred()
    {
        // Returns false when no starred value was set, the Bundle default for a missing boolean.
        return this.bundle.getBoolean(STARRED);
    }

    public final Bundle getBundle() {
        // Returns the instance's own bundle rather than a copy, so changes to it show through the
        // getters.
        return this.bundle;
    }

    public static class DriveMetadataBuilder
    {
        private final Bundle bundle = new Bundle();

        public DriveMetadata build(){
            return new DriveMetadata(bundle);
        }

        public DriveMetadataBuilder setName(String newName)
        {
            // A null name throws NullPointerException here, before the bundle is touched.
            Preconditions.checkNotNull(newName);
            this.bundle.putString(
                    NAME,
                    newName
            );
            return this;
        }

        public DriveMetadataBuilder setMimeType(String mimeType)
        {
            Preconditions.checkNotNull(mimeType, "Mime type cannot be null.");
            this.bundle.putString(
                    MIME_TYPE,
                    mimeType
            );
            return this;
        }

        public DriveMetadataBuilder setStarred(boolean isStarred)
        {
            this.bundle.putBoolean(
                    STARRED,
                    isStarred
            );
            return this;
        }

        public DriveMetadataBuilder setTitle(String title)
        {
            Preconditions.checkNotNull(title, "Title cannot be null.");
            this.bundle.putString(
                    TITLE,
                    title
            );
            return this;
        }
    }
}
