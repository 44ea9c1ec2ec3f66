// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Sync requests. The files are local, so there is nothing to sync. */
public class DriveClient {

    DriveClient() {
    }

    /**
     * Always succeeds at once; the real sync request can fail.
     */
    public Task<Void> requestSync() {
        return Tasks.forResult(null);
    }
}
