// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

/** A metadata field queries can filter on. */
public abstract class SearchableField<T> {

    public static final SearchableField<Boolean> TRASHED = new SearchableField<Boolean>() {
        @Override
        Boolean valueOf(Metadata metadata) {
            return metadata.isTrashed();
        }
    };

    private SearchableField() {
    }

    abstract T valueOf(Metadata metadata);
}
