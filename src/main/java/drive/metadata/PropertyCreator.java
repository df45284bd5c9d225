/*
 * Rebuilds a g_2 from a Parcel by reading the fields up to the object's end by id into a string, a
 * long and an int, skipping anything else.
 */
package drive.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.internal.g_2;

import parcel.ParcelReader;

/**
 * Creator that reads a {@link g_2} from a Parcel.
 */
public final class PropertyCreator implements Parcelable.Creator<g_2> {
    @Override
    public final g_2 createFromParcel(Parcel parcel) {
        int validate = ParcelReader.readObjectEnd(parcel);
        String s = null;
        long l = 0;
        // These are the values used when a field is absent: a null string, a long of 0 and an int
        // of -1.
        int i = -1;

        while (parcel.dataPosition() < validate) {
            int header = ParcelReader.readHeader(parcel);

            int header2 = ParcelReader.getFieldId(header);

            // Id 2 is the string, 3 the long and 4 the int, and a repeated id keeps its last
            // value.
            if (header2 != 2) {
                if (header2 != 3) {
                    if (header2 != 4) {
                        ParcelReader.skipField(parcel, header);
                        continue;
                    }

                    i = ParcelReader.readInt(parcel, header);
                    continue;
                }
                l = ParcelReader.readLong(parcel, header);
                continue;
            }

            s = ParcelReader.readString(parcel, header);
        }

        ParcelReader.ensureAtEnd(parcel, validate);
        return new g_2(s, l, i);
    }

    @Override
    public final g_2[] newArray(int i) {
        return new g_2[i];
    }
}
