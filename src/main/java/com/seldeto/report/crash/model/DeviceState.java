/*
 * Mutable fields that CrashKit fills one by one; orientation holds the Configuration orientation
 * constant.
 */
package com.seldeto.report.crash.model;

/**
 * The device when the crash happened. batteryLevel runs from 0 to 100; RAM and disk are in bytes.
 */
public class DeviceState {
    public int batteryLevel;
    public int batteryVelocity;
    public boolean charging;
    public int orientation;
    public long totalRam;
    public long freeRam;
    public long totalDisk;
    public long freeDisk;
}
