/*
 * writeReport opens report_<timestamp>.pb and has ReportBuilder encode the crash through a
 * ProtoWriter, passing this provider and an empty map. It then flushes and closes the file, and
 * only after that discards the log.
 */
package com.seldeto.report;

import com.seldeto.report.crash.model.CrashData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Writes one report file per crash into its folder, carrying the crash log kept beside the
 * reports, and discards that log once it is reported.
 */
public final class ReportProvider {
    static final String LOG_FILE = "crash.log";
    private final File folder;
    private final CrashLogStore log;

    public ReportProvider(File folder) {
        this.folder = folder;
        log = new CrashLogStore(new File(folder, LOG_FILE));
    }

    ReportPayload readLog() {
        return log.read();
    }

    void closeLog() {
        log.close();
    }

    public File writeReport(CrashData crash) throws IOException {
        File report = new File(folder, "report_" + crash.timestamp + ".pb");
        try (OutputStream stream = new FileOutputStream(report)) {
            ProtoWriter writer = new ProtoWriter(stream);
            ReportBuilder.writeReport(crash, this, Collections.<String, String>emptyMap(), writer);
            // Flushed inside the try so that buffered bytes reach the file before it is closed.
            writer.flush();
        }
        // Not reached when writing throws, so a failed report leaves the log in place.
        log.discard();
        return report;
    }
}
