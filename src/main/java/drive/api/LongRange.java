/*
 * Immutable pair of long bounds that is parcelled as fields 2 and 3 and rebuilt by
 * LongRangeCreator. The constructor does not check their order, so lower may exceed upper.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LongRange extends AbstractSafeParcelable{

    private final long lower;
    private final long upper;

    public LongRange(
            long lower,
            long upper
    ){
        this.lower = lower;
        this.upper = upper;
    }

    public final void writeToParcel(Parcel in, int flags)  {
        int size = SafeParcelWriter.beginObjectHeader(in);
        SafeParcelWriter.writeLong(in, 2, lower);
        SafeParcelWriter.writeLong(in, 3, upper);
        SafeParcelWriter.finishObjectHeader(in, size);
    }

    public static final Parcelable.Creator<LongRange> CREATOR = new LongRangeCreator();
}
