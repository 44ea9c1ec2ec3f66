// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Creates, lists and reads files in one folder. Each file is kept as two files there: its
 * contents under its id, and its metadata under its id plus ".properties".
 */
public class DriveResourceClient {

    private final File folder;

    DriveResourceClient(File folder) {
        this.folder = folder;
    }

    /** The one folder there is; files are created in it whatever parent is given. */
    public Task<DriveFolder> getRootFolder() {
        // Here this never involves an account, unlike the real root folder, which is the signed-in
        // user's Drive root.
        return Tasks.forResult(new DriveFolder());
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents());
    }

    /**
     * The parent is ignored and the task is already complete when returned; the real client
     * creates the file inside the given folder and completes asynchronously.
     */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        DriveId driveId = new DriveId(UUID.randomUUID().toString());
        Properties properties = new Properties();
        properties.putAll(changeSet.properties);
        properties.setProperty(Metadata.CREATED, String.valueOf(System.currentTimeMillis()));
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            try (OutputStream out = new FileOutputStream(new File(folder, driveId.id))) {
                out.write(contents.bytes.toByteArray());
            }
            try (OutputStream out = new FileOutputStream(new File(folder, driveId.id + ".properties"))) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveFile(driveId));
    }

    /** The files the query matches, oldest first. */
    public Task<MetadataBuffer> query(Query query) {
        List<Metadata> found = new ArrayList<>();
        File[] files = folder.listFiles();
        try {
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                if (name.endsWith(".properties")) {
                    Metadata metadata = read(new DriveId(name.substring(0, name.length() - ".properties".length())));
                    if (query.matches(metadata)) {
                        found.add(metadata);
                    }
                }
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        // Sorting uses the creation time stored by createFile.
        Collections.sort(found, (a, b) -> a.getCreatedDate().compareTo(b.getCreatedDate()));
        return Tasks.forResult(new MetadataBuffer(found));
    }

    public Task<Metadata> getMetadata(DriveFile file) {
        try {
            return Tasks.forResult(read(file.getDriveId()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private Metadata read(DriveId driveId) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, driveId.id + ".properties"))) {
            properties.load(in);
        }
        return new Metadata(driveId, properties, new File(folder, driveId.id));
    }
}
