// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses. Files are kept in the app's files folder (files/drive).
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

/** The entry point: the Drive scopes and the two clients. */
public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }

    /**
     * Context and account are ignored here; the real client is tied to the signed-in account.
     */
    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    /** Every account shares the one folder files/drive of the app. */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(new File(context.getFilesDir(), "drive"));
    }
}
