/*
 * Parcelable record of a resource id, entry type, title, mime type, visibility and pinned flag.
 * Identity covers resource id, entry type, visibility and pinned; equals and hashCode both ignore
 * title and mime type, so records differing only there compare equal. writeToParcel normalises
 * values outside the accepted sets before writing, and FileMetadataCreator reads them back.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class FileMetadataRecord extends AbstractSafeParcelable{

    private String resourceId;
    private int entryType;
    private String title;
    private String mimeType;
    private int visibility;
    private boolean pinned;

    public FileMetadataRecord(
            String resourceId,
            int entryType,
            String title,
            String mimeType,
            int visibility,
            boolean pinned
    ){
        this.resourceId = resourceId;
        this.entryType = entryType;
        this.title = title;
        this.mimeType = mimeType;
        this.visibility = visibility;
        this.pinned = pinned;
    }

    /**
     * Accepts exactly 256, 257 and 258; any other type, 0 included, counts as unknown.
     */
    private static boolean isKnownType(int type) {
        switch (type)
        {
            case 256:
            case 257:
            case 258:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean equals(Object object){
        if (
                (object == null) ||
                    (object.getClass() != FileMetadataRecord.class)
        )
        {
            return false;
        }
        if (object == this)
        {
            return true;
        }

        FileMetadataRecord other = (FileMetadataRecord) object;
        if (
                !(
                        Objects.equal(
                                resourceId, other.resourceId
                        ) &&
                        (entryType == other.entryType) &&
                        (visibility == other.visibility) &&
                        (pinned == other.pinned)
                )
        )
        {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode(){
        // Hashes the same four fields that equals compares, so equal records always hash alike.
        return Objects.hashCode(
                resourceId, entryType, visibility, pinned
        );
    }

    public final void writeToParcel(Parcel parcel, int flags)  {
        int size = SafeParcelWriter.beginObjectHeader(parcel);
        // An unknown entry type drops the resource id and writes -1 as the type. For example, type
        // 300 with id "x" is written as null and -1, while type 257 writes both values unchanged.
        String writable = !isKnownType(entryType) ? null : resourceId;
        SafeParcelWriter.writeString(parcel, 2, writable, false);
        SafeParcelWriter.writeInt(parcel, 3,
                !isKnownType(entryType) ? -1 : entryType
        );
        SafeParcelWriter.writeString(parcel, 4, title, false);
        SafeParcelWriter.writeString(parcel, 5, mimeType, false);
        // Visibility 0 to 3 is written as is; any other value, say 7, is written as -1.
        boolean knownVisibility = (visibility == 0) || (visibility == 1) || (visibility == 2) || (visibility == 3);
        SafeParcelWriter.writeInt(parcel, 6, knownVisibility ? visibility : -1);
        SafeParcelWriter.writeBoolean(parcel, 7, pinned);
        SafeParcelWriter.finishObjectHeader(parcel, size);
    }

    public static final Parcelable.Creator<FileMetadataRecord> CREATOR = new FileMetadataCreator();
}
