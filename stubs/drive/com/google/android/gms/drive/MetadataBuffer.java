// Stand-in for Google Drive's Android API (com.google.android.gms.drive), which no registry serves.
// Only the members com.velvavex's code uses.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

/** The metadata a query found, as DataBufferAdapter.append takes it. */
public class MetadataBuffer implements Iterable<Metadata> {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<Metadata> iterator() {
        // Drive's buffer also has get, getCount and release; here there is only iteration.
        return items.iterator();
    }
}
