/*
 * Serializes one CrashData into nested length-delimited fields through ProtoWriter. writeReport
 * first builds a tree of ProtoField nodes: a header (tag 10) holding a report field, a device
 * state field and a log field. The report holds an exception field with threads, app info and
 * shared libraries, followed by the key-value pairs. Writing walks the tree depth-first, and each
 * node writes its tag, then the byte length of its body and children, then the body and children.
 * Every size method must therefore agree exactly with what the matching write method emits.
 * CompositeField groups nodes without a tag or length of its own, and EmptyField writes nothing.
 */
package com.seldeto.report;

import com.seldeto.report.crash.model.AppInfo;
import com.seldeto.report.crash.model.CrashData;
import com.seldeto.report.crash.model.DeviceState;
import com.seldeto.report.crash.model.KeyValue;
import com.seldeto.report.crash.model.SharedLibrary;
import com.seldeto.report.crash.model.ThreadData;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kit.sdk.core.runtime.KitRegistry;

final class ReportBuilder {
    /**
     * Used when report.appInfo is null, so the app info field is still written, with an empty name
     * and version.
     */
    private static final AppInfo emptyMeta = new AppInfo("", "");

    /**
     * Zero-length array used when a node is given a null children array.
     */
    private static final ProtoField[] emptyChildren = new ProtoField[0];
    private static final ThreadField[] emptyThreads = new ThreadField[0];
    private static final StackFrameField[] emptyFrames = new StackFrameField[0];
    private static final BinaryImageField[] emptyImages = new BinaryImageField[0];
    private static final KeyValueField[] emptyPairs = new KeyValueField[0];

    public static void writeReport(CrashData report, ReportProvider provider, Map<String, String> userProperties, ProtoWriter writer) throws IOException {
        final AppInfo meta = report.appInfo != null ? report.appInfo : emptyMeta;
        final AppInfoField header = new AppInfoField(meta);

        final ThreadData[] filteredThreads = report.threads;
        // A null or empty thread array yields no thread fields, and the loop then runs zero times.
        final int threadCount = filteredThreads != null ? filteredThreads.length : 0;
        final ThreadField[] threads = threadCount > 0 ? new ThreadField[threadCount] : emptyThreads;
        for (int i = 0; i < threads.length; i++) {
            final ThreadData filteredThread = filteredThreads[i];
            // Each thread's frames are wrapped so they are written as children of that thread's
            // field, after its name and id.
            final CompositeField framesField = wrapFrames(filteredThread.frames);
            threads[i] = new ThreadField(filteredThread, framesField);
        }
        // The composite adds no tag, so each thread appears as its own tag-1 field directly inside
        // the exception field.
        final CompositeField threadsField = new CompositeField(threads);

        final SharedLibrary[] filteredSharedLibs = report.sharedLibraries;
        final int sharedLibCount = filteredSharedLibs != null ? filteredSharedLibs.length : 0;
        // Shared libraries follow the same null-to-empty rule as threads.
        final BinaryImageField[] sharedLibFields = sharedLibCount > 0 ? new BinaryImageField[sharedLibCount] : emptyImages;
        for (int i = 0; i < sharedLibFields.length; i++) {
            sharedLibFields[i] = new BinaryImageField(filteredSharedLibs[i]);
        }
        final CompositeField sharedLibsField = new CompositeField(sharedLibFields);

        final ExceptionField exceptionField = new ExceptionField(header, threadsField, sharedLibsField);

        final KeyValue[] customPairs = report.customAttributes;
        // Copying into a TreeMap sorts the pairs by key. userProperties must not be null, and a
        // null key fails here because TreeMap uses natural ordering.
        final Map<String, String> map = new TreeMap<String, String>(userProperties);

        final int customPairCount = customPairs != null ? customPairs.length : 0;
        if (customPairCount > 0) {
            // Custom attributes are added after user properties, so on a duplicate key the
            // attribute wins: user a=1 and attribute a=2 give a=2.
            for (final KeyValue pair : customPairs) {
                map.put(pair.key, pair.value);
            }
        }

        final Set<Map.Entry<String, String>> pairs = map.entrySet();
        // Entries come out in ascending key order, so the key-value fields are written sorted.
        final Map.Entry<String, String>[] entries = pairs.toArray(new Map.Entry[pairs.size()]);
        final KeyValue[] allPairs = new KeyValue[entries.length];
        for (int i = 0; i < allPairs.length; i++) {
            final Map.Entry<String, String> entry = entries[i];
            allPairs[i] = new KeyValue(entry.getKey(), entry.getValue());
        }

        final CompositeField allKeyValuesField = wrapKeyValues(allPairs);
        final ReportField reportField = new ReportField(exceptionField, allKeyValuesField);

        final DeviceState state = report.deviceState;
        final ProtoField deviceStateField;
        if (state != null) {
            // The stored level is divided by 100, so 85 becomes 0.85.
            final float batteryLevel = state.batteryLevel / 100.0f;
            final int batteryVelocity = state.batteryVelocity;
            final boolean charging = state.charging;
            final int orientation = state.orientation;
            // Used amounts are total minus free; for example, 4000 total and 1500 free give 2500.
            final long ramUsed = state.totalRam - state.freeRam;
            final long diskUsed = state.totalDisk - state.freeDisk;
            deviceStateField = new DeviceStateField(batteryLevel, batteryVelocity, charging, orientation, ramUsed, diskUsed);
        } else {
            // Without device state this child adds zero bytes, so the header carries no tag-5
            // field.
            deviceStateField = new EmptyField();
        }

        // readLog may return null; the log field is then omitted.
        final ReportPayload log;
        try {
            log = provider.readLog();
            if (log == null) {
                KitRegistry.getLogger();
            }
        } finally {
            // The log is closed before writing starts, whether readLog returned data or threw.
            provider.closeLog();
        }

        // A missing log likewise adds zero bytes and no tag-6 field.
        final ProtoField logField = log != null ? new LogField(log) : new EmptyField();
        // Header body holds timestamp and generator. Its children follow in this order: report,
        // device state, log.
        final HeaderField headerField = new HeaderField(report.timestamp, "ndk-crash", reportField, deviceStateField, logField);
        // One call writes the whole tree. Each node's nested length is computed by recursion
        // before that node's bytes are written.
        headerField.writeTo(writer);
    }

    private static CompositeField wrapKeyValues(KeyValue[] pairs) {
        // pairs must not be null; each pair becomes one tag-2 field, in array order.
        final KeyValueField[] fields = new KeyValueField[pairs.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new KeyValueField(pairs[i]);
        }
        return new CompositeField(fields);
    }

    private static CompositeField wrapFrames(ThreadData.Frame[] frames) {
        // Null frames give an empty composite, which writes no bytes.
        final StackFrameField[] frameFields = frames != null ? new StackFrameField[frames.length] : emptyFrames;
        for (int i = 0; i < frameFields.length; i++) {
            frameFields[i] = new StackFrameField(frames[i]);
        }
        return new CompositeField(frameFields);
    }

    /**
     * Base node: the tag is written with wire type 2, and the children follow the body in array
     * order. Subclasses with a body override writeBody and bodySize together.
     */
    private abstract static class ProtoField {
        private final int tag;
        private final ProtoField[] children;

        public ProtoField(int tag, ProtoField... children) {
            this.tag = tag;
            // A null varargs array becomes the shared empty array, so the loops below need no null
            // check.
            this.children = children != null ? children : emptyChildren;
        }

        /**
         * Full encoded size as seen by a parent: content bytes, plus the varint length prefix,
         * plus the tag. A node with 5 content bytes whose tag and length each take one byte totals
         * 7.
         */
        public int totalSize() {
            final int contentSize = contentSize();
            return contentSize + ProtoWriter.computeRawVarintSize(contentSize) + ProtoWriter.computeTagSize(tag);
        }

        public void writeTo(ProtoWriter writer) throws IOException {
            // Wire type 2 marks a length-delimited field, whose length must be known before its
            // contents are written.
            writer.writeTag(tag, 2);
            // The length prefix is this node's content size. It must equal what writeBody and the
            // children write next, or a reader would misplace every following field.
            writer.writeRawVarint(contentSize());
            writeBody(writer);
            for (ProtoField child : children) {
                child.writeTo(writer);
            }
        }

        /**
         * Default for nodes made only of children: no body bytes.
         */
        public void writeBody(ProtoWriter writer) throws IOException {
        }

        public int bodySize() {
            return 0;
        }

        /**
         * Content is the body plus each child's full size. A CompositeField child adds only its
         * inlined children's sizes.
         */
        private int contentSize() {
            int contentSize = bodySize();
            for (ProtoField child : children) {
                contentSize += child.totalSize();
            }
            return contentSize;
        }
    }

    /**
     * Has no tag or length of its own: its children's bytes are inlined into the parent. Children
     * are kept in inlinedChildren and super gets none, so the inherited size and write paths are
     * bypassed. Tag 0 is never written.
     */
    private static final class CompositeField extends ProtoField {
        private final ProtoField[] inlinedChildren;

        public CompositeField(ProtoField... children) {
            super(0);
            inlinedChildren = children;
        }

        /**
         * Two inlined children of 7 and 4 bytes give 11, with no prefix added.
         */
        @Override
        public final int totalSize() {
            int sum = 0;
            for (ProtoField child : inlinedChildren) {
                sum += child.totalSize();
            }
            return sum;
        }

        @Override
        public final void writeTo(ProtoWriter writer) throws IOException {
            for (ProtoField child : inlinedChildren) {
                child.writeTo(writer);
            }
        }
    }

    /**
     * Writes nothing and reports size 0, so a parent's length prefix does not count it and tag 0
     * is never emitted.
     */
    private static final class EmptyField extends ProtoField {
        public EmptyField() {
            super(0);
        }

        @Override
        public final void writeTo(ProtoWriter writer) {
        }

        @Override
        public final int totalSize() {
            return 0;
        }
    }

    /**
     * Outermost node, tag 10. Its body is the timestamp as field 1 and the generator text as field
     * 2, written before the children.
     */
    private static final class HeaderField extends ProtoField {
        private final long timestamp;
        private final String generator;

        public HeaderField(long timestamp, String generator, ProtoField... children) {
            super(10, children);
            this.timestamp = timestamp;
            this.generator = generator;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            writer.writeLong(1, timestamp);
            writer.writeBytes(2, ReportPayload.fromString(generator));
        }

        @Override
        public final int bodySize() {
            // Must list the same two fields as writeBody so the header length matches the bytes
            // written.
            return ProtoWriter.computeLongSize(1, timestamp)
                    + ProtoWriter.computeBytesSize(2, ReportPayload.fromString(generator));
        }
    }

    /**
     * Tag 5 child of the header; it has a body and no children.
     */
    private static final class DeviceStateField extends ProtoField {
        private final float batteryLevel;
        private final int batteryVelocity;
        private final boolean charging;
        private final int orientation;
        private final long ramUsed;
        private final long diskUsed;

        public DeviceStateField(float batteryLevel, int batteryVelocity, boolean charging, int orientation, long ramUsed, long diskUsed) {
            super(5);
            this.batteryLevel = batteryLevel;
            this.batteryVelocity = batteryVelocity;
            this.charging = charging;
            this.orientation = orientation;
            this.ramUsed = ramUsed;
            this.diskUsed = diskUsed;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            // Fields 1 to 6 in order. Their counterparts in bodySize must stay paired with them.
            writer.writeFloat(1, batteryLevel);
            writer.writeInt(2, batteryVelocity);
            writer.writeBool(3, charging);
            writer.writeInt(4, orientation);
            writer.writeLong(5, ramUsed);
            writer.writeLong(6, diskUsed);
        }

        @Override
        public final int bodySize() {
            // computeBoolSize gets only the field number, so the size counted for charging does
            // not depend on its value.
            return ProtoWriter.computeFloatSize(1, batteryLevel)
                    + ProtoWriter.computeIntSize(2, batteryVelocity)
                    + ProtoWriter.computeBoolSize(3)
                    + ProtoWriter.computeIntSize(4, orientation)
                    + ProtoWriter.computeLongSize(5, ramUsed)
                    + ProtoWriter.computeLongSize(6, diskUsed);
        }
    }

    /**
     * Tag 6 child of the header, carrying the raw log bytes as field 1.
     */
    private static final class LogField extends ProtoField {
        ReportPayload log;

        public LogField(ReportPayload log) {
            super(6);
            this.log = log;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            writer.writeBytes(1, log);
        }

        @Override
        public final int bodySize() {
            return ProtoWriter.computeBytesSize(1, log);
        }
    }

    /**
     * Tag 3 child of the header with no body. It holds the exception field, then the sorted
     * key-value fields.
     */
    private static final class ReportField extends ProtoField {
        public ReportField(ExceptionField exceptionField, CompositeField allKeyValuesField) {
            super(3, exceptionField, allKeyValuesField);
        }
    }

    private static final class ExceptionField extends ProtoField {
        public ExceptionField(AppInfoField header, CompositeField threadsField, CompositeField sharedLibsField) {
            // Children are written in the order threads, app info, shared libraries, which differs
            // from the constructor's parameter order.
            super(1, threadsField, header, sharedLibsField);
        }
    }

    /**
     * Tag 3 inside the exception field. Tag numbers are read per parent, so this does not clash
     * with StackFrameField's tag 3 inside a thread.
     */
    private static final class AppInfoField extends ProtoField {
        private final String appName;
        private final String appVersion;
        private final long processId;

        public AppInfoField(AppInfo meta) {
            super(3);
            appName = meta.appName;
            appVersion = meta.appVersion;
            processId = meta.processId;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            writer.writeBytes(1, ReportPayload.fromString(appName));
            writer.writeBytes(2, ReportPayload.fromString(appVersion));
            writer.writeLong(3, processId);
        }

        @Override
        public final int bodySize() {
            return ProtoWriter.computeBytesSize(1, ReportPayload.fromString(appName))
                    + ProtoWriter.computeBytesSize(2, ReportPayload.fromString(appVersion))
                    + ProtoWriter.computeLongSize(3, processId);
        }
    }

    /**
     * Tag 1 inside the exception field; its body comes before the frame fields.
     */
    private static final class ThreadField extends ProtoField {
        private final String threadName;
        private final int threadId;

        public ThreadField(ThreadData thread, CompositeField framesField) {
            super(1, framesField);
            this.threadName = thread.name;
            this.threadId = thread.threadId;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            // A null or empty name is left out entirely, and bodySize skips it under the same
            // test.
            if (hasName()) {
                writer.writeBytes(1, ReportPayload.fromString(threadName));
            }
            // The id field is written unconditionally, matching the unconditional size term in
            // bodySize.
            writer.writeInt(2, threadId);
        }

        @Override
        public final int bodySize() {
            int size = ProtoWriter.computeIntSize(2, threadId);
            if (hasName()) {
                size += ProtoWriter.computeBytesSize(1, ReportPayload.fromString(threadName));
            }
            return size;
        }

        private boolean hasName() {
            return threadName != null && threadName.length() > 0;
        }
    }

    /**
     * Tag 2 inside the report field, one per sorted pair.
     */
    private static final class KeyValueField extends ProtoField {
        private final String key;
        private final String value;

        public KeyValueField(KeyValue pair) {
            super(2);
            key = pair.key;
            value = pair.value;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            writer.writeBytes(1, ReportPayload.fromString(key));
            // A null value is sent as an empty string. bodySize makes the same substitution, so
            // the sizes match.
            writer.writeBytes(2, ReportPayload.fromString(value != null ? value : ""));
        }

        @Override
        public final int bodySize() {
            return ProtoWriter.computeBytesSize(1, ReportPayload.fromString(key))
                    + ProtoWriter.computeBytesSize(2, ReportPayload.fromString(value != null ? value : ""));
        }
    }

    /**
     * Tag 4 inside the exception field, one per shared library.
     */
    private static final class BinaryImageField extends ProtoField {
        private final long baseAddress;
        private final String name;
        private final long size;
        private final String uuid;

        public BinaryImageField(SharedLibrary sharedLib) {
            super(4);
            this.baseAddress = sharedLib.baseAddress;
            this.size = sharedLib.size;
            this.name = sharedLib.name;
            this.uuid = sharedLib.uuid;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            writer.writeLong(1, baseAddress);
            writer.writeLong(2, size);
            writer.writeBytes(3, ReportPayload.fromString(name));
            writer.writeBytes(4, ReportPayload.fromString(uuid));
        }

        @Override
        public final int bodySize() {
            return ProtoWriter.computeLongSize(1, baseAddress)
                    + ProtoWriter.computeLongSize(2, size)
                    + ProtoWriter.computeBytesSize(3, ReportPayload.fromString(name))
                    + ProtoWriter.computeBytesSize(4, ReportPayload.fromString(uuid));
        }
    }

    /**
     * Tag 3 inside a thread field, one per frame in array order.
     */
    private static final class StackFrameField extends ProtoField {
        private final long programCounter;
        private final String symbol;
        private final String file;
        private final long offset;
        private final int importance;

        public StackFrameField(ThreadData.Frame frame) {
            super(3);
            this.programCounter = frame.programCounter;
            this.symbol = frame.symbol;
            this.file = frame.file;
            this.offset = frame.offset;
            this.importance = frame.importance;
        }

        @Override
        public final void writeBody(ProtoWriter writer) throws IOException {
            writer.writeLong(1, programCounter);
            writer.writeBytes(2, ReportPayload.fromString(symbol));
            writer.writeBytes(3, ReportPayload.fromString(file));
            writer.writeLong(4, offset);
            writer.writeInt(5, importance);
        }

        @Override
        public final int bodySize() {
            return ProtoWriter.computeLongSize(1, programCounter)
                    + ProtoWriter.computeBytesSize(2, ReportPayload.fromString(symbol))
                    + ProtoWriter.computeBytesSize(3, ReportPayload.fromString(file))
                    + ProtoWriter.computeLongSize(4, offset)
                    + ProtoWriter.computeIntSize(5, importance);
        }
    }
}
