/*
 * Decodes written reports as raw protobuf, with no generated classes, and checks their layout. The
 * static helpers, also used by CrashReportTest, walk nested messages by field number, so
 * assertions can follow a path such as header, then report, then exception, then thread. The tests
 * build CrashData by hand, have ReportProvider write it into a temporary folder, and check
 * nesting, field order and derived values.
 */
package com.seldeto.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;
import com.seldeto.report.crash.model.AppInfo;
import com.seldeto.report.crash.model.CrashData;
import com.seldeto.report.crash.model.DeviceState;
import com.seldeto.report.crash.model.KeyValue;
import com.seldeto.report.crash.model.SharedLibrary;
import com.seldeto.report.crash.model.ThreadData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportBuilderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The report's header message, after checking the file holds that one field and nothing else. */
    public static ByteString header(File report) throws IOException {
        // The file must hold one top-level field, number 10, exactly once. Any other field or a
        // repeat makes the list differ, and the check fails.
        ByteString bytes = ByteString.copyFrom(Files.readAllBytes(report.toPath()));
        assertEquals(Arrays.asList(10), fieldOrder(bytes));
        return part(bytes, 10, 0);
    }

    /** The field numbers of a message, in the order they are written. */
    public static List<Integer> fieldOrder(ByteString message) throws IOException {
        CodedInputStream in = message.newCodedInput();
        List<Integer> fields = new ArrayList<>();
        while (!in.isAtEnd()) {
            int tag = in.readTag();
            fields.add(WireFormat.getTagFieldNumber(tag));
            // Skipping by tag passes over a value of any wire type. A repeated field is listed
            // once per occurrence, so a thread with two frames lists 1, 2, 3, 3.
            in.skipField(tag);
        }
        return fields;
    }

    /** The bytes of the given occurrence of a field, after parsing the whole message. */
    public static ByteString part(ByteString message, int field, int index) throws IOException {
        // An absent field gives an empty list, so get throws IndexOutOfBoundsException rather than
        // returning null. The index counts occurrences in written order.
        return UnknownFieldSet.parseFrom(message).getField(field).getLengthDelimitedList().get(index);
    }

    public static String text(ByteString message, int field) throws IOException {
        return part(message, field, 0).toStringUtf8();
    }

    public static long number(ByteString message, int field) throws IOException {
        // Only varint values are listed here; a fixed32 field such as the battery level must be
        // read from its fixed32 list instead.
        return UnknownFieldSet.parseFrom(message).getField(field).getVarintList().get(0);
    }

    @Test
    public void partsNestWithTheirLengthsInFieldOrder() throws IOException {
        ThreadData.Frame frame = new ThreadData.Frame(16, "A.b", "A.java", 7, 1);
        ThreadData thread = new ThreadData("main", 1, new ThreadData.Frame[]{frame, frame});
        SharedLibrary library = new SharedLibrary();
        library.name = "libsand.so";
        library.uuid = "";
        DeviceState state = new DeviceState();
        state.batteryLevel = 85;
        state.batteryVelocity = 3;
        state.orientation = 2;
        state.totalRam = 4000;
        state.freeRam = 1500;
        CrashData crash = new CrashData(1234, new AppInfo("Sand", "2.0"), new ThreadData[]{thread}, new SharedLibrary[]{library}, state, null);
        ByteString header = header(new ReportProvider(folder.getRoot()).writeReport(crash));

        assertEquals(Arrays.asList(1, 2, 3, 5), fieldOrder(header));
        ByteString exception = part(part(header, 3, 0), 1, 0);
        assertEquals(Arrays.asList(1, 3, 4), fieldOrder(exception));
        assertEquals(Arrays.asList(1, 2, 3, 3), fieldOrder(part(exception, 1, 0)));
        ByteString device = part(header, 5, 0);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), fieldOrder(device));
        // Battery level 85 is stored as the fraction 0.85 in a fixed32 float, and the zero delta
        // demands exactly the bits of 0.85f.
        assertEquals(0.85f, Float.intBitsToFloat(UnknownFieldSet.parseFrom(device).getField(1).getFixed32List().get(0)), 0f);
        assertEquals(3, number(device, 2));
        // Field 5 is derived: total RAM 4000 minus free RAM 1500 gives 2500.
        assertEquals(2500, number(device, 5));
    }

    @Test
    public void customAttributesGoInKeyOrderAndMissingLogLeavesNoLogField() throws IOException {
        KeyValue[] attributes = {new KeyValue("zeta", "last"), new KeyValue("alpha", null), new KeyValue("mid", "m")};
        ByteString header = header(new ReportProvider(folder.getRoot()).writeReport(new CrashData(1, null, null, null, null, attributes)));

        // No log file was written into the folder, so the header has no field 6.
        assertFalse(UnknownFieldSet.parseFrom(header).hasField(6));
        ByteString report = part(header, 3, 0);
        // Attributes come back sorted by key whatever order they were given in, and alpha's null
        // value is written as an empty string.
        String[] keys = {"alpha", "mid", "zeta"};
        String[] values = {"", "m", "last"};
        for (int i = 0; i < 3; i++) {
            assertEquals(keys[i], text(part(report, 2, i), 1));
            assertEquals(values[i], text(part(report, 2, i), 2));
        }
    }
}
