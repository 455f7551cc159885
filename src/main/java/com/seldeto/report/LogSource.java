/*
 * Each implementation decides how read builds its ReportPayload and what close and discard do.
 */
package com.seldeto.report;

/**
 * A log that a crash report carries: read whole, closed, or discarded once reported.
 */
interface LogSource {
    ReportPayload read();

    void close();

    void discard();
}
