/*
 * Wraps one CodedOutputStream over the caller's stream. Each write method pairs with a static
 * compute method that gives the number of bytes that write takes, so sizes can be known before
 * anything is written.
 */
package com.seldeto.report;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Protobuf encoding for ReportBuilder: the writes and the sizes they take, through CodedOutputStream.
 * Longs and ints are varints, floats are fixed 32 bits and payloads are length-delimited.
 */
final class ProtoWriter {
    private final CodedOutputStream out;

    ProtoWriter(OutputStream stream) {
        out = CodedOutputStream.newInstance(stream);
    }

    void flush() throws IOException {
        // CodedOutputStream buffers its output, so nothing reaches the stream until flush, and the
        // caller must flush before closing it.
        out.flush();
    }

    void writeTag(int field, int wireType) throws IOException {
        out.writeTag(field, wireType);
    }

    void writeRawVarint(int value) throws IOException {
        // Written as unsigned, so a negative int takes five bytes.
        out.writeUInt32NoTag(value);
    }

    void writeLong(int field, long value) throws IOException {
        out.writeInt64(field, value);
    }

    void writeInt(int field, int value) throws IOException {
        // int32 sign-extends, so a negative value takes ten bytes.
        out.writeInt32(field, value);
    }

    void writeFloat(int field, float value) throws IOException {
        out.writeFloat(field, value);
    }

    void writeBool(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    void writeBytes(int field, ReportPayload payload) throws IOException {
        // Only the first payload.length bytes of the array are written.
        out.writeByteArray(field, payload.bytes, 0, payload.length);
    }

    static int computeRawVarintSize(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }

    static int computeTagSize(int field) {
        return CodedOutputStream.computeTagSize(field);
    }

    static int computeLongSize(int field, long value) {
        return CodedOutputStream.computeInt64Size(field, value);
    }

    static int computeIntSize(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    static int computeFloatSize(int field, float value) {
        return CodedOutputStream.computeFloatSize(field, value);
    }

    static int computeBoolSize(int field) {
        // A bool always encodes as one byte after its tag, so the value passed here does not
        // change the size.
        return CodedOutputStream.computeBoolSize(field, false);
    }

    static int computeBytesSize(int field, ReportPayload payload) {
        // Tag, length varint, then the bytes: field 3 with 200 bytes takes 1 + 2 + 200 = 203.
        return computeTagSize(field) + computeRawVarintSize(payload.length) + payload.length;
    }
}
