/*
 * Holds references gathered by CrashKit and written by ReportProvider. The arrays are not copied,
 * so their contents can still change after construction.
 */
package com.seldeto.report.crash.model;

/**
 * One crash: when it happened, the app, its threads, loaded libraries, device state and custom
 * attributes. Any part but the timestamp may be null.
 */
public class CrashData {
    /**
     * In CrashKit's reports these are milliseconds since the epoch, and the value also names the
     * report file.
     */
    public final long timestamp;
    public final AppInfo appInfo;
    public final ThreadData[] threads;
    public final SharedLibrary[] sharedLibraries;
    public final DeviceState deviceState;
    public final KeyValue[] customAttributes;

    public CrashData(long timestamp, AppInfo appInfo, ThreadData[] threads, SharedLibrary[] sharedLibraries, DeviceState deviceState, KeyValue[] customAttributes) {
        this.timestamp = timestamp;
        this.appInfo = appInfo;
        this.threads = threads;
        this.sharedLibraries = sharedLibraries;
        this.deviceState = deviceState;
        this.customAttributes = customAttributes;
    }
}
