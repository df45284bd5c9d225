/*
 * Buffer over a DataHolder that hands out rows reading typed fields from it. get reuses one cached
 * row object while the same index is asked for again and replaces it on any other index. release
 * runs FieldRegistry cleanup on the holder before the base release.
 */
package drive.api;

import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.data.AbstractDataBuffer;
import fields.FieldReader;
import drive.metadata.FieldRegistry;

public final class MetadataBuffer extends AbstractDataBuffer<DataRow>{

    private MetadataRow cachedRow;

    public MetadataBuffer(DataHolder dataHolder)
    {
        super(dataHolder);
        // Setting the class loader lets parcelables kept in the holder's metadata bundle be
        // unparcelled with this library's classes.
        dataHolder.getMetadata().setClassLoader(
                MetadataBuffer.class.getClassLoader()
        );
    }

    public final void release() {
        DataHolder holder = this.mDataHolder;
        if (holder != null) {
            FieldRegistry.cleanUp(holder);
        }
        super.release();
    }

    public final DataRow get(int index) {
        MetadataRow row = cachedRow;
        // A new row is built only on a miss, so fetching indexes 3, 3 and 5 creates two rows.
        if ((row == null) || (row.rowIndex != index)) {
            row = new MetadataRow(mDataHolder, index);
            this.cachedRow = row;
        }
        return row;
    }

    static final class MetadataRow extends DataRow
    {
        private final DataHolder dataHolder;
        private final int rowIndex;
        private final int windowIndex;

        public MetadataRow(DataHolder dataHolder, int rowIndex) {
            this.dataHolder = dataHolder;
            this.rowIndex = rowIndex;
            // The window index is looked up once per row and reused by every readValue call.
            this.windowIndex = dataHolder.getWindowIndex(rowIndex);
        }

        @Override
        public final <T> T readValue(FieldReader<T> field) {
            return field.read(dataHolder, rowIndex, windowIndex);
        }
    }
}
