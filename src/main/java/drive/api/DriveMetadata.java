package drive.api;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.drive.metadata.internal.AppVisibleCustomProperties;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.google.android.gms.internal.drive.d2_2;

public final class DriveMetadata {

    static {
        new DriveMetadata(
                MetadataBundle.S0()
        );
    }
    private final MetadataBundle bundle;

    public DriveMetadata(MetadataBundle bundle) {
        this.bundle = bundle.T0();
    }

    public final String getTitle()
    {
        return this.bundle.P0(d2_2.x);
    }

    public final MetadataBundle getBundle() {
        return this.bundle;
    }

    public static class DriveMetadataBuilder
    {
        private final MetadataBundle bundle = MetadataBundle.S0();
        private AppVisibleCustomProperties.a_2 customProperties;

        public DriveMetadata build(){

            // Custom properties go into the bundle only when build() runs, not when they are set.
            if(customProperties != null)
            {
                this.bundle.R0(
                        d2_2.c,
                        customProperties.b()
                );
            }
            return new DriveMetadata(bundle);
        }

        public DriveMetadataBuilder setName(String newName)
        {
            // A null name throws NullPointerException before anything is written to the bundle.
            Preconditions.checkNotNull(newName);
            this.bundle.R0(
                    d2_2.x,
                    newName
            );
            return this;
        }

        public DriveMetadataBuilder setStarred(boolean isStarred)
        {
            this.bundle.R0(
                    d2_2.E,
                    isStarred
            );
            return this;
        }

        public DriveMetadataBuilder setTitle(String title)
        {
            // A null title throws with this message, and the bundle is left unchanged.
            Preconditions.checkNotNull(title, "Title cannot be null.");
            this.bundle.R0(
                    d2_2.G,
                    title
            );
            return this;
        }
    }
}
