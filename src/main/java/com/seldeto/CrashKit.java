/*
 * On a crash it builds a CrashData from the thread, the throwable, the app's label and version,
 * and the battery, memory and storage state. ReportProvider writes that data into the files
 * folder, and the crash then always goes to the handler saved in start.
 */
package com.seldeto;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Process;

import com.seldeto.report.ReportProvider;
import com.seldeto.report.crash.model.AppInfo;
import com.seldeto.report.crash.model.CrashData;
import com.seldeto.report.crash.model.DeviceState;
import com.seldeto.report.crash.model.KeyValue;
import com.seldeto.report.crash.model.ThreadData;

import java.io.File;
import java.io.IOException;

import kit.sdk.core.runtime.Kit;
import kit.sdk.core.runtime.KitRegistry;

/**
 * Crash reporting. Once started it is the default uncaught-exception handler: it writes a report
 * of each crash into the app's files folder, then hands the crash on to the handler that was there
 * before.
 */
public class CrashKit extends Kit implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    protected void start(Context context) {
        this.context = context;
        // Read before it is replaced so the crash can be chained on; it is null when no default
        // handler was set.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            new ReportProvider(context.getFilesDir()).writeReport(crashData(thread, e));
        } catch (IOException reportError) {
            KitRegistry.getLogger().warning("Could not write crash report: " + reportError);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, e);
            }
        }
    }

    private CrashData crashData(Thread thread, Throwable e) {
        String appVersion = "";
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and a missing package (the catch) both leave the version as an
            // empty string.
            appVersion = versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        AppInfo appInfo = new AppInfo(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), appVersion);
        appInfo.processId = Process.myPid();

        StackTraceElement[] stack = e.getStackTrace();
        ThreadData.Frame[] frames = new ThreadData.Frame[stack.length];
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement element = stack[i];
            // Each frame gets class.method as its symbol and an empty file name when none is
            // known. The Java line number goes in the offset slot and is negative when the line is
            // unknown. Program counter and importance stay 0.
            frames[i] = new ThreadData.Frame(0, element.getClassName() + "." + element.getMethodName(),
                    element.getFileName() != null ? element.getFileName() : "", element.getLineNumber(), 0);
        }
        // getId returns a long, and the cast keeps only its low 32 bits.
        ThreadData crashed = new ThreadData(thread.getName(), (int) thread.getId(), frames);

        KeyValue[] attributes = {
                new KeyValue("exception", e.getClass().getName()),
                new KeyValue("message", e.getMessage() != null ? e.getMessage() : "")
        };
        // Only the crashing thread is reported, and the shared library list is left null.
        return new CrashData(System.currentTimeMillis(), appInfo, new ThreadData[]{crashed}, null, deviceState(), attributes);
    }

    private DeviceState deviceState() {
        DeviceState state = new DeviceState();
        // Registering a null receiver only returns the last sticky battery broadcast, or null when
        // there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division: level 45 with scale 200 gives 4500 / 200 = 22, and a scale of 0
            // gives 0 instead of dividing.
            state.batteryLevel = scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
            state.charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
        state.orientation = context.getResources().getConfiguration().orientation;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        state.totalRam = memory.totalMem;
        state.freeRam = memory.availMem;
        File data = context.getFilesDir();
        state.totalDisk = data.getTotalSpace();
        state.freeDisk = data.getUsableSpace();
        return state;
    }
}
