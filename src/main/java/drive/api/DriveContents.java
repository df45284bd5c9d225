/*
 * Parcelable handle to a file's contents, pairing a file descriptor with a version, flags, a
 * DriveId, a retain flag and a tag. The stream methods wrap the stored descriptor directly.
 * writeToParcel emits field ids 2, 3, 4, 5, 7 and 8, and DriveContentsCreator reads them back into
 * the same constructor slots.
 */
package drive.api;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class DriveContents extends AbstractSafeParcelable{

    /**
     * Package-private, unlike the other fields, so code in drive.api can read it directly.
     */
    final int version;
    private final ParcelFileDescriptor contents;
    private final int flags;
    private final DriveId driveId;
    private final boolean retainsFile;
    private final String tag;

    public DriveContents(
            ParcelFileDescriptor contents,
            int version,
            int flags,
            DriveId driveId,
            boolean pinned,
            String tag){
        this.contents = contents;
        this.version = version;
        this.flags = flags;
        this.driveId = driveId;
        // The constructor's pinned argument is stored here and written as field 7.
        this.retainsFile = pinned;
        this.tag = tag;
    }

    public final DriveId getDriveId()
    {
        return driveId;
    }

    public final InputStream openInputStream()
    {
        // Each call wraps the descriptor without duplicating it, so every stream opened here or by
        // openOutputStream moves the same file offset.
        return new FileInputStream(
                contents.getFileDescriptor()
        );
    }

    public final int getFlags() {
        return flags;
    }

    public final OutputStream openOutputStream()
    {
        return new FileOutputStream(
                contents.getFileDescriptor()
        );
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return contents;
    }

    public final int getVersion() {
        return version;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The flags parameter shadows the field: it is the parcel-write flag passed to the nested
        // parcelables, while field 4 writes the stored this.flags. No field 6 is written, and the
        // creator has no case 6 either.
        int intSize = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(
                dest, 2, this.contents, flags, false
        );
        SafeParcelWriter.writeInt(dest, 3, this.version);
        SafeParcelWriter.writeInt(dest, 4, this.flags);
        SafeParcelWriter.writeParcelable(
                dest, 5, this.driveId, flags, false
        );
        SafeParcelWriter.writeBoolean(dest, 7, this.retainsFile);
        SafeParcelWriter.writeString(dest, 8, this.tag, false);
        SafeParcelWriter.finishObjectHeader(dest, intSize);
    }

    public static final Parcelable.Creator<DriveContents> CREATOR = new DriveContentsCreator();
}
