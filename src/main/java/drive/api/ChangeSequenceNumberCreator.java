/*
 * Rebuilds a ChangeSequenceNumber from a safe-parcel by reading long fields 2, 3 and 4 up to the
 * object's end offset, skipping any other field id, and passing the values to the constructor,
 * which rejects -1.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ChangeSequenceNumberCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field absent from the parcel stays 0, which the constructor accepts.
        long dataVersion = 0L;
        long metadataVersion = 0L;
        long extensionVersion = 0L;
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    dataVersion = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    metadataVersion = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    extensionVersion = SafeParcelReader.readLong(parcel, header);
            }
        }

        // Throws if reading did not stop exactly on the end offset, which catches a malformed
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ChangeSequenceNumber(dataVersion, metadataVersion, extensionVersion);
    }

    public final Object[] newArray(int size) {
        return new ChangeSequenceNumber[size];
    }
}
