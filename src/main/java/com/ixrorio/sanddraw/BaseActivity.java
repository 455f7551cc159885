/*
 * Turns a runtime permission result into a save: the subclass's onSaveRequested runs, with the
 * same request code, only when every requested permission came back granted.
 */
package com.ixrorio.sanddraw;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Hands a permission request whose permissions were all granted to onSaveRequested, with the
 * request's code.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public abstract void onSaveRequested(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denied entry clears granted for good, so {0, -1} (-1 is PERMISSION_DENIED) ends
            // false and nothing is saved.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onSaveRequested(requestCode);
        }
    }
}
