/*
 * Reads a crash log file into a ReportPayload through a LogRecordFile that is opened on the first
 * read and kept until close. read returns null when the file is missing or cannot be opened.
 * discard closes the handle and then deletes the file.
 */
package com.seldeto.report;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import kit.sdk.core.runtime.KitRegistry;
import kit.sdk.core.runtime.services.common.IoUtils;
import kit.sdk.core.runtime.services.common.LogRecordFile;

final class CrashLogStore implements LogSource {
    private final int bufferSize;
    private final File file;
    private LogRecordFile logFile;

    public CrashLogStore(File file) {
        this.file = file;
        bufferSize = 65536;
    }

    @Override
    public final ReportPayload read() {
        ReportPayload payload = null;

        if (!file.exists()) {
            return null;
        }


        // Opened once and reused by later reads; close resets it so the next read reopens the
        // file.
        if (logFile == null) {
            try {
                logFile = new LogRecordFile(file);
            } catch (final IOException e) {
                KitRegistry.getLogger().log(Level.WARNING, "Could not open log file: " + file, e);
            }
        }

        if (logFile != null) {
            // A one-element array lets the anonymous reader update the count. Each element is read
            // at the current offset, so elements of 10 and 6 bytes land at offsets 0 and 10 and
            // leave the count at 16.
            final int[] available = {0};
            // Sized to the bytes in use so that every element fits.
            final byte[] data = new byte[logFile.usedBytes()];
            try {
                logFile.forEach(new LogRecordFile.ElementReader() {
                    @Override
                    public final void readElement(final InputStream logStream, int length) throws IOException {
                        try {
                            logStream.read(data, available[0], length);
                            available[0] += length;
                        } finally {
                            logStream.close();
                        }
                    }
                });
            } catch (IOException e) {
                KitRegistry.getLogger().log(Level.WARNING, "Could not read log file: " + file, e);
            }
            // If reading fails partway, the failure is logged and the payload holds only the bytes
            // counted so far.
            payload = ReportPayload.fromBytes(data, available[0]);
        }

        return payload;
    }

    @Override
    public final void close() {
        IoUtils.closeQuietly(logFile);
        logFile = null;
    }

    @Override
    public final void discard() {
        // Closing first releases the handle before the file is deleted.
        close();
        file.delete();
    }
}
