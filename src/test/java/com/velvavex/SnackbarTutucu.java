/*
 * Robolectric shadow for Material's transient bottom bars: each show() first adds the real bar to
 * a static list, keeping it strongly reachable, then forwards to the real show() through a
 * reflector.
 */
package com.velvavex;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Material's SnackbarManager holds a snackbar that waits behind the one on screen only weakly, so a
 * garbage collection while the first slides out loses it, at random. Tests keep every snackbar the
 * screens show until the next test starts, so they read the second of two messages every time.
 */
@Implements(className = "com.google.android.material.snackbar.BaseTransientBottomBar", isInAndroidSdk = false)
public class SnackbarTutucu {
    static final List<Object> TUTULANLAR = new ArrayList<>();

    @RealObject
    private Object snackbar;

    @Implementation
    protected void show() {
        // Adding before forwarding means the bar is already held when the real show() runs.
        TUTULANLAR.add(snackbar);
        // @Direct reaches the unshadowed method; calling show() plainly would re-enter this shadow
        // without end.
        reflector(Gosterilen.class, snackbar).show();
    }

    @ForType(className = "com.google.android.material.snackbar.BaseTransientBottomBar")
    interface Gosterilen {
        @Direct
        void show();
    }
}
