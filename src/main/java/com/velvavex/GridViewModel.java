/*
 * Holds one Bitmap by reference; it is not copied or recycled here.
 */
package com.velvavex;

import android.graphics.Bitmap;

/**
 * One photo of the grid in EklenenResimler, decoded from the service's Base64 text.
 */
public class GridViewModel {
    private Bitmap image;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
