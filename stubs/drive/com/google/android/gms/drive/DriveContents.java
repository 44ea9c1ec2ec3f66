// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** The contents of a file being created, held in memory until createFile writes them. */
public class DriveContents {

    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    DriveContents() {
    }

    public OutputStream getOutputStream() {
        return bytes;
    }
}
