// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

/** A file created by DriveResourceClient. */
public class DriveFile {

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
