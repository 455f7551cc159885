// Stand-in for the kit runtime's record file: a file of records, each a 4-byte big-endian length
// followed by that many bytes.
package kit.sdk.core.runtime.services.common;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class LogRecordFile implements Closeable {
    private final RandomAccessFile file;
    private final int usedBytes;

    public LogRecordFile(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        usedBytes = (int) this.file.length();
    }

    /** The bytes the records take, length prefixes included. */
    public int usedBytes() {
        return usedBytes;
    }

    /** Hands each record to the reader, in the order they were written. */
    public void forEach(ElementReader reader) throws IOException {
        file.seek(0);
        while (file.getFilePointer() < usedBytes) {
            byte[] record = new byte[file.readInt()];
            file.readFully(record);
            reader.readElement(new ByteArrayInputStream(record), record.length);
        }
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    public interface ElementReader {
        void readElement(InputStream in, int length) throws IOException;
    }
}
