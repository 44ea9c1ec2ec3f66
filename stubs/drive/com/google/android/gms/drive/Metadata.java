// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

import android.net.Uri;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** A file's metadata, as DriveResourceClient stored it. */
public class Metadata {

    static final String TITLE = "title";
    static final String MIME_TYPE = "mimeType";
    static final String DESCRIPTION = "description";
    static final String CREATED = "createdDate";
    /** Custom properties are stored as "custom.<visibility>.<key>". */
    static final String CUSTOM = "custom.";

    private final DriveId driveId;
    private final Properties properties;
    private final File file;

    Metadata(DriveId driveId, Properties properties, File file) {
        this.driveId = driveId;
        this.properties = properties;
        this.file = file;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** The title the file was created with. */
    public String getOriginalFilename() {
        return properties.getProperty(TITLE);
    }

    /** The title's extension without the dot, or null when it has none. */
    public String getFileExtension() {
        String title = getOriginalFilename();
        int dot = title == null ? -1 : title.lastIndexOf('.');
        return dot < 0 ? null : title.substring(dot + 1);
    }

    /** The stored contents as a file: URI, so ACTION_VIEW can open them. */
    public String getWebContentLink() {
        // Drive itself returns a web download link here, not a local URI.
        return Uri.fromFile(file).toString();
    }

    public String getAlternateLink() {
        // Drive gives a separate link that opens the file in a Google viewer; here it repeats the
        // file: URI.
        return getWebContentLink();
    }

    /** Always 1 (available locally): the contents are on the device. */
    public int getContentAvailability() {
        return 1;
    }

    public Date getCreatedDate() {
        return new Date(Long.parseLong(properties.getProperty(CREATED)));
    }

    /** Nothing moves files to the trash. */
    public boolean isTrashed() {
        return false;
    }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        Map<CustomPropertyKey, String> custom = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(CUSTOM)) {
                String rest = name.substring(CUSTOM.length());
                int dot = rest.indexOf('.');
                custom.put(new CustomPropertyKey(rest.substring(dot + 1), Integer.parseInt(rest.substring(0, dot))),
                        properties.getProperty(name));
            }
        }
        return custom;
    }
}
