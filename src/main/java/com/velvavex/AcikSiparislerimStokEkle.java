/*
 * Collects one order line on a screen: a stock item, quantity, price, currency and rate, three
 * discounts and a reserve flag, and returns them to the calling screen. Long presses on the stock
 * code and currency fields open picker screens, and onActivityResult copies their replies into the
 * fields. Text watchers on quantity, price and the discount fields call Hesapla, which writes the
 * line total, the local-currency total and the discounted local total. Kontroller must bind the
 * views before onCreate attaches any listener. onClick validates the fields and, when they pass,
 * sends every value back as string extras with result code 3.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Acts as the add button's click listener, registered in Kontroller.
 */
public class AcikSiparislerimStokEkle extends AnaMenu implements View.OnClickListener  {
    Button kmbutton_stokekle;
    /**
     * Views bound in Kontroller. kmstokpcinsi shows the currency label, kmstoktutar the rounded
     * quantity times price, kmstoktutartl that product times the rate, and kmnettutar the
     * discounted amount times the rate.
     */
    EditText kmstokkod,kmstokmiktar,kmstokfiyat,kmstokadi,kmstoktutar, kmstokdepokod, kmstokbirim;
    EditText kmstokpcinsi, kmstokdovkur, kmnettutar, kmstoktutartl, kmisk1, kmisk2, kmisk3;

        CheckBox rezerve;

    /**
     * kdv is filled only from a stock pick result; krezerve and kdovkod are set in onClick just
     * before they are sent back.
     */
    String kdv,afis,stokadi, lisans,krezerve;
    String ktutar, kdovkod, kdovkur, knettutar, ktutartl;

    String kiskonto,kiskonto2,kiskonto3,kstokkod,kdepokod,kbirim,kmiktar,kfiyat;
    /**
     * Working values for Hesapla; kurbilgisi, the exchange rate, stays null until a stock or
     * currency pick parses one.
     */
    Float miktar, fiyat,tutar,kurbilgisi,iskonto1,iskonto2,iskonto3,nettutar,tutartl;

    Integer refno;

    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kullanilanmalzemeekle);
        // lisans falls back to an empty string when no value is stored, and it is passed to every
        // picker and in the result.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans","");
        setTitle(getString(R.string.sipariskalemiekle));

        // Binds every view field, so it must run before the listeners below dereference them.
        Kontroller();

        kmstokdepokod.setVisibility(View.GONE);

        // A long press clears the line and opens the stock list with the typed code as its search
        // value. Each cleared field fires its watcher, which empties the totals.
        kmstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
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

                Intent listeIntent = new Intent(AcikSiparislerimStokEkle.this,ServisBulunanStoklar.class);
                listeIntent.putExtra("stokkod",kmstokkod.getText().toString());
                listeIntent.putExtra("lisans",lisans);
                // Request code 1 routes the reply to the stock branch of onActivityResult.
                startActivityForResult(listeIntent,1);

                return true;
            }
        });

        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 2 routes the reply to the branch that sets the currency label and
                // rate and recomputes the totals.
                Intent listeIntent = new Intent(AcikSiparislerimStokEkle.this,DovizKurlariListesi.class);
                listeIntent.putExtra("lisans",lisans);
                startActivityForResult(listeIntent,2);
                return true;
            }
        });

        kmstokdepokod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent listeIntent = new Intent(AcikSiparislerimStokEkle.this,IlgiliDepoListesi.class);
                listeIntent.putExtra("lisans",lisans);
                startActivityForResult(listeIntent,3);
                return true;
            }
        });

        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Totals are recomputed only when quantity and price both hold text; otherwise the
                // line and local totals are cleared.
                if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0) {
                    Hesapla();
                }else{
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
            public void afterTextChanged(Editable s) {
                // A discount change uses an existing line total as the sign that quantity and
                // price were entered; an empty discount counts as zero in Hesapla.
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                }else{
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
            public void afterTextChanged(Editable s) {
                // Same rule as the first discount field.
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                }else{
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
            public void afterTextChanged(Editable s) {
                // Same rule as the first discount field.
                if(kmstoktutar.getText().toString().length()>0){
                    Hesapla();
                }else{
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
            public void afterTextChanged(Editable s) {
                // Same condition as the quantity watcher, but an incomplete pair also clears the
                // net total, which onClick requires before it accepts the line.
                if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0) {
                    Hesapla();
                }else{
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                    kmnettutar.setText("");
                }
            }
        });
    }

    /**
     * kurbilgisi is only assigned in onActivityResult, so until a stock or currency pick the
     * local-currency totals stay empty.
     */
    public void Hesapla(){
        // Input may use a comma or a dot as the decimal separator, so each value is converted to
        // dot form before Float.valueOf.
        try{

        miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",","."));
        fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",","."));
        tutar=miktar*fiyat;
        // String.format uses the default locale, which may print a decimal comma, so the comma is
        // swapped back for a dot. For example, 2 × 12.345 shows as "24.69".
        kmstoktutar.setText(String.format ("%.2f",tutar).toString().replace(",","."));

        // Re-parsing the displayed text replaces the exact float product with its two-decimal form
        // before any discount step.
        tutar=Float.valueOf(kmstoktutar.getText().toString().replace(",","."));

        // An empty discount field counts as zero percent.
        if(kmisk1.getText().toString().length()>0){
            iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",","."));
        }else{
            iskonto1 = Float.valueOf("0");
        }

        if(kmisk2.getText().toString().length()>0){
            iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",","."));
        }else{
            iskonto2 = Float.valueOf("0");
        }

        if(kmisk3.getText().toString().length()>0){
            iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",","."));
        }else{
            iskonto3 = Float.valueOf("0");
        }

        // Discounts are applied one after another on the rounded total
        tutar = (tutar - tutar*iskonto1/100);
        // Each percentage applies to the amount left after the previous one: 100 with 10 and 10
        // gives 90, then 81, not 80.
        tutar = (tutar - tutar*iskonto2/100);
        tutar = (tutar - tutar*iskonto3/100);

        if (kurbilgisi == null) {
            kmstoktutartl.setText("");
            kmnettutar.setText("");
            return;
        }
        // The local total uses the unrounded, undiscounted product times the rate. With quantity
        // 2, price 12.345 and rate 30 it shows 740.70, while the net total from 24.69 less 10% is
        // 22.221 × 30 = 666.63.
        tutartl=miktar*fiyat*kurbilgisi;
        nettutar = tutar*kurbilgisi;

        // Both totals are written in the same dot-decimal, two-place form as the line total, so
        // all three amount fields share one format.
        kmstoktutartl.setText(String.format ("%.2f",tutartl).toString().replace(",","."));
        kmnettutar.setText(String.format ("%.2f",nettutar).toString().replace(",","."));
        }catch (NumberFormatException e){
            // A price or discount holding only "." or "-" while typing: no totals until it parses.
            kmstoktutartl.setText("");
            kmnettutar.setText("");
        }
    }

    /**
     * Looks up every view of the kullanilanmalzemeekle layout by id. The currency label field is
     * the view with id kmstokdovkod, and the net total is the view with id kmstoknettutartl.
     */
    private void Kontroller(){
        kmbutton_stokekle = (Button)findViewById(R.id.kmbutton_stokekle);
        kmstokkod = (EditText)findViewById(R.id.kmstokkod);
        kmstokadi = (EditText)findViewById(R.id.kmstokadi);
        kmstokmiktar = (EditText)findViewById(R.id.kmstokmiktar);

        InputFilter[] filters = new InputFilter[1];
        // Quantity input passes through a MaxMinValues filter built with the bounds "1" and
        // "1000000"; setFilters replaces any filter the layout defined.
        filters[0] = new MaxMinValues("1","1000000");
        kmstokmiktar.setFilters(filters);

        kmstokbirim = (EditText)findViewById(R.id.kmstokbirim);
        kmstokfiyat = (EditText)findViewById(R.id.kmstokfiyat);
        kmstoktutar = (EditText)findViewById(R.id.kmstoktutar);
        kmisk1 = (EditText)findViewById(R.id.edittext_satisk1);
        kmisk2 = (EditText)findViewById(R.id.edittext_satisk2);
        kmisk3 = (EditText)findViewById(R.id.edittext_satisk3);
        kmstokpcinsi = (EditText)findViewById(R.id.kmstokdovkod);
        kmstokdovkur = (EditText)findViewById(R.id.kmstokdovkur);
        kmnettutar = (EditText)findViewById(R.id.kmstoknettutartl);
        kmstoktutartl = (EditText)findViewById(R.id.kmstoktutartl);
        kmstokdepokod = (EditText)findViewById(R.id.kmstokdepokod);
        rezerve = (CheckBox)findViewById(R.id.chcrezerve);

        // The reserve checkbox is made visible here whatever its layout setting is.
        rezerve.setVisibility(View.VISIBLE);

        kmbutton_stokekle.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onClick(View v) {
        // Earlier errors are cleared first so only one shows. The checks then run in a fixed order
        // and stop at the first failure, which gets the error text and focus.
        if(v.getId() == R.id.kmbutton_stokekle){
            kmstokkod.setError(null);
            kmstokmiktar.setError(null);
            kmstokfiyat.setError(null);
            kmstokpcinsi.setError(null);
            String miktar = kmstokmiktar.getText().toString().trim();
            if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
                kmstokkod.setError(getString(R.string.error_field_required));
                kmstokkod.requestFocus();
            }else if(TextUtils.isEmpty(miktar) || miktar.equals("0")){
                kmstokmiktar.setError(getString(R.string.error_field_required));
                kmstokmiktar.requestFocus();
            }else if(kdv == null){
                // kdv is only set from a stock pick result, so a typed code needs a pick.
                kmstokkod.setError(getString(R.string.error_field_required));
                kmstokkod.requestFocus();
            }else if(TextUtils.isEmpty(kmnettutar.getText().toString().trim())){
                // The caller adds the line's net and local amounts to the order totals, so they
                // must have been computed from a price and a rate.
                kmstokfiyat.setError(getString(R.string.error_field_required));
                kmstokfiyat.requestFocus();
            }else {

                Intent listeIntent = new Intent(this, Aciksiparislerimdetayi.class);
                listeIntent.putExtra("lisans", lisans);
                listeIntent.putExtra("stokkod", kmstokkod.getText().toString());
                listeIntent.putExtra("stokadi", kmstokadi.getText().toString());
                listeIntent.putExtra("stokmiktar", kmstokmiktar.getText().toString());
                listeIntent.putExtra("stokbirim", kmstokbirim.getText().toString());
                listeIntent.putExtra("stokfiyat", kmstokfiyat.getText().toString());
                listeIntent.putExtra("stoktutar", kmstoktutar.getText().toString());
                // The currency code comes from matching the displayed label against four localized
                // labels, giving L, E, D or S. While kdovkod is still null, a label that matches
                // none of them stops the add with an error on the currency field.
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
                if (kdovkod == null) {
                    kmstokpcinsi.setError(getString(R.string.error_field_required));
                    kmstokpcinsi.requestFocus();
                    return;
                }
                // Amounts are sent as the displayed strings, so the receiver gets dot-decimal text
                // with two places for the totals and the discounts as typed.
                listeIntent.putExtra("stokpcinsi", kdovkod.toString());
                listeIntent.putExtra("stokdovkur", kmstokdovkur.getText().toString());
                listeIntent.putExtra("stoktutartl", kmstoktutartl.getText().toString());
                listeIntent.putExtra("stokkdv", kdv.toString());
                listeIntent.putExtra("iskonto1", kmisk1.getText().toString());
                listeIntent.putExtra("iskonto2", kmisk2.getText().toString());
                listeIntent.putExtra("iskonto3", kmisk3.getText().toString());
                listeIntent.putExtra("nettutar", kmnettutar.getText().toString());
                // The reserve flag travels as "E" when checked and "H" otherwise.
                if (rezerve.isChecked()) {
                    krezerve = "E";
                } else {
                    krezerve = "H";
                }
                listeIntent.putExtra("rezerve", krezerve.toString());
                // The caller receives the result only if setResult runs before the screen
                // finishes, and onBackPressed is what ends the screen here.
                setResult(3, listeIntent);
                onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent leaves every field unchanged.
        if(requestCode==1){
            if(data!=null){
                String stokkodu = data.getStringExtra("STOK_KODU");
                String stokadi = data.getStringExtra("STOK_ADI");
                String birimi= data.getStringExtra("BIRIM");
                String fiyati = data.getStringExtra("SATFIYAT");
                String paricinsi = data.getStringExtra("SATPCNS");
                String kur = data.getStringExtra("KUR");
                String depokod = data.getStringExtra("DEPOKOD");

                kdv= data.getStringExtra("KDV");

                // The rate may arrive with a decimal comma. It is normalized once, and the same
                // text is both shown and parsed into kurbilgisi.
                String yenikur = kur.replace(",",".");

                kmstokkod.setText(stokkodu);
                kmstokadi.setText(stokadi);
                kmstokbirim.setText(birimi.toString());
                kmstokfiyat.setText(fiyati.toString().replace(",","."));
                // Discounts are reset to zero percent for the new item.
                kmisk1.setText("0");
                kmisk2.setText("0");
                kmisk3.setText("0");
                kmstokpcinsi.setText(paricinsi.toString().replace(",","."));
                kmstokdovkur.setText(yenikur.toString());
                kurbilgisi = Float.parseFloat(yenikur.toString());
                rezerve.setChecked(false);
                kmstokdepokod.setText(depokod);
            }
        }

        // Only the currency and rate change here; quantity, price and discounts stay. The totals
        // are recomputed with the new rate when quantity and price are present.
        if(requestCode==2){
            if(data!=null){
                String paricinsi1 = data.getStringExtra("DOVKODADI");
                String kur1 = data.getStringExtra("KUR");
                String yenikur = kur1.replace(",",".");

                kmstokpcinsi.setText(paricinsi1.toString());
                kmstokdovkur.setText(yenikur.toString());

                kurbilgisi = Float.parseFloat(yenikur.toString());

                if (kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0) {
                    Hesapla();
                } else {
                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");
                }
            }
        }
    }
}
