/*
 * Runs a screen for entering one order line. The user long-presses the stock code to pick a stock
 * and the currency field to pick a currency, then types quantity, price and up to three percent
 * discounts. Text watchers on quantity, price and the discount fields call Hesapla, which works
 * out the line amount and the discounted net, plus the local-currency amounts once an exchange
 * rate is known. Picker results come back through onActivityResult by request code and fill the
 * fields, the shared rate kurbilgisi and the tax value kdv. The add button checks the line,
 * returns every value as extras with result code 3, and closes the screen.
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
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Handles clicks itself through onClick, but only the add button is registered to it.
 */
public class YeniSiparisEkleStokEkle extends AnaMenu implements View.OnClickListener{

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
    EditText kmstokdepokod;
    EditText kmnettutar;
    String kstokkod;
    String kdepokod;
    String kmiktar;
    String ktutar;
    String ktutartl;
    String kdovkod;
    String kdovkur;
    String kkdv;
    String kiskonto;
    String kiskonto2;
    String kiskonto3;
    String knettutar;
    String krezerve;

    /**
     * The license string comes from the default shared preferences, or is empty if none is stored,
     * and is forwarded to every picker and to the result.
     */
    SharedPreferences preferences;
    String lisans;
    String stokadi;
    String kfiyat;
    String kbirim;
    /**
     * Only a stock pick sets this value, so null means no stock has been picked, and onClick
     * refuses to add the line.
     */
    String kdv;

    Button kmbutton_stokekle;
    CheckBox rezerve;
    String afis;
    Float miktar;
    Float fiyat;
    Float tutar;
    Float tutartl;
    /**
     * Holds the rate from the last stock or currency pick. While it is null, Hesapla computes the
     * line amount but leaves the local and net amounts blank.
     */
    Float kurbilgisi;
    Float iskonto1;
    Float iskonto2;
    Float iskonto3;
    Float nettutar;
    Integer refno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kullanilanmalzemeekle);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        setTitle(getString(R.string.sipariskalemiekle));
        // Binds every view field, so it must run before any listener below touches them.
        Kontroller();
        // The depot field is hidden, so its long-click picker cannot be reached from this screen
        // as shown.
        kmstokdepokod.setVisibility(View.GONE);
        kmstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Clears everything that belongs to the previous stock so old price, rate or
                // discounts don't mix with the new pick. The quantity is cleared too, so totals
                // reappear only once a quantity is typed again.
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
                rezerve.setChecked(false);
                Intent intent = new Intent(YeniSiparisEkleStokEkle.this, ServisBulunanStoklar.class);
                // Sends the current code text to the stock picker along with the license.
                intent.putExtra("stokkod", kmstokkod.getText().toString());
                intent.putExtra("lisans", lisans);
                // Request code 1 is read back in onActivityResult as a stock pick.
                startActivityForResult(intent, 1);
                return true;
            }
        });
        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Intent intent = new Intent(YeniSiparisEkleStokEkle.this, DovizKurlariListesi.class);
                intent.putExtra("lisans", lisans);
                // Request code 2 marks a currency pick, which replaces the currency name and rate.
                startActivityForResult(intent, 2);
                return true;
            }
        });
        kmstokdepokod.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Intent intent = new Intent(YeniSiparisEkleStokEkle.this, IlgiliDepoListesi.class);
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 3);
                return true;
            }
        });
        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Hesapla parses both quantity and price, so it runs only when both are filled;
                // otherwise the two amount fields are blanked.
                if(kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The discount watchers run Hesapla only once a line amount exists, meaning
                // quantity and price were already valid. A discount field that is emptied then
                // counts as 0.
                if(kmstoktutar.getText().toString().length() > 0) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstoktutar.getText().toString().length() > 0) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(kmstoktutar.getText().toString().length() > 0) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Works the same way as the quantity watcher, so a change to either input
                // recomputes the line.
                if(kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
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
     * Computes quantity times price, rounds it to two decimals for display, applies the three
     * discounts one after another to the rounded amount, and converts both gross and net with
     * kurbilgisi. It is called by the field watchers and after a currency pick.
     */
    public void Hesapla() {
        try {
        // Quantity and price may be typed with a comma decimal separator, so commas become dots
        // before parsing. Until a stock or currency pick sets kurbilgisi, the local amounts stay
        // empty.
        miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
        fiyat =  Float.valueOf(kmstokfiyat.getText().toString().replace("," ,"."));
        tutar = miktar * fiyat;
        // String.format uses the device locale and may write a decimal comma. Replacing it keeps
        // the field in dot form, which is what the parse on the next step needs.
        kmstoktutar.setText(String.format("%.2f", tutar).toString().replace(",", "."));

        // Reading the amount back from the field makes the discounts apply to the rounded figure.
        // For example, 3 × 0.333 = 0.999 is shown as 1.00, and the discounts are taken from 1.00.
        tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));

        // An empty discount field counts as zero, so one discount can be given without the other
        // two.
        if( kmisk1.getText().toString().length() > 0) {
            iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", "."));
        }
        else {
            iskonto1 = Float.valueOf("0");
        }
        if( kmisk2.getText().toString().length() > 0) {
            iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", "."));
        }
        else {
            iskonto2 = Float.valueOf("0");
        }
        if( kmisk3.getText().toString().length() > 0) {
            iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", "."));
        }
        else {
            iskonto3 = Float.valueOf("0");
        }
        // Each discount applies to what the previous one left, so they compound. For example, 100
        // with discounts 10 and 5 gives 90 and then 85.5, not 85.
        tutar = tutar - ((tutar * iskonto1) / 100);
        tutar = tutar - ((tutar * iskonto2) / 100);
        tutar = tutar - ((tutar * iskonto3) / 100);
        if (kurbilgisi == null) {
            // No stock or currency picked yet, so there is no rate for the local amounts.
            kmstoktutartl.setText("");
            kmnettutar.setText("");
            return;
        }
        // The local gross uses the unrounded, undiscounted quantity times price, while the net
        // uses the discounted amount. For example, 2 × 12.5 at rate 30 with a 10 discount gives
        // 750.00 and 675.00.
        tutartl = (miktar * fiyat) * kurbilgisi;
        nettutar = tutar * kurbilgisi;
        kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",", "."));
        kmnettutar.setText(String.format("%.2f", nettutar).toString().replace(",", "."));
        } catch (NumberFormatException e) {
            // A price or discount holding only "." or "-" while typing: no totals until it parses.
            kmstoktutartl.setText("");
            kmnettutar.setText("");
        }
    }

    private void Kontroller() {
        kmbutton_stokekle = findViewById(R.id.kmbutton_stokekle);
        kmstokkod = findViewById(R.id.kmstokkod);
        kmstokadi = findViewById(R.id.kmstokadi);
        kmstokmiktar = findViewById(R.id.kmstokmiktar);
        // Attaches a MaxMinValues input filter built with the bounds "1" and "1000000" to the
        // quantity field.
        kmstokmiktar.setFilters(new InputFilter[]{ new MaxMinValues("1", "1000000")});
        kmstokbirim = findViewById(R.id.kmstokbirim);
        kmstokfiyat = findViewById(R.id.kmstokfiyat);
        kmstoktutar = findViewById(R.id.kmstoktutar);
        kmisk1 = findViewById(R.id.edittext_satisk1);
        kmisk2 = findViewById(R.id.edittext_satisk2);
        kmisk3 = findViewById(R.id.edittext_satisk3);
        // The currency-name field is bound to id kmstokdovkod, and the net amount to id
        // kmstoknettutartl.
        kmstokpcinsi = findViewById(R.id.kmstokdovkod);
        kmstokdovkur = findViewById(R.id.kmstokdovkur);
        kmnettutar = findViewById(R.id.kmstoknettutartl);
        kmstoktutartl = findViewById(R.id.kmstoktutartl);
        kmstokdepokod = findViewById(R.id.kmstokdepokod);
        rezerve = findViewById(R.id.chcrezerve);
        // The reserve checkbox is made visible here, and its state is read when the line is added.
        rezerve.setVisibility(View.VISIBLE);
        kmbutton_stokekle.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kmbutton_stokekle:
                // Errors from an earlier attempt are cleared first so that only the first failing
                // check shows.
                kmstokkod.setError(null);
                kmstokmiktar.setError(null);
                kmstokfiyat.setError(null);
                kmstokpcinsi.setError(null);
                String istokmiktar = kmstokmiktar.getText().toString().trim();


                // The checks run in order: stock code, quantity, a picked stock (kdv), then a
                // computed net amount. The first failure marks its field, focuses it, and ends the
                // click without a result.
                if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
                    kmstokkod.setError(getString(R.string.error_field_required));
                    kmstokkod.requestFocus();
                }
                else if(TextUtils.isEmpty(istokmiktar) || istokmiktar.equals(0)) {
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
                }
                else {
                    Intent intent = new Intent(YeniSiparisEkleStokEkle.this, YeniSiparisEkle.class);
                    intent.putExtra("lisans", lisans);
                    intent.putExtra("stokkod", kmstokkod.getText().toString());
                    intent.putExtra("stokadi",kmstokadi.getText().toString());
                    intent.putExtra("stokmiktar", kmstokmiktar.getText().toString());
                    intent.putExtra("stokbirim", kmstokbirim.getText().toString());
                    intent.putExtra("stokfiyat", kmstokfiyat.getText().toString());
                    intent.putExtra("stoktutar", kmstoktutar.getText().toString());
                    // Maps the displayed currency text to a one-letter code only when it exactly
                    // matches a symbol, " - " and the localized name. For example, "€ - " plus the
                    // euro string gives "E". Otherwise kdovkod keeps whatever value it already
                    // had.
                    if(kmstokpcinsi.getText().toString().equals("₺ - " + getString(R.string.turklirasi))) { kdovkod = "L";}
                    if(kmstokpcinsi.getText().toString().equals("€ - " + getString(R.string.euro))) { kdovkod = "E";}
                    if(kmstokpcinsi.getText().toString().equals("$ - " + getString(R.string.dolar))) { kdovkod = "D";}
                    if(kmstokpcinsi.getText().toString().equals("£ - " + getString(R.string.sterlin))) { kdovkod = "S";}
                    if (kdovkod == null) {
                        kmstokpcinsi.setError(getString(R.string.error_field_required));
                        kmstokpcinsi.requestFocus();
                        // Leaves the switch without setting a result, so the screen stays open for
                        // the user to correct the currency.
                        break;
                    }

                    intent.putExtra("stokpcinsi", kdovkod.toString());
                    intent.putExtra("stokdovkur", kmstokdovkur.getText().toString());
                    intent.putExtra("stoktutartl", kmstoktutartl.getText().toString());
                    intent.putExtra("stokkdv", kdv.toString());
                    intent.putExtra("iskonto1", kmisk1.getText().toString());
                    intent.putExtra("iskonto2", kmisk2.getText().toString());
                    intent.putExtra("iskonto3", kmisk3.getText().toString());
                    intent.putExtra("nettutar", kmnettutar.getText().toString());
                    // The reserve choice is passed on as "E" when checked and "H" when not.
                    if(rezerve.isChecked()) {
                        krezerve = "E";
                    }
                    else {
                        krezerve = "H";
                    }
                    intent.putExtra("rezerve", krezerve.toString());
                    // Result code 3 carries all the extras, and onBackPressed closes this screen
                    // so the calling screen receives them.
                    setResult(3, intent);
                    onBackPressed();

                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A stock pick fills name, unit, price, currency, rate, depot and kdv from the picker's
        // extras, and resets the discounts and the reserve box.
        if (requestCode == 1)
        {
            if(data != null) {
                String stokkod = data.getStringExtra("STOK_KODU");
                String stokadi = data.getStringExtra("STOK_ADI");
                String birim = data.getStringExtra("BIRIM");
                String stokfiyat = data.getStringExtra("SATFIYAT");
                String stokpcins = data.getStringExtra("SATPCNS");
                String stokkur = data.getStringExtra("KUR");
                String depokod = data.getStringExtra("DEPOKOD");
                kdv = data.getStringExtra("KDV");

                // Float.parseFloat rejects a decimal comma, so the rate is switched to dot form
                // before it is parsed and shown.
                String pb = stokkur.replace(",", ".");

                kmstokkod.setText(stokkod);
                kmstokadi.setText(stokadi);
                kmstokbirim.setText(birim.toString());
                kmstokfiyat.setText(stokfiyat.toString().replace(",","."));
                // Discounts start at "0" for each new stock. The watchers these calls fire find no
                // line amount after the long-click clear, so they only blank the totals.
                kmisk1.setText("0");
                kmisk2.setText("0");
                kmisk3.setText("0");
                kmstokpcinsi.setText(stokpcins.toString().replace(",","."));
                kmstokdovkur.setText(pb.toString());
                // The rate is stored after the field updates above, so any Hesapla fired by those
                // updates still sees the previous rate. The typed quantity that follows recomputes
                // with this one.
                kurbilgisi = Float.parseFloat(pb.toString());
                rezerve.setChecked(false);
                kmstokdepokod.setText(depokod);

            }
        }
        // A currency pick replaces only the currency name and rate, then recalculates directly,
        // because no watcher listens to the rate field.
        if (requestCode == 2)
        {
            if(data != null) {
                String stokdovcins = data.getStringExtra("DOVKODADI");
                String stokdovkur = data.getStringExtra("KUR");

                String pb = stokdovkur.replace(",", ".");

                kmstokpcinsi.setText(stokdovcins.toString());
                kmstokdovkur.setText(pb.toString());

                kurbilgisi = Float.parseFloat(pb.toString());
                // Uses the same both-filled guard as the quantity and price watchers, so a rate
                // change with no quantity or price just blanks the amounts.
                if(kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                    Hesapla();
                }
                else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }

            }
        }
    }

}
