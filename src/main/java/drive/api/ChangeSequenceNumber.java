/*
 * Immutable triple of data, metadata and extension version numbers that can be parcelled, compared
 * and printed. The constructor rejects -1 for each component, so every instance carries three set
 * values. Parcelling writes them as long fields 2, 3 and 4, which ChangeSequenceNumberCreator
 * reads back and passes to the same constructor. Equality compares all three values and requires
 * the exact class, and toString builds a Base64 text form once and caches it.
 */
package drive.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.drive.l4_2;
import com.google.android.gms.internal.drive.o0_2;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ChangeSequenceNumber extends AbstractSafeParcelable{

    private final long dataVersion;
    private final long metadataVersion;
    private final long extensionVersion;


    /**
     * Filled lazily by toString and volatile, so a value written by one thread is seen by others;
     * a race only means more than one thread builds it.
     */
    private volatile String cachedString = null;

    public ChangeSequenceNumber(
            long dataVersion,
            long metadataVersion,
            long extensionVersion
    ){
        // Only -1 is rejected, with IllegalArgumentException from checkArgument; 0 and every other
        // negative value pass, so a parcel missing a field still constructs with 0 there.
        Preconditions.checkArgument(dataVersion != -1L);
        Preconditions.checkArgument(metadataVersion != -1L);
        Preconditions.checkArgument(extensionVersion != -1L);

        this.dataVersion = dataVersion;
        this.metadataVersion = metadataVersion;
        this.extensionVersion = extensionVersion;
    }

    public boolean equals(Object object) {
        // An exact class match is required, so a subclass instance never compares equal to this
        // class.
        if (
                (object == null) ||
                        (object.getClass() != ChangeSequenceNumber.class)
        ) {
            return false;
        }
        ChangeSequenceNumber other = (ChangeSequenceNumber)object;
        if (
                !(
                        (other.metadataVersion == metadataVersion) &&
                                (other.extensionVersion == extensionVersion) &&
                                (other.dataVersion == dataVersion)
                )
        ) {
            return false;
        }
        return true;
    }


    /**
     * Hashes the concatenated decimal texts of the three values, so versions 1, 23 and 4 hash the
     * string "1234"; equal objects always hash alike because equal fields give equal text.
     */
    public int hashCode()
    {
        String dataText = String.valueOf(dataVersion);
        String metadataText = String.valueOf(metadataVersion);
        String extensionText = String.valueOf(extensionVersion);

        StringBuilder builder = new StringBuilder(
                new String(dataText).length() + new String(metadataText).length() + new String(extensionText).length()
        );
        builder.append(dataText).append(metadataText).append(extensionText);

        return builder.toString().hashCode();
    }


    public String toString() {
        // The text is built only on the first call; it is the prefix followed by the Base64
        // encoding of a byte form made from the three versions.
        if (this.cachedString == null) {
            String text = "ChangeSequenceNumber:".concat(String.valueOf(
                         Base64.encodeToString(
                                 ((o0_2) (l4_2) o0_2.v()
                                         .r(1)
                                         .n(this.dataVersion)
                                         .o(this.metadataVersion)
                                         .q(this.extensionVersion)
                                         .m0())
                                         .d(),
                                 10
                         )
            ));
            this.cachedString = (text.length() != 0 ? text : new String("ChangeSequenceNumber:"));
        }
        return this.cachedString;
    }

    public void writeToParcel(Parcel dest, int flags)  {
        // Field ids 2, 3 and 4 must stay in step with the cases in ChangeSequenceNumberCreator;
        // finishObjectHeader closes the size header that beginObjectHeader opened.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 2, this.dataVersion);
        SafeParcelWriter.writeLong(dest, 3, this.metadataVersion);
        SafeParcelWriter.writeLong(dest, 4, this.extensionVersion);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Parcelable.Creator<ChangeSequenceNumber> CREATOR = new ChangeSequenceNumberCreator();
}
