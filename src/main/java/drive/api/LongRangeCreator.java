/*
 * Rebuilds a LongRange from a safe-parcel, reading longs for ids 2 and 3 up to the object's end
 * offset and skipping other ids.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LongRangeCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A missing bound stays 0, so a parcel holding only field 3 set to 9 yields the range 0 to
        // 9.
        long lower = 0L;
        long upper = 0L;
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    lower = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    upper = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Throws if the walk did not end exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LongRange(lower, upper);
    }

    public final Object[] newArray(int size) {
        return new LongRange[size];
    }
}
