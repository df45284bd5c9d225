/*
 * Holds two timestamps, last sign-in and creation, as longs, and exposes them as a JSON object or
 * as a parcel with field ids 1 and 2.
 */
package app.user;

import android.os.Parcel;
import android.os.Parcelable;

import auth.UserMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import safeparcel.SafeParcelWriter;

public final class UserMetadata2 implements UserMetadata {
    public static final Parcelable.Creator<UserMetadata2> CREATOR = new UserMetadataCreator();
    private final long lastSignInTime;

    private final long creationTime;

    /**
     * Argument order is last sign-in time first, creation time second; swapping them at a call
     * site swaps both the JSON values and the parcel fields.
     */
    public UserMetadata2(long lastSignInTime, long creationTime) {
        this.lastSignInTime = lastSignInTime;
        this.creationTime = creationTime;
    }



    public final JSONObject toJson() {
        // Example: new UserMetadata2(200L, 100L) gives
        // {"lastSignInTimestamp":200,"creationTimestamp":100}.
        JSONObject json = new JSONObject();
        try {
            json.put("lastSignInTimestamp", this.lastSignInTime);
            json.put("creationTimestamp", this.creationTime);
        } catch (JSONException e) {
            // Ignored; the object is returned as filled so far.
        }

        return json;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // Field 1 is lastSignInTime and field 2 is creationTime; a reader must use the same ids.
        SafeParcelWriter.writeLong(dest, 1, this.lastSignInTime);
        SafeParcelWriter.writeLong(dest, 2, this.creationTime);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
