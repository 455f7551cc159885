/*
 * Pairs an array with how many of its leading bytes count, built from raw bytes or from a string's
 * UTF-8 encoding.
 */
package com.seldeto.report;

import java.nio.charset.StandardCharsets;

/**
 * The first length bytes of an array, written into a report as one bytes field.
 */
final class ReportPayload {
    final byte[] bytes;
    final int length;

    private ReportPayload(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }

    static ReportPayload fromBytes(byte[] bytes, int length) {
        // The array is kept, not copied, so changing it afterwards changes what gets written.
        return new ReportPayload(bytes, length);
    }

    static ReportPayload fromString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new ReportPayload(bytes, bytes.length);
    }
}
