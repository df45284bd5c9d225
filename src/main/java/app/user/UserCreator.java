/*
 * Rebuilds a FirebaseUserImpl from a parcel written by its writeToParcel. Fields are matched by id
 * in whatever order they arrive, unknown ids are skipped, and the collected values go to the
 * package-private constructor in one call.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import auth.UserExtraData;

import com.google.android.gms.internal.firebase_auth_api.in;

import java.util.ArrayList;

import safeparcel.SafeParcelReader;

public final class UserCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader gives the end position of this object; the loop below reads fields
        // until the data position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        in proto = null;
        // Each local keeps its default (null, or false for newUser) when its field is missing from
        // the parcel, and that default is passed on unchanged.
        UserInfoImpl firebaseProvider = null;
        String appName = null;
        String className = null;
        ArrayList userInfos = null;
        ArrayList providerIds = null;
        String version = null;
        Boolean anonymousCache = null;
        UserMetadata2 metadata = null;
        UserExtraData extraData = null;
        ProviderInfoList providerData = null;
        boolean newUser = false;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids 1 to 12 mirror the numbering in FirebaseUserImpl.writeToParcel; changing one
            // side without the other puts values into the wrong fields or drops them as unknown.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    proto = SafeParcelReader.createParcelable(parcel, header, in.CREATOR);
                    break;
                case 2:
                    firebaseProvider = SafeParcelReader.createParcelable(parcel, header, UserInfoImpl.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    className = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    userInfos = SafeParcelReader.createTypedList(parcel, header, UserInfoImpl.CREATOR);
                    break;
                case 6:
                    providerIds = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    // Holds the value isAnonymous() returned at write time, so a false read here
                    // stays cached in the rebuilt user.
                    anonymousCache = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    metadata = SafeParcelReader.createParcelable(parcel, header, UserMetadata2.CREATOR);
                    break;
                case 10:
                    newUser = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    extraData = SafeParcelReader.createParcelable(parcel, header, UserExtraData.CREATOR);
                    break;
                case 12:
                    providerData = SafeParcelReader.createParcelable(parcel, header, ProviderInfoList.CREATOR);
                    break;
                default:
                    // Skipping unknown ids lets a parcel carry fields this reader does not know
                    // without failing.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // Unlike the public constructor, this path does not call setUserInfos, so firebaseProvider
        // and providerIds are taken as written rather than derived again from userInfos.
        return new FirebaseUserImpl(proto, firebaseProvider, appName, className, userInfos, providerIds, version, anonymousCache, metadata, newUser, extraData, providerData);
    }

    public final Object[] newArray(int size) {
        return new FirebaseUserImpl[size];
    }
}
