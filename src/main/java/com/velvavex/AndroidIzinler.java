/*
 * Abstract activity that runs runtime permission requests for subclasses and reports success
 * through onPermissionsGranted. requestAppPermissions records a message string id for the request
 * code and checks every permission. It then reports success at once, asks the system directly, or
 * first shows a Snackbar rationale whose action asks. onRequestPermissionsResult reports success
 * only when every result is granted; otherwise it shows the recorded message, whose action opens
 * this app's system settings page and finishes the activity. The map is created in onCreate, so
 * requests must come after it.
 */
package com.velvavex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

public abstract class AndroidIzinler extends Activity {

    /**
     * Maps each request code to the string resource shown if that request is denied.
     * requestAppPermissions fills it and onRequestPermissionsResult reads it.
     */
    private SparseIntArray mErrorString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorString = new SparseIntArray();
    }

    /**
     * Called with the request code once every permission in that request is granted, either
     * immediately or after the system dialog.
     */
    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] requestedPermissions, int stringId, final int requestCode) {
        boolean shouldShowRequestPermissionRationale=false;
        mErrorString.put(requestCode, stringId);
        int permissionCheck = 0;
        for (String permission : requestedPermissions) {

            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only if
            // every permission is granted. For example, three permissions with one denied sum to
            // -1.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);


            // Once any permission needs a rationale, the flag stays true for the rest of the loop.
            if (shouldShowRequestPermissionRationale||ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
                shouldShowRequestPermissionRationale=true;
            }

            Log.d(permission, String.valueOf(permissionCheck ));
        }
        // An empty permission array leaves the sum at 0 and reports success without asking.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                // The rationale stays until the user taps its action, which then sends the same
                // request.
                Snackbar.make(findViewById(android.R.id.content), stringId,Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.izinver), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(AndroidIzinler.this, requestedPermissions, requestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same summing rule as above. An empty result array, as when the request is
        // interrupted, fails the length check and is treated as a denial.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        for (int permission : grantResults) {
            permissionCheck = permissionCheck + permission;
        }
        if ((grantResults.length > 0) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {

            Snackbar.make(findViewById(android.R.id.content), mErrorString.get(requestCode),Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.izinver), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();

                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Settings opens as a new task that is kept out of history and recents, and
                    // this activity then finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY );
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                    startActivity(intent);
                    AndroidIzinler.this.finish();
                }
            }).show();
        }
    }
}
