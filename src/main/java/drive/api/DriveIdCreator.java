/*
 * Rebuilds a DriveId from a safe-parcel. Field 2 is read as a string, 3 and 4 as longs and 5 as an
 * int, and other ids are skipped. The four values go to the DriveId constructor in that order.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DriveIdCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String stringer = null;
        long fileID = 0L;
        long resType = 0L;
        // Unlike the other fields, this int defaults to -1 when the parcel lacks field 5, while
        // the longs default to 0 and the string to null.
        int type = -1;

        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    stringer = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    fileID = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    resType = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    type = SafeParcelReader.readInt(parcel, header);
            }
        }

        // Throws when the loop did not end exactly at the offset from the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new DriveId(
                stringer, fileID, resType, type
        );
    }

    public final Object[] newArray(int size) {
        return new DriveId[size];
    }
}
