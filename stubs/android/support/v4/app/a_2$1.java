// Stand-in for the support library's permission request below API 23, where permissions are
// granted at install: reads each permission's state and hands the results to the a_3 activity.
package android.support.v4.app;

import android.app.Activity;
import android.os.Process;

public class a_2$1 implements Runnable {
    // The only caller, DrawActivity, asks with this request code.
    private static final int REQUEST_CODE = 100;
    private final String[] permissions;
    private final Activity activity;

    public a_2$1(String[] permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public void run() {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        ((a_2.a_3) activity).onRequestPermissionsResult(REQUEST_CODE, permissions, grantResults);
    }
}
