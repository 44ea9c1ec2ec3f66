/*
 * A customer search screen that reuses the whole prospect search screen it extends. It only
 * changes the results activity its search opens and the title.
 */
package com.velvavex;

import android.os.Bundle;

/**
 * The customer search form, opened from AnaMenu's cards pop-up and from BulunanMusteriler. It is
 * the prospect search form (same fields, the same country / city / district / neighbourhood
 * pickers, back to Menu) whose search opens BulunanMusteriler with the filters.
 */
public class Musteriler extends Adaymusteriler {

    {
        // An instance initializer runs before onCreate, so the parent's onCreate already sees
        // BulunanMusteriler as its target.
        bulunanlar = BulunanMusteriler.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.musteriara));
    }
}
