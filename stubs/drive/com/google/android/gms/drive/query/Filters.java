// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

/** Equality filters for queries. */
public class Filters {

    private Filters() {
    }

    public static <T> Filter eq(SearchableField<T> field, T value) {
        return metadata -> value.equals(field.valueOf(metadata));
    }

    public static Filter eq(CustomPropertyKey key, String value) {
        return metadata -> value.equals(metadata.getCustomProperties().get(key));
    }
}
