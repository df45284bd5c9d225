/*
 * Rebuilds DriveContents from a safe-parcel by walking field headers up to the object's end
 * offset. Ids 2 and 5 are nested parcelables read with the descriptor and DriveId creators, 3 and
 * 4 are ints, 7 is a boolean and 8 is a string, and any other id is skipped. Missing fields keep
 * their defaults (null references, 0 ints and false) when the constructor runs.
 */
package drive.api;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DriveContentsCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel in) {
        int size = SafeParcelReader.validateObjectHeader(in);
        ParcelFileDescriptor parcel = null;
        DriveId driveId = null;
        String stringExtra = null;
        int version = 0;
        int flags = 0;
        boolean retainsFile = false;
        while (in.dataPosition() < size)
        {
            // Despite its name this holds a field header, not a position; its id picks the case,
            // and the header is passed on so the field's body can be read or skipped.
            int dataPosition = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(dataPosition))
            {
                default:
                    SafeParcelReader.skipUnknownField(in, dataPosition);
                    break;
                case 2:
                    parcel = SafeParcelReader.createParcelable(in, dataPosition, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    version = SafeParcelReader.readInt(in, dataPosition);
                    break;
                case 4:
                    flags = SafeParcelReader.readInt(in, dataPosition);
                    break;
                case 5:
                    driveId = SafeParcelReader.createParcelable(in, dataPosition, DriveId.CREATOR);
                    break;
                case 7:
                    retainsFile = SafeParcelReader.readBoolean(in, dataPosition);
                    break;
                case 8:
                    stringExtra = SafeParcelReader.createString(in, dataPosition);
            }
        }

        // Throws if the walk overshot or stopped short of the end offset.
        SafeParcelReader.ensureAtEnd(in, size);
        return new DriveContents(
                parcel, version, flags, driveId, retainsFile, stringExtra
        );
    }

    public final Object[] newArray(int size) {
        return new DriveContents[size];
    }
}
