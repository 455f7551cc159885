/*
 * The app's label and version name, plus processId, which is set after construction.
 */
package com.seldeto.report.crash.model;

public class AppInfo {
    public final String appName;
    public final String appVersion;
    public long processId;

    public AppInfo(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }
}
