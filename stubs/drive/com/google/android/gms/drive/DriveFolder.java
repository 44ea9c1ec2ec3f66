// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

/** The folder files are created in. There is only the root folder. */
public class DriveFolder {

    DriveFolder() {
    }
}
