/*
 * Mutable fields with no constructor; CrashKit's reports leave the library list null.
 */
package com.seldeto.report.crash.model;

/**
 * A native library loaded in the process, at baseAddress and size bytes long.
 */
public class SharedLibrary {
    public long baseAddress;
    public long size;
    public String name;
    public String uuid;
}
