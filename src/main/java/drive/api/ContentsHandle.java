package drive.api;

import com.google.android.gms.drive.DriveId;

import java.io.InputStream;
import java.io.OutputStream;

public interface ContentsHandle {

    OutputStream getOutputStream();

    InputStream getInputStream();

    DriveId getDriveId();

    /**
     * Returns the parcelable DriveContents, not the raw descriptor.
     */
    DriveContents getParcelFileDescriptorWrapper();

    void close();

    boolean isReadOnly();

}
