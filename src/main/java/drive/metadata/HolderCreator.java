/*
 * Rebuilds a b_2 from a Parcel by walking fields up to the object's end position and keeping only
 * those with ids 2 and 3.
 */
package drive.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.metadata.internal.b_2;

import fields.ParcelableValue;
import parcel.ParcelReader;

/**
 * Creator that reads a {@link b_2} from a Parcel.
 */
public final class HolderCreator implements Parcelable.Creator<b_2> {
    @Override
    public final b_2 createFromParcel(Parcel parcel) {
        // This is the end position for this object, and the loop reads only up to it.
        int validate = ParcelReader.readObjectEnd(parcel);
        ParcelableValue value = null;
        String s = null;

        while (parcel.dataPosition() < validate) {
            int header = ParcelReader.readHeader(parcel);

            int header2 = ParcelReader.getFieldId(header);

            // Id 2 is the ParcelableValue and id 3 the string. Other ids are skipped, a repeated
            // id keeps its last value, and an absent one stays null.
            if (header2 != 2) {
                if (header2 != 3) {
                    ParcelReader.skipField(parcel, header);
                    continue;
                }

                s = ParcelReader.readString(parcel, header);
                continue;
            }

            value = ParcelReader.readParcelable(parcel, header, ParcelableValue.CREATOR);
        }

        ParcelReader.ensureAtEnd(parcel, validate);
        return new b_2(value, s);
    }

    @Override
    public final b_2[] newArray(int i) {
        return new b_2[i];
    }
}
