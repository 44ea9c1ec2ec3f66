/*
 * Builds one line of an offer: a stock item picked from a search screen, a quantity, a price, up
 * to three percentage discounts and a currency with its rate, then hands the line back to the
 * screen that started it. Long presses on the code and currency fields start picker activities,
 * and their results (request codes 1 and 2) are read in onActivityResult. Those results fill the
 * fields and store the rate in kurbilgisi and the VAT rate in kdv. Text watchers on quantity,
 * price and the discounts call Hesapla, which writes the gross, local and net amounts into
 * read-out fields. onClick checks those amounts and returns the line as string extras under result
 * code 3.
 */
package com.velvavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class YeniTeklifEkleStokEkle extends AnaMenu implements View.OnClickListener {

    Button kmbutton_stokekle;

    EditText kmstokkod;
    EditText kmstokadi;
    EditText kmstokmiktar;
    EditText kmstokbirim;
    EditText kmstokfiyat;
    EditText kmstoktutar;
    EditText kmisk1;
    EditText kmisk2;
    EditText kmisk3;
    EditText kmstokpcinsi;
    EditText kmstokdovkur;
    EditText kmstoktutartl;
    EditText kmnettutar;
    EditText kmstokdepokod;
    String kdepokod;

    String kiskonto;
    String kiskonto2;
    String kiskonto3;

    /**
     * One-letter currency code sent as stokpcinsi, chosen in onClick by matching the currency
     * field's text; it lives on the activity, so a value from an earlier click stays until a new
     * match replaces it.
     */
    String kdovkod;
    String kdovkur;
    String knettutar;
    String kkdv;

    Integer refno;

    Float fiyat;
    Float miktar;
    Float tutar;
    Float tutartl;
    Float nettutar;

    /**
     * Discount percentages; an empty field counts as 0 in Hesapla.
     */
    Float iskonto1;
    Float iskonto2;
    Float iskonto3;

    String kmiktar;
    String ktutar;
    String ktutartl;

    SharedPreferences preferences;
    String afis;
    String lisans;
    String kfiyat;
    String kdv;
    String kbirim;
    String stokadi;
    String kstokkod;

    /**
     * Rate of the chosen currency, parsed from the KUR extra of a stock or currency pick; it stays
     * null until one arrives, and while it is null Hesapla leaves the local and net amounts empty.
     */
    Float kurbilgisi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kullanilanmalzemeekle);

        // The license string read here is only forwarded to the depot picker.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");

        setTitle(getString(R.string.teklifkalemiekle));

        // Views must be bound before the listeners below are attached, since every listener
        // dereferences these fields.
        Kontroller();

        // While this view is GONE it cannot be long-pressed, so the depot picker below cannot be
        // reached by touch.
        kmstokdepokod.setVisibility(View.GONE);

        kmstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Clearing these fires the quantity, price and discount watchers, which empty the
                // computed amounts, so no stale totals stay visible while the search is open; kdv
                // and kurbilgisi keep their previous values.
                kmstokadi.setText("");
                kmstokmiktar.setText("");
                kmstokbirim.setText("");
                kmstokfiyat.setText("");
                kmstoktutar.setText("");
                kmstokpcinsi.setText("");
                kmstokdovkur.setText("");
                kmstoktutartl.setText("");

                kmstokdepokod.setText("");
                kmisk1.setText("");
                kmisk2.setText("");
                kmisk3.setText("");
                kmnettutar.setText("");
                Intent intent = new Intent(YeniTeklifEkleStokEkle.this, ServisBulunanStoklar.class);

                // Whatever code is typed so far goes to the search screen as its starting text.
                intent.putExtra("stokkod", kmstokkod.getText().toString());

                // Request code 1 is what onActivityResult uses to read a stock pick.
                startActivityForResult(intent, 1);
                return true;
            }
        });

        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Intent intent = new Intent(YeniTeklifEkleStokEkle.this, DovizKurlariListesi.class);

                // Request code 2 routes the chosen currency and rate back to onActivityResult.
                startActivityForResult(intent, 2);
                return true;
            }
        });

        kmstokdepokod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Intent intent = new Intent(YeniTeklifEkleStokEkle.this, IlgiliDepoListesi.class);

                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 3);
                return true;
            }
        });

        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Both inputs are needed to compute anything; otherwise only the gross and local
                // amounts are cleared, and the net field keeps its last value.
                if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                    Hesapla();
                }
                else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A non-empty gross amount means an earlier Hesapla run succeeded with both
                // quantity and price, so that is the gate here. Typing a discount before a
                // quantity therefore just leaves the totals empty.
                if (kmstoktutar.getText().toString().length() > 0) {
                    Hesapla();
                }
                else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (kmstoktutar.getText().toString().length() > 0) {
                    Hesapla();
                }
                else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmisk3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (kmstoktutar.getText().toString().length() > 0) {
                    Hesapla();
                }
                else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });

        kmstokfiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                    Hesapla();
                }
                else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        });
    }

    /**
     * Gross = quantity × price, rounded to two decimals. The three discounts then apply in turn,
     * each to what the previous one left. Local amount = quantity × price × rate, and net =
     * discounted gross × rate. Example: 10 × 2.5 = 25.00; discounts 10 and 5 give 22.5 then
     * 21.375; with rate 30 the local amount is 750.00 and the net is about 641.25.
     */
    public void Hesapla() {
        try {

        miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
        fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",", "."));

        tutar = miktar * fiyat;
        // String.format uses the device locale, which may write a decimal comma; swapping it for a
        // dot keeps the field parseable by Float.valueOf.
        kmstoktutar.setText (String.format("%.2f", tutar).toString().replace(",", "."));

        // The rounded text is read back, so the discounts act on the shown two-decimal gross; for
        // example 3 × 0.333 shows 1.00 and 1.00 is discounted.
        tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));

        if (kmisk1.getText().toString().length() > 0) {
            iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", "."));
        }
        else {
            iskonto1 = Float.valueOf("0");
        }

        if (kmisk2.getText().toString().length() > 0) {
            iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", "."));
        }
        else {
            iskonto2 = Float.valueOf("0");
        }

        if (kmisk3.getText().toString().length() > 0) {
            iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", "."));
        }
        else {
            iskonto3 = Float.valueOf("0");
        }

        // Chained discounts compound: 10% then 5% off 25.00 removes 3.625 in all (14.5%), not 15%.
        tutar = tutar - tutar * iskonto1 / 100;
        tutar = tutar - tutar * iskonto2 / 100;
        tutar = tutar - tutar * iskonto3 / 100;

        if (kurbilgisi == null) {
            // No stock or currency picked yet, so there is no rate for the local amounts.
            kmstoktutartl.setText("");
            kmnettutar.setText("");
            return;
        }
        // The local amount uses the unrounded, undiscounted product, unlike nettutar below, which
        // carries the discounts.
        tutartl = miktar * fiyat * kurbilgisi;

        nettutar = tutar * kurbilgisi;
        kmstoktutartl.setText (String.format("%.2f", tutartl).toString().replace(",", "."));
        kmnettutar.setText (String.format("%.2f", nettutar).toString().replace(",", "."));
        } catch (NumberFormatException e) {
            // A price or discount holding only "." or "-" while typing: no totals until it parses.
            kmstoktutartl.setText("");
            kmnettutar.setText("");
        }
    }

    private void Kontroller() {

        kmbutton_stokekle = (Button) findViewById(R.id.kmbutton_stokekle);

        kmstokkod = (EditText) findViewById(R.id.kmstokkod);
        kmstokadi = (EditText) findViewById(R.id.kmstokadi);
        kmstokmiktar = (EditText) findViewById(R.id.kmstokmiktar);
        // Quantity input is filtered through MaxMinValues with bounds "1" and "1000000".
        kmstokmiktar.setFilters(new InputFilter[]{new MaxMinValues("1", "1000000")});
        kmstokbirim = (EditText) findViewById(R.id.kmstokbirim);
        kmstokfiyat = (EditText) findViewById(R.id.kmstokfiyat);
        kmstoktutar = (EditText) findViewById(R.id.kmstoktutar);
        kmisk1 = (EditText) findViewById(R.id.edittext_satisk1);
        kmisk2 = (EditText) findViewById(R.id.edittext_satisk2);
        kmisk3 = (EditText) findViewById(R.id.edittext_satisk3);
        // The currency text field is bound from the kmstokdovkod id, and the net read-out from
        // kmstoknettutartl.
        kmstokpcinsi = (EditText) findViewById(R.id.kmstokdovkod);
        kmstokdovkur = (EditText) findViewById(R.id.kmstokdovkur);
        kmnettutar = (EditText) findViewById(R.id.kmstoknettutartl);
        kmstoktutartl = (EditText) findViewById(R.id.kmstoktutartl);
        kmstokdepokod = (EditText) findViewById(R.id.kmstokdepokod);

        kmbutton_stokekle.setOnClickListener(this);
     }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.kmbutton_stokekle) {

            // Errors left from an earlier tap are cleared, so only the first failing check below
            // shows a message.
            kmstokkod.setError(null);
            kmstokmiktar.setError(null);
            kmstokfiyat.setError(null);
            kmstokpcinsi.setError(null);

            String stokmiktar = kmstokmiktar.getText().toString().trim();

            if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {

                kmstokkod.setError(getString(R.string.error_field_required));
                kmstokkod.requestFocus();

            } else if (TextUtils.isEmpty(stokmiktar) || stokmiktar.equals("0")) {

                kmstokmiktar.setError(getString(R.string.error_field_required));
                kmstokmiktar.requestFocus();
            } else if (kdv == null) {
                // kdv is only set from a stock pick result, so a typed code needs a pick.
                kmstokkod.setError(getString(R.string.error_field_required));
                kmstokkod.requestFocus();
            } else if (TextUtils.isEmpty(kmnettutar.getText().toString().trim())) {
                // The caller adds the line's net and local amounts to its totals, so they must have
                // been computed from a price and a rate.
                kmstokfiyat.setError(getString(R.string.error_field_required));
                kmstokfiyat.requestFocus();
            } else {

                Intent intent = new Intent(YeniTeklifEkleStokEkle.this, YeniTeklifEkle.class);

                intent.putExtra("stokkod", kmstokkod.getText().toString());
                intent.putExtra("stokadi", kmstokadi.getText().toString());
                intent.putExtra("stokmiktar", kmstokmiktar.getText().toString());
                intent.putExtra("stokbirim", kmstokbirim.getText().toString());
                intent.putExtra("stokfiyat", kmstokfiyat.getText().toString());
                intent.putExtra("stoktutar", kmstoktutar.getText().toString());

                // The field text must equal symbol, " - " and the localized currency name exactly;
                // text from a pick in any other form matches none of these branches.
                if (kmstokpcinsi.getText().toString().equals("₺ - " +getString(R.string.turklirasi))) {
                    kdovkod = "L";
                }
                if (kmstokpcinsi.getText().toString().equals("€ - " +getString(R.string.euro))) {
                    kdovkod = "E";
                }
                if (kmstokpcinsi.getText().toString().equals("$ - " +getString(R.string.dolar))) {
                    kdovkod = "D";
                }
                if (kmstokpcinsi.getText().toString().equals("£ - " +getString(R.string.sterlin))) {
                    kdovkod = "S";
                }
                // kdovkod is null here only when no click has matched yet, so the user must choose
                // a currency from the list.
                if (kdovkod == null) {
                    kmstokpcinsi.setError(getString(R.string.error_field_required));
                    kmstokpcinsi.requestFocus();
                    return;
                }

                intent.putExtra("stokpcinsi", kdovkod.toString());
                intent.putExtra("stokdovkur", kmstokdovkur.getText().toString());
                intent.putExtra("stoktutartl", kmstoktutartl.getText().toString());
                // kdv is non-null here because the branch above refused the click otherwise.
                intent.putExtra("stokkdv", kdv.toString());

                intent.putExtra("iskonto1", kmisk1.getText().toString());
                intent.putExtra("iskonto2", kmisk2.getText().toString());
                intent.putExtra("iskonto3", kmisk3.getText().toString());
                intent.putExtra("nettutar", kmnettutar.getText().toString());

               // The result goes to whichever activity started this one, under code 3;
               // onBackPressed then finishes this screen so that activity receives it.
               setResult(3, intent);
                onBackPressed();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the user leaves the picker without choosing, and then nothing changes.
        if (requestCode == 1 && data != null) {

            String stokKodu = data.getStringExtra("STOK_KODU");
            String stokAdi = data.getStringExtra("STOK_ADI");
            String birim = data.getStringExtra("BIRIM");
            String satFiyat = data.getStringExtra("SATFIYAT");
            String satPcns = data.getStringExtra("SATPCNS");
            String kur = data.getStringExtra("KUR");
            String depoKod = data.getStringExtra("DEPOKOD");
            kdv = data.getStringExtra("KDV");

            String kurText = kur;
            // The rate may come with a decimal comma; Float.parseFloat needs a dot.
            kurText = kurText.replace(",", ".");

            kmstokkod.setText(stokKodu);
            kmstokadi.setText(stokAdi);
            kmstokbirim.setText(birim.toString());
            // Setting the price fires its watcher, and the three discount resets below fire
            // theirs. All of this runs before kurbilgisi is updated, so those runs see the
            // previous rate. The quantity was emptied by the long press, though, so they only
            // clear totals, and the new rate applies from the next quantity edit.
            kmstokfiyat.setText(satFiyat.toString().replace(",", "."));

            kmisk1.setText("0");
            kmisk2.setText("0");
            kmisk3.setText("0");

            kmstokpcinsi.setText(satPcns.toString().replace(",", "."));
            kmstokdovkur.setText(kurText.toString());

            kurbilgisi = Float.parseFloat(kurText.toString());

            kmstokdepokod.setText(depoKod);


        }

        // A currency pick changes only the rate, so the amounts are recomputed at once when
        // quantity and price are present.
        if (requestCode == 2 && data != null) {

            String dovKodAdi = data.getStringExtra("DOVKODADI");
            String kurText = data.getStringExtra("KUR");
            kurText = kurText.replace(",", ".");

            kmstokpcinsi.setText(dovKodAdi.toString());
            kmstokdovkur.setText(kurText.toString());

            kurbilgisi = Float.parseFloat(kurText.toString());

            // Same gate as the quantity and price watchers; with either input missing, the gross
            // and local amounts are cleared.
            if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                Hesapla();
            }
            else {
                kmstoktutar.setText("");
                kmstoktutartl.setText("");
            }


        }
    }
}
