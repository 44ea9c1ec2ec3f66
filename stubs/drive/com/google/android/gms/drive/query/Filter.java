// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/** A condition on a file's metadata, made by Filters. */
public interface Filter {

    /**
     * Drive's own Filter interface declares no matches method.
     */
    boolean matches(Metadata metadata);
}
