// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive.metadata;

/** The name and visibility of a custom file property. Equal keys have equal name and visibility. */
public class CustomPropertyKey {

    public static final int PUBLIC = 1;

    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        // Nothing is checked here; Drive rejects a null or malformed key and any visibility but
        // PUBLIC or PRIVATE.
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPropertyKey && ((CustomPropertyKey) o).key.equals(key)
                && ((CustomPropertyKey) o).visibility == visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }
}
