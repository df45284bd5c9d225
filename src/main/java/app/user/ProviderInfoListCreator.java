/*
 * Rebuilds a ProviderInfoList from a parcel by reading field 1 as a typed list of a_2 and skipping
 * any other field.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

public final class ProviderInfoListCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if field 1 is absent; the ProviderInfoList constructor turns that into an
        // empty list.
        ArrayList providerInfos = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else{
                // If field 1 appears more than once, the last occurrence wins.
                providerInfos = SafeParcelReader.createTypedList(parcel, header, com.google.firebase.auth.a_2.CREATOR);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ProviderInfoList(providerInfos);
    }

    public final Object[] newArray(int size) {
        return new ProviderInfoList[size];
    }
}
