/*
 * Contract for an opened file's contents: paired streams, a close step and a read-only flag.
 */
package drive.api;

import java.io.InputStream;
import java.io.OutputStream;

public interface ContentsHandle {

    OutputStream getOutputStream();

    InputStream getInputStream();

    void close();

    boolean isReadOnly();

}
