/*
 * Runs one crash end to end under Robolectric and decodes the single report with the
 * ReportBuilderTest helpers. MainActivity starts first so the crash handler is in place. The
 * crash.log is planted before the thread dies, because the report takes its records and then
 * deletes the file.
 */
package com.seldeto;

import static com.seldeto.report.ReportBuilderTest.fieldOrder;
import static com.seldeto.report.ReportBuilderTest.header;
import static com.seldeto.report.ReportBuilderTest.number;
import static com.seldeto.report.ReportBuilderTest.part;
import static com.seldeto.report.ReportBuilderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;

import com.google.protobuf.ByteString;
import com.ixrorio.sanddraw.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionLeavesOneReportCarryingTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so the battery state can still be read after the send; level 40 of scale 50 is
        // 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        Robolectric.buildActivity(MainActivity.class).setup();
        File log = new File(app.getFilesDir(), "crash.log");
        // Each record is a 4-byte big-endian length followed by its bytes, the layout
        // LogRecordFile reads. writeBytes keeps only each char's low byte, so records must be
        // ASCII.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(log))) {
            for (String record : new String[]{"first;", "second"}) {
                out.writeInt(record.length());
                out.writeBytes(record);
            }
        }

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("sand spilled");
        }, "painter");
        crashing.start();
        crashing.join();

        File[] reports = app.getFilesDir().listFiles((folder, name) -> name.startsWith("report_"));
        assertEquals(1, reports.length);
        assertFalse(log.exists());
        ByteString header = header(reports[0]);
        assertEquals(Arrays.asList(1, 2, 3, 5, 6), fieldOrder(header));
        assertEquals("ndk-crash", text(header, 2));
        // The log field holds the records joined with nothing between them: "first;" plus "second"
        // gives "first;second", and the semicolon belongs to the first record.
        assertEquals("first;second", text(part(header, 6, 0), 1));
        ByteString report = part(header, 3, 0);
        ByteString exception = part(report, 1, 0);
        ByteString thread = part(exception, 1, 0);
        assertEquals("painter", text(thread, 1));
        // The throw happens in a lambda body compiled into this class, so the first frame's field
        // 2 starts with this class name.
        assertTrue(text(part(thread, 3, 0), 2).startsWith(CrashReportTest.class.getName()));
        ByteString appInfo = part(exception, 3, 0);
        assertEquals("Sand Draw 1.0 " + Process.myPid(), text(appInfo, 1) + " " + text(appInfo, 2) + " " + number(appInfo, 3));
        // Report field 2 repeats. Its first two entries carry the exception's class name and then
        // its message in their field 2, the slot that custom attributes use for values.
        assertEquals("java.lang.IllegalStateException", text(part(report, 2, 0), 2));
        assertEquals("sand spilled", text(part(report, 2, 1), 2));
        assertEquals(1, number(part(header, 5, 0), 3));
    }
}
