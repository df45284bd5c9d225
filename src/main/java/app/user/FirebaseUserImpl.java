/*
 * Holds a user's state and carries it across Android parcels. setUserInfos picks the entry with
 * provider id "firebase" as the primary one, which backs the uid, email and provider-id getters,
 * and records the other provider ids in order. The anonymous flag comes from the user-info count
 * and the sign-in provider that TokenParser reads from the string R0 returns; the result is
 * cached. writeToParcel emits twelve numbered fields, and UserCreator reads them back through the
 * package-private constructor.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import auth.FirebaseUser;
import auth.ProviderInfo;
import auth.UserExtraData;
import auth.UserInfo;
import auth.UserMetadata;
import auth.UserWrapper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.in;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import safeparcel.SafeParcelWriter;

public final class FirebaseUserImpl extends FirebaseUser {
    /**
     * Rebuilds instances from the twelve fields written by writeToParcel.
     */
    public static final Parcelable.Creator<FirebaseUserImpl> CREATOR = new UserCreator();
    /**
     * Source of the strings R0 and V0 return; it is null after the public constructor until
     * setProto runs, so getIdToken and getProtoString need setProto first.
     */
    private in proto;
    /**
     * Primary user info: the entry with provider id "firebase", or else the first entry; getUid,
     * getEmail and getProviderId read it.
     */
    private UserInfoImpl firebaseProvider;
    private String className;
    private List<UserInfoImpl> userInfos;
    /**
     * Provider ids of every non-"firebase" entry, in list order.
     */
    private List<String> providerIds;
    private String version;
    private final String appName;
    /**
     * Null means not yet computed; once false it is never recomputed (see isAnonymous).
     */
    private Boolean anonymousCache;
    private UserMetadata2 metadata;
    private boolean newUser;
    private UserExtraData extraData;
    private ProviderInfoList providerData;

    /**
     * Used by UserCreator; any field absent from the parcel arrives as null (or false for newUser)
     * and is stored as is, without the derivation setUserInfos performs.
     */
    FirebaseUserImpl(in proto, UserInfoImpl firebaseProvider, String appName, String className, List<UserInfoImpl> userInfos,
                                List<String> providerIds, String version, Boolean anonymousCache,
                                UserMetadata2 metadata, boolean newUser, UserExtraData extraData, ProviderInfoList providerData) {
        this.proto = proto;
        this.firebaseProvider = firebaseProvider;
        this.appName = appName;
        this.className = className;
        this.userInfos = userInfos;
        this.providerIds = providerIds;
        this.version = version;
        this.anonymousCache = anonymousCache;
        this.metadata = metadata;
        this.newUser = newUser;
        this.extraData = extraData;
        this.providerData = providerData;
    }

    /**
     * Leaves proto, metadata, extra data and provider data null and newUser false; setUserInfos
     * runs here, so the list must be non-empty and hold only UserInfoImpl entries.
     */
    public FirebaseUserImpl(com.google.firebase.FirebaseApp app, List<? extends UserInfo> userInfos) {
        Preconditions.checkNotNull(app);
        this.appName = app.getName();
        this.className = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        this.version = "2";
        setUserInfos(userInfos);
    }

    @Override
    public final String getProviderId() {
        return this.firebaseProvider.getProviderId();
    }


    @Override
    public final UserWrapper getWrapper() {
        // A new wrapper is created on each call.
        return new DefaultUserWrapper(this);
    }

    @Override
    public final List<? extends UserInfo> getProviderUserInfos() {
        // Returns the internal list itself, so changes made by a caller show up in this user.
        return this.userInfos;
    }

    @Override
    public final String getTenantId() {
        Map<String, Object> claims;
        // Returns null when proto or the string from R0 is missing or the parsed claims have no
        // "firebase" map; e.g. claims {"firebase": {"tenant": "t1"}} yield "t1", while a
        // "firebase" map without "tenant" yields null.
        if (this.proto == null || this.proto.R0() == null
                || (claims = (Map<String, Object>) TokenParser.parse(this.proto.R0()).getClaims().get("firebase")) == null) {
            return null;
        }
        return (String) claims.get("tenant");
    }

    @Override
    public final String getEmail() {
        return this.firebaseProvider.getEmailAddress();
    }

    @Override
    public final boolean isAnonymous() {
        // Recompute unless already known to be non-anonymous.
        if (anonymousCache == null || anonymousCache) {
            // Stays empty when proto is null, and an empty provider counts as not "custom".
            String signInProvider = "";
            if (proto != null) {
                signInProvider = TokenParser.parse(proto.R0()).getSignInProvider();
            }

            // Anonymous when there is at most one user info and the sign-in provider is not "custom".
            anonymousCache = userInfos.size() <= 1 && (signInProvider == null || !signInProvider.equals("custom"));
        }

        // Example: one user info with sign-in provider "password" gives true, which keeps the
        // cache open so the next call recomputes; two user infos give false, which is then kept
        // for later calls.
        return anonymousCache;
    }

    @Override
    public final List<String> getProviderIds() {
        return this.providerIds;
    }


    @Override
    public final FirebaseUser setUserInfos(List<? extends UserInfo> infos) {
        // Rebuilds both lists from scratch; each entry must be a UserInfoImpl or the cast throws
        // ClassCastException.
        Preconditions.checkNotNull(infos);
        this.userInfos = new ArrayList<>(infos.size());
        this.providerIds = new ArrayList<>(infos.size());

        for (int index = 0; index < infos.size(); ++index) {
            UserInfo info = infos.get(index);
            // Every entry goes into userInfos but only non-"firebase" ids go into providerIds;
            // e.g. ids ["firebase", "google.com", "password"] give three user infos and
            // providerIds ["google.com", "password"].
            if (info.getProviderId().equals("firebase")) {
                this.firebaseProvider = (UserInfoImpl) info;
            } else {
                this.providerIds.add(info.getProviderId());
            }

            this.userInfos.add((UserInfoImpl) info);
        }

        // Falls back to the first entry only when firebaseProvider is still null; with an empty
        // list, that get(0) throws IndexOutOfBoundsException.
        if (this.firebaseProvider == null) {
            this.firebaseProvider = this.userInfos.get(0);
        }

        return this;
    }

    @Override
    public final FirebaseUser clearAnonymousFlag() {
        // Sets the cache to false, which isAnonymous then keeps without recomputing.
        this.markNotAnonymous();
        return this;
    }

    @Override
    public final com.google.firebase.FirebaseApp getApp() {
        // Looks the app up by its stored name on every call; FirebaseApp.getInstance throws
        // IllegalStateException if no app with that name exists.
        return com.google.firebase.FirebaseApp.getInstance(this.appName);
    }

    @Override
    public final String getUid() {
        return this.firebaseProvider.getUserId();
    }

    @Override
    public final in getProto() {
        return this.proto;
    }

    @Override
    public final void setProto(in newProto) {
        this.proto = Preconditions.checkNotNull(newProto);
    }

    @Override
    public final String getProtoString() {
        return this.proto.V0();
    }

    @Override
    public final String getIdToken() {
        return this.proto.R0();
    }

    @Override
    public final void setProviderData(List<ProviderInfo> providerData) {
        // Touches the CREATOR so the class is initialised.
        Parcelable.Creator<ProviderInfoList> creator = ProviderInfoList.CREATOR;
        ProviderInfoList list;
        // A null or empty list clears providerData, and getProviderData then returns an empty
        // list.
        if (providerData != null && !providerData.isEmpty()) {
            List<com.google.firebase.auth.a_2> infos = new ArrayList<>();
            Iterator iterator = providerData.iterator();

            while (iterator.hasNext()) {
                ProviderInfo info = (ProviderInfo) iterator.next();
                // Entries that are not a_2 instances are dropped, so a non-empty input can still
                // yield an empty ProviderInfoList.
                if (info instanceof com.google.firebase.auth.a_2) {
                    infos.add((com.google.firebase.auth.a_2) info);
                }
            }

            list = new ProviderInfoList(infos);
        } else {
            list = null;
        }

        this.providerData = list;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field ids 1 to 12 must match the cases in UserCreator.createFromParcel; the header
        // position returned here is needed to close the object at the end.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, this.proto, flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, this.firebaseProvider, flags, false);
        SafeParcelWriter.writeString(dest, 3, this.appName, false);
        SafeParcelWriter.writeString(dest, 4, this.className, false);
        SafeParcelWriter.writeTypedList(dest, 5, this.userInfos, false);
        SafeParcelWriter.writeStringList(dest, 6, this.providerIds, false);
        SafeParcelWriter.writeString(dest, 7, this.version, false);
        // Writes the computed isAnonymous() value rather than the raw cache, so field 8 is never
        // null, and the call may also fill the cache.
        SafeParcelWriter.writeBooleanObject(dest, 8, this.isAnonymous(), false);
        SafeParcelWriter.writeParcelable(dest, 9, this.metadata, flags, false);
        SafeParcelWriter.writeBoolean(dest,  10, this.newUser);
        SafeParcelWriter.writeParcelable(dest, 11, this.extraData, flags, false);
        SafeParcelWriter.writeParcelable(dest, 12, this.providerData, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }

    public final UserMetadata getMetadata() {
        return this.metadata;
    }

    public final FirebaseUserImpl markNotAnonymous() {
        anonymousCache = false;
        return this;
    }

    public final FirebaseUserImpl setVersion(String version) {
        this.version = version;
        return this;
    }

    public final List<UserInfoImpl> getUserInfos() {
        return this.userInfos;
    }

    public final void setMetadata(UserMetadata2 metadata) {
        this.metadata = metadata;
    }

    public final void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }


    public final boolean isNewUser() {
        return this.newUser;
    }


    public final void setExtraData(UserExtraData extraData) {
        this.extraData = extraData;
    }


    public final UserExtraData getExtraData() {
        return this.extraData;
    }

    public final List<ProviderInfo> getProviderData() {
        // Each call returns a new list: ProviderInfoList copies its entries, and a missing
        // providerData yields a fresh empty list.
        return (this.providerData != null) ? this.providerData.getProviderInfos() : new ArrayList<>();
    }
}
