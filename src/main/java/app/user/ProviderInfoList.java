/*
 * Wraps a list of a_2 entries so provider data can be parcelled with a FirebaseUserImpl; the list
 * is written as field 1 and read back by ProviderInfoListCreator.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import auth.ProviderInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class ProviderInfoList extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ProviderInfoList> CREATOR = new ProviderInfoListCreator();
    private final List<com.google.firebase.auth.a_2> providerInfos;

    /**
     * A null list becomes an empty one, so getProviderInfos never sees null; a non-null list is
     * kept by reference, not copied.
     */
    ProviderInfoList(List<com.google.firebase.auth.a_2> pInfos) {
        if (pInfos == null) {
            this.providerInfos = new ArrayList();
        } else {
            this.providerInfos = pInfos;
        }

    }

    public final List<ProviderInfo> getProviderInfos() {
        // Copies into a new list typed as ProviderInfo, so callers can change the result without
        // touching the stored entries.
        List<ProviderInfo> result = new ArrayList<>();
        Iterator iterator = this.providerInfos.iterator();

        while (iterator.hasNext()) {
            com.google.firebase.auth.a_2 info = (com.google.firebase.auth.a_2) iterator.next();
            result.add(info);
        }

        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Field id 1 is the one ProviderInfoListCreator reads; it skips every other id.
        SafeParcelWriter.writeTypedList(dest, 1, this.providerInfos, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
