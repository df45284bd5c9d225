/*
 * A row read one typed field at a time; subclasses supply readValue, which getDriveId reuses for
 * its own field.
 */
package drive.api;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.internal.drive.d2_2;

import fields.FieldReader;

public abstract class DataRow {

    public abstract <T> T readValue(FieldReader<T> field);

    public DriveId getDriveId()
    {
        return readValue(d2_2.a);
    }

}
