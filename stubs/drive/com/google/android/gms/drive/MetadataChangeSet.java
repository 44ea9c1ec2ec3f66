// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Properties;

/** The metadata a new file gets: title, MIME type, description and custom properties. */
public class MetadataChangeSet {

    final Properties properties;

    private MetadataChangeSet(Properties properties) {
        this.properties = properties;
    }

    public static class Builder {

        private final Properties properties = new Properties();

        public Builder setTitle(String title) {
            properties.setProperty(Metadata.TITLE, title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            properties.setProperty(Metadata.MIME_TYPE, mimeType);
            return this;
        }

        public Builder setDescription(String description) {
            properties.setProperty(Metadata.DESCRIPTION, description);
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            // Any length is stored; Drive throws when a custom property's key and value together
            // are too long.
            properties.setProperty(Metadata.CUSTOM + key.getVisibility() + "." + key.getKey(), value);
            return this;
        }

        public MetadataChangeSet build() {
            Properties copy = new Properties();
            copy.putAll(properties);
            return new MetadataChangeSet(copy);
        }
    }
}
