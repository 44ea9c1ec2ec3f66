// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

/** The id of a file, which is also its file name in the folder. */
public class DriveId {

    final String id;

    DriveId(String id) {
        this.id = id;
    }

    public String encodeToString() {
        return "DriveId:" + id;
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
