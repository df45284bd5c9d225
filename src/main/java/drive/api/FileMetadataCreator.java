/*
 * Rebuilds a FileMetadataRecord from a safe-parcel. It reads strings for ids 2, 4 and 5, ints for
 * 3 and 6 and a boolean for 7, and skips other ids. Values come back as written, so a record
 * parcelled with an unknown entry type returns with a null resource id and type -1, and one with
 * an unknown visibility returns with visibility -1.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FileMetadataCreator implements Parcelable.Creator
{

    public final Object createFromParcel(Parcel parcel) {
        int size = SafeParcelReader.validateObjectHeader(parcel);
        String id = null;
        String title = null, mimeType = null;
        // Ints absent from the parcel default to 0 here, unlike the -1 the writer emits for
        // unknown values.
        int type = 0;
        int visibility = 0;

        boolean pinned = false;
        while (parcel.dataPosition() < size)
        {
            int pos = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(pos))
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, pos);
                    break;
                case 2:
                    id = SafeParcelReader.createString(parcel, pos);
                    break;
                case 3:
                    type = SafeParcelReader.readInt(parcel, pos);
                    break;
                case 4:
                    title = SafeParcelReader.createString(parcel, pos);
                    break;
                case 5:
                    mimeType = SafeParcelReader.createString(parcel, pos);
                    break;
                case 6:
                    visibility = SafeParcelReader.readInt(parcel, pos);
                    break;
                case 7:
                    pinned = SafeParcelReader.readBoolean(parcel, pos);
            }
        }
        // Throws if the field walk does not end exactly at the header's end offset.
        SafeParcelReader.ensureAtEnd(parcel, size);
        return new FileMetadataRecord(
                id, type, title, mimeType, visibility, pinned
        );
    }

    public final Object[] newArray(int i) {
        return new FileMetadataRecord[i];
    }
}
