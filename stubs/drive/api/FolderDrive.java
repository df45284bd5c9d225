// Stands in for the Drive service behind play-services-drive's DriveApi and root DriveFolder, which
// no Maven registry serves. Files go to filesDir/drive/ of the app: file N keeps its contents in
// N.data and its title, mime type and star in N.properties. Nothing is sent to a server.
package drive.api;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class FolderDrive implements DriveContentsClient, ChangesApi {

    private static final String FOLDER = "drive";
    private static final String DATA = ".data";
    private static final String PROPERTIES = ".properties";
    private static final Object LOCK = new Object();

    FolderDrive() {
    }

    /**
     * New contents to write, kept in a temporary file until createFile makes them a file.
     */
    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File folder = folder(client.getContext());
            File file = File.createTempFile("contents", ".tmp", folder);
            // The work is done on the calling thread and the result is already complete when
            // returned, whereas play-services-drive completes its PendingResult later.
            return PendingResults.immediatePendingResult(
                    new ContentsResult(Status.RESULT_SUCCESS, new FileContents(file, false)));
        } catch (IOException e) {
            return PendingResults.immediatePendingResult(new ContentsResult(
                    new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage()), null));
        }
    }

    /**
     * The root folder: createFile on it creates a file there.
     */
    @Override
    public ChangesApi getRootFolder(GoogleApiClient client) {
        return this;
    }

    /**
     * Creates a file from contents that newDriveContents gave. The contents are closed and can't be
     * used again.
     */
    @Override
    public PendingResult<ChangesResult> createFile(GoogleApiClient client, DriveMetadata metadata,
            ContentsHandle contents) {
        if (!(contents instanceof FileContents) || ((FileContents) contents).readOnly
                || ((FileContents) contents).closed) {
            return PendingResults.immediatePendingResult(new FileResult(new Status(
                    CommonStatusCodes.DEVELOPER_ERROR, "Contents are not new contents of this drive")));
        }
        FileContents written = (FileContents) contents;
        try {
            written.closeStreams();
            synchronized (LOCK) {
                File folder = folder(client.getContext());
                int id = lastId(folder) + 1;
                if (!written.file.renameTo(new File(folder, id + DATA))) {
                    throw new IOException("Cannot move " + written.file);
                }
                Properties properties = new Properties();
                if (metadata.getTitle() != null) {
                    properties.setProperty("title", metadata.getTitle());
                }
                if (metadata.getMimeType() != null) {
                    properties.setProperty("mimeType", metadata.getMimeType());
                }
                properties.setProperty("starred", String.valueOf(metadata.isStarred()));
                OutputStream out = new FileOutputStream(new File(folder, id + PROPERTIES));
                try {
                    properties.store(out, null);
                } finally {
                    out.close();
                }
            }
            written.closed = true;
            // The result carries only the status and gives no handle to the new file, unlike
            // play-services-drive, whose result also gives the created DriveFile.
            return PendingResults.immediatePendingResult(new FileResult(Status.RESULT_SUCCESS));
        } catch (IOException e) {
            written.close();
            return PendingResults.immediatePendingResult(new FileResult(
                    new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
        }
    }

    /**
     * Read-back for a restore: the contents of the newest file with this title, read-only, or null
     * when there is none.
     */
    public static ContentsHandle openByTitle(Context context, String title) throws IOException {
        synchronized (LOCK) {
            File folder = folder(context);
            for (int id = lastId(folder); id > 0; id--) {
                File file = new File(folder, id + PROPERTIES);
                if (!file.isFile()) {
                    continue;
                }
                Properties properties = new Properties();
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
                if (title.equals(properties.getProperty("title"))) {
                    return new FileContents(new File(folder, id + DATA), true);
                }
            }
            return null;
        }
    }

    private static File folder(Context context) throws IOException {
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        return folder;
    }

    /**
     * The highest file number in the folder, 0 when it holds no file.
     */
    private static int lastId(File folder) {
        int last = 0;
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(PROPERTIES)) {
                    try {
                        last = Math.max(last, Integer.parseInt(
                                name.substring(0, name.length() - PROPERTIES.length())));
                    } catch (NumberFormatException e) {
                        // not a file of this drive
                    }
                }
            }
        }
        return last;
    }

    /**
     * Contents either opened for writing (new contents) or for reading (a file read back).
     */
    static final class FileContents implements ContentsHandle {
        final File file;
        final boolean readOnly;
        boolean closed;
        private OutputStream output;
        private InputStream input;

        FileContents(File file, boolean readOnly) {
            this.file = file;
            this.readOnly = readOnly;
        }

        @Override
        public OutputStream getOutputStream() {
            if (readOnly || closed) {
                throw new IllegalStateException("Contents are not open for writing");
            }
            if (output == null) {
                try {
                    output = new FileOutputStream(file);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return output;
        }

        @Override
        public InputStream getInputStream() {
            if (!readOnly || closed) {
                throw new IllegalStateException("Contents are not open for reading");
            }
            if (input == null) {
                try {
                    input = new FileInputStream(file);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return input;
        }

        /**
         * New contents that were never made a file are thrown away.
         */
        @Override
        public void close() {
            if (closed) {
                return;
            }
            try {
                closeStreams();
            } catch (IOException e) {
                // closing anyway
            }
            if (!readOnly) {
                file.delete();
            }
            closed = true;
        }

        @Override
        public boolean isReadOnly() {
            return readOnly;
        }

        void closeStreams() throws IOException {
            if (output != null) {
                output.close();
                output = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
        }
    }

    private static final class ContentsResult implements DriveContentsResult {
        private final Status status;
        private final ContentsHandle contents;

        ContentsResult(Status status, ContentsHandle contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public ContentsHandle getContents() {
            return contents;
        }
    }

    private static final class FileResult implements ChangesResult {
        private final Status status;

        FileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
