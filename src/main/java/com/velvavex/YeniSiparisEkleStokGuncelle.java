/*
 * Shows one order line for editing, recomputes its totals as the user types, and returns the
 * edited line to YeniSiparisEkle. onCreate reads every value from the launching intent, binds the
 * views through Kontroller, fills them, and then attaches listeners, so the totals received from
 * the caller are shown unchanged until a watched field is edited. Hesapla derives the gross,
 * local-currency and net totals from quantity, price, up to three discounts and the shared
 * exchange rate kurbilgisi. Long-pressing the stock code or the currency field opens a picker
 * activity, and onActivityResult writes its answer back into the form. The add button validates
 * the form, packs every field into an intent and ends the screen with result code 4.
 */
package com.velvavex;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class YeniSiparisEkleStokGuncelle extends AnaMenu implements View.OnClickListener {

    /**
     * Raw values from the launching intent; the numeric ones have commas turned into dots before
     * parsing, and stokdovkod stays the fallback currency code when the label no longer matches a
     * known one.
     */
    String lisans, stokkodu, stokadi, stokmiktar, stokbirim, stokfiyat, stoktutartl, stoktutar, stokdovkod, stokdovkur, stokiskonto2, stokiskonto3, stokiskonto, stoknettutar, stokrezerve;
    EditText kmstokkod, kmstokadi, kmstokmiktar, kmstokbirim, kmstokfiyat, kmstoktutartl, kmstoktutar, kmstokpcinsi, kmstokdovkur, kmstokdepokod, kmisk1, kmisk2, kmisk3, kmnettutar;
    Button kmbutton_stokekle;
    String kmiktar, kbirim, kfiyat, ktutartl, ktutar, kdovkod, kdovkur, kstokkod, kkdv, kdepokod, afis;
    Integer refno;
    String kdv;
    /**
     * kurbilgisi is the exchange rate shared by onCreate, both picker results and Hesapla; Hesapla
     * overwrites the other values on every run.
     */
    Float miktar, fiyat, tutar, kurbilgisi, tutartl, iskonto1, iskonto2, iskonto3, nettutar;
    CheckBox rezerve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kullanilanmalzemeekle);
        setTitle(getString(R.string.sipariskalemiguncelle));

        Bundle bundle = new Bundle();

        Bundle extras = getIntent().getExtras();

        // Every key read below must be present, because calling toString on a missing extra throws
        // a NullPointerException. The five numeric values must also parse as floats once commas
        // become dots, or Float.valueOf throws.
        lisans = extras.getString("lisans").toString();
        stokkodu = extras.getString("stokkodu").toString();
        stokadi = extras.getString("stokadi").toString();
        stokmiktar = extras.getString("stokmiktar").toString();
        stokmiktar = stokmiktar.replace(",", ".");
        miktar = Float.valueOf(stokmiktar.toString());
        stokbirim = extras.getString("birim").toString();
        stokfiyat = extras.getString("fiyat").toString();
        stokfiyat = stokfiyat.replace(",", ".");
        fiyat = Float.valueOf(stokfiyat.toString());
        stoktutar = extras.getString("tutar").toString();
        stoktutar = stoktutar.replace(",", ".");
        tutar = Float.valueOf(stoktutar.toString());
        stokdovkod = extras.getString("dovkod").toString();
        stokdovkur = extras.getString("dovkur").toString();
        stokdovkur = stokdovkur.replace(",", ".");
        kurbilgisi = Float.valueOf(stokdovkur.toString());
        stoktutartl = extras.getString("tutartl").toString();
        stoktutartl = stoktutartl.replace(",", ".");
        tutartl = Float.valueOf(stoktutartl.toString());
        kdv = extras.getString("kdv").toString();
        stokiskonto = extras.getString("iskonto1").toString();
        stokiskonto2 = extras.getString("iskonto2").toString();
        stokiskonto3 = extras.getString("iskonto3").toString();
        stoknettutar = extras.getString("nettutar").toString();
        stokrezerve = extras.getString("rezerve").toString();

        // Must run before any setText call below, because it assigns every view field that those
        // calls use.
        Kontroller();

        kmstokdepokod.setVisibility(View.GONE);

        kmstokkod.setText(stokkodu.toString());
        kmstokadi.setText(stokadi.toString());
        kmstokmiktar.setText(stokmiktar.toString());
        kmstokbirim.setText(stokbirim.toString());
        kmstokfiyat.setText(stokfiyat.toString());
        kmstoktutar.setText(stoktutar.toString());

        // Maps the one-letter currency code to a label with symbol and name; onClick reverses this
        // mapping by exact text comparison. An unknown code leaves the field empty.
        if (stokdovkod.toString().equals("L")) {
            kmstokpcinsi.setText("₺ - " + getString(R.string.turklirasi));
        }

        if (stokdovkod.toString().equals("E")) {
            kmstokpcinsi.setText("€ - " + getString(R.string.euro));
        }

        if (stokdovkod.toString().equals("D")) {
            kmstokpcinsi.setText("$ - " + getString(R.string.dolar));
        }

        if (stokdovkod.toString().equals("S")) {
            kmstokpcinsi.setText("£ - " + getString(R.string.sterlin));
        }

        kmstokdovkur.setText(kurbilgisi.toString());
        kmstoktutartl.setText(stoktutartl.toString());

        kmisk1.setText(stokiskonto.toString());
        kmisk2.setText(stokiskonto2.toString());
        kmisk3.setText(stokiskonto3.toString());
        kmnettutar.setText(stoknettutar.toString());

        // Only "E" counts as reserved; any other value, "H" included, leaves the box unchecked.
        if (stokrezerve.equals("E")) {
            rezerve.setChecked(true);
        } else {
            rezerve.setChecked(false);
        }

        // Clearing the quantity first means that, once a stock is picked, the price watcher finds
        // quantity empty and blanks the totals instead of using the old line's quantity.
        kmstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                kmstokadi.setText("");
                kmstokmiktar.setText("");
                kmstokbirim.setText("");
                kmstokfiyat.setText("");
                kmstoktutar.setText("");
                kmstokpcinsi.setText("");
                kmstokdovkur.setText("");
                kmstoktutartl.setText("");
                kmisk1.setText("");
                kmisk2.setText("");
                kmisk3.setText("");
                kmnettutar.setText("");
                rezerve.setChecked(false);

                Intent intent = new Intent(YeniSiparisEkleStokGuncelle.this, ServisBulunanStoklar.class);
                // The typed code is passed as the starting search for the stock list, and the
                // answer comes back through request code 1.
                intent.putExtra("stokkod", kmstokkod.getText().toString());
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 1);
                return true;
            }
        });

        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The chosen currency and rate come back through request code 2.
                Intent intent = new Intent(YeniSiparisEkleStokGuncelle.this, DovizKurlariListesi.class);
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 2);
                return true;
            }
        });

        // Watchers are added only after the initial fill, so loading the screen never recomputes
        // the totals it was given.
        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both quantity and price must be non-empty before Hesapla can parse them;
                // otherwise the two totals are blanked rather than left stale.
                if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                    Hesapla();
                } else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The discount watchers check the rounded total instead of quantity and price, so
                // a discount typed while the total is empty leaves it empty. Hesapla still parses
                // quantity and price itself.
                if (kmstoktutar.getText().toString().length() > 0) {
                    Hesapla();
                } else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (kmstoktutar.getText().toString().length() > 0) {
                    Hesapla();
                } else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (kmstoktutar.getText().toString().length() > 0) {
                    Hesapla();
                } else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmstokfiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                    Hesapla();
                } else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

    }

    /**
     * Computes the gross as quantity times price, rounded to two decimals. It applies the
     * discounts to that rounded value and converts with kurbilgisi. For example, quantity 2, price
     * 12.5, discount 10, rate 30 gives 25.00, then 22.5, so the local total is 750.00 and the net
     * is 675.00. Writing to kmstoktutar does not recurse, because that field has no watcher.
     */
    public void Hesapla() {
        try {

        miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
        fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",", "."));
        tutar = miktar * fiyat;
        // String.format uses the device locale, which may print a decimal comma, so it is swapped
        // for a dot to keep the field parseable.
        kmstoktutar.setText(String.format("%.2f", tutar).toString().replace(",", "."));
        // Re-reads the displayed two-decimal value, so the discounts start from the same figure
        // the user sees rather than the unrounded product.
        tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));
        if (kmisk1.getText().toString().length() > 0) {
            iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", "."));
        } else {
            // An empty discount field counts as zero percent and leaves the amount unchanged.
            iskonto1 = Float.valueOf("0");
        }
        if (kmisk2.getText().toString().length() > 0) {
            iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", "."));
        } else {
            iskonto2 = Float.valueOf("0");
        }
        if (kmisk3.getText().toString().length() > 0) {
            iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", "."));
        } else {
            iskonto3 = Float.valueOf("0");
        }
        // discounts are applied one after another on the remaining amount
        tutar = tutar - tutar * iskonto1 / 100;
        tutar = tutar - tutar * iskonto2 / 100;
        tutar = tutar - tutar * iskonto3 / 100;
        // The local-currency total is built from the unrounded product and ignores the discounts;
        // only nettutar reflects them.
        tutartl = miktar * fiyat * kurbilgisi;
        nettutar = tutar * kurbilgisi;
        kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",", "."));
        kmnettutar.setText(String.format("%.2f", nettutar).toString().replace(",", "."));
        } catch (NumberFormatException e) {
            // A price or discount holding only "." or "-" while typing: the totals wait until it
            // parses.
        }
    }

    private void Kontroller() {
        kmbutton_stokekle = findViewById(R.id.kmbutton_stokekle);
        kmstokkod = findViewById(R.id.kmstokkod);
        kmstokadi = findViewById(R.id.kmstokadi);
        kmstokmiktar = findViewById(R.id.kmstokmiktar);
        // The quantity field gets a MaxMinValues input filter built with the bounds "1" and
        // "1000000".
        kmstokmiktar.setFilters(new InputFilter[]{new MaxMinValues("1", "1000000")});
        kmstokbirim = findViewById(R.id.kmstokbirim);
        kmstokfiyat = findViewById(R.id.kmstokfiyat);
        kmstoktutar = findViewById(R.id.kmstoktutar);
        // The currency label view is stored as kmstokpcinsi but has the layout id kmstokdovkod.
        kmstokpcinsi = findViewById(R.id.kmstokdovkod);
        kmstokdovkur = findViewById(R.id.kmstokdovkur);
        kmstoktutartl = findViewById(R.id.kmstoktutartl);
        kmstokdepokod = findViewById(R.id.kmstokdepokod);
        kmisk1 = findViewById(R.id.edittext_satisk1);
        kmisk2 = findViewById(R.id.edittext_satisk2);
        kmisk3 = findViewById(R.id.edittext_satisk3);
        kmnettutar = findViewById(R.id.kmstoknettutartl);
        rezerve = findViewById(R.id.chcrezerve);
        kmbutton_stokekle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kmbutton_stokekle:
                // Clears earlier errors first, so only the check that fails on this press shows a
                // message.
                kmstokkod.setError(null);
                kmstokmiktar.setError(null);
                // The local miktar holds the trimmed text and hides the Float field of the same
                // name inside this method.
                String miktar = kmstokmiktar.getText().toString().trim();
                if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
                    kmstokkod.setError(getString(R.string.error_field_required));
                    kmstokkod.requestFocus();
                } else if (TextUtils.isEmpty(miktar) || miktar.equals(0)) {
                    kmstokmiktar.setError(getString(R.string.error_field_required));
                    kmstokmiktar.requestFocus();
                } else {
                    // Sends every value as the text currently on screen, so the totals are exactly
                    // what the last Hesapla run or the initial fill displayed.
                    Intent intent = new Intent(YeniSiparisEkleStokGuncelle.this, YeniSiparisEkle.class);
                    intent.putExtra("lisans", lisans);
                    intent.putExtra("stokkod", kmstokkod.getText().toString());
                    intent.putExtra("stokadi", kmstokadi.getText().toString());
                    intent.putExtra("stokmiktar", kmstokmiktar.getText().toString());
                    intent.putExtra("stokbirim", kmstokbirim.getText().toString());
                    intent.putExtra("stokfiyat", kmstokfiyat.getText().toString());
                    intent.putExtra("stoktutar", kmstoktutar.getText().toString());
                    // The currency code is recovered only when the label text exactly matches one
                    // of the four labels built in onCreate; other text keeps the line's own code.
                    kdovkod = stokdovkod;
                    // After a currency pick the label holds the picker's text, which matches none
                    // of these four labels unless identical. In that case the code loaded in
                    // onCreate is sent.
                    if (kmstokpcinsi.getText().toString().equals("₺ - " + getString(R.string.turklirasi))) {
                        kdovkod = "L";
                    }
                    if (kmstokpcinsi.getText().toString().equals("€ - " + getString(R.string.euro))) {
                        kdovkod = "E";
                    }
                    if (kmstokpcinsi.getText().toString().equals("$ - " + getString(R.string.dolar))) {
                        kdovkod = "D";
                    }
                    if (kmstokpcinsi.getText().toString().equals("£ - " + getString(R.string.sterlin))) {
                        kdovkod = "S";
                    }
                    intent.putExtra("stokpcinsi", kdovkod.toString());
                    intent.putExtra("stokdovkur", kmstokdovkur.getText().toString());
                    intent.putExtra("stoktutartl", kmstoktutartl.getText().toString());
                    intent.putExtra("stokkdv", kdv.toString());
                    intent.putExtra("iskonto1", kmisk1.getText().toString());
                    intent.putExtra("iskonto2", kmisk2.getText().toString());
                    intent.putExtra("iskonto3", kmisk3.getText().toString());
                    intent.putExtra("nettutar", kmnettutar.getText().toString());
                    // The checkbox is turned back into the same "E"/"H" flag that onCreate reads.
                    if (rezerve.isChecked()) {
                        stokrezerve = "E";
                    } else {
                        stokrezerve = "H";
                    }
                    intent.putExtra("rezerve", stokrezerve.toString());
                    // Result code 4 carries the edited line back to the caller, and onBackPressed
                    // closes this screen so the caller receives it.
                    setResult(4, intent);
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when a picker is left with back, changes nothing.
        if (requestCode == 1 && data != null) {
            String stokkodu = data.getStringExtra("STOK_KODU");
            String stokadi = data.getStringExtra("STOK_ADI");
            String birim = data.getStringExtra("BIRIM");
            String fiyat = data.getStringExtra("SATFIYAT");
            String sncdovkod = data.getStringExtra("SATPCNS");
            String kur = data.getStringExtra("KUR");
            // The VAT value from the picked stock replaces the one loaded in onCreate and is sent
            // on save as stokkdv.
            kdv = data.getStringExtra("KDV");
            kur = kur.replace(",", ".");
            kmstokkod.setText(stokkodu);
            kmstokadi.setText(stokadi);
            kmstokbirim.setText(birim.toString());
            kmstokfiyat.setText(fiyat.toString().replace(",", "."));
            // Setting the price and discount fields fires their watchers, which may run Hesapla
            // before kurbilgisi is updated below.
            kmisk1.setText("0");
            kmisk2.setText("0");
            kmisk3.setText("0");
            // The sales currency from the stock list is shown as given, so on save it is mapped
            // back to a code only if it equals one of the four labels.
            kmstokpcinsi.setText(sncdovkod.toString().replace(",", "."));
            kmstokdovkur.setText(kur.toString());
            kurbilgisi = Float.parseFloat(kur.toString());
            rezerve.setChecked(false);
        }
        if (requestCode == 2 && data != null) {
            String kurkodu = data.getStringExtra("DOVKODADI");
            String kur = data.getStringExtra("KUR");
            kur = kur.replace(",", ".");
            kmstokpcinsi.setText(kurkodu.toString());
            kmstokdovkur.setText(kur.toString());
            // The new rate is stored before Hesapla runs, so the recomputed local and net totals
            // use it.
            kurbilgisi = Float.parseFloat(kur.toString());
            // Applies the same guard as the quantity and price watchers, so an incomplete line
            // gets blank totals instead of a parse attempt.
            if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                Hesapla();
            } else {
                kmstoktutar.setText("");
                kmstoktutartl.setText("");
            }
        }
        if (requestCode == 3 && data != null) {
            // A warehouse code returned with request code 3 fills the depot field, which onCreate
            // hides.
            String depokodu = data.getStringExtra("DEPO_KODU");
            kmstokdepokod.setText(depokodu);
        }
    }
}
