/*
 * Lets the user edit one stock line handed in through Intent extras, keeps its totals current
 * while the quantity, price, three percentage fields or exchange rate change, and returns the
 * edited values to YeniTeklifEkle with result code 4. onCreate reads and parses the extras, binds
 * the views through Kontroller, fills the fields and only then attaches the watchers, so the
 * passed totals stay on screen until the user edits something. The watchers and picker results all
 * funnel into Hesapla. Long-pressing the code or currency field opens picker screens, whose
 * answers come back through onActivityResult under request codes 1 and 2 and replace the shared
 * rate kurbilgisi that Hesapla multiplies by.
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
import android.widget.EditText;

public class YeniTeklifEkleStokGuncelle extends AnaMenu implements View.OnClickListener {

    /**
     * Views bound in Kontroller; all are null until it runs, so nothing may touch them before that
     * call in onCreate.
     */
    EditText kmstokkod,kmstokadi,kmstokmiktar,kmstokbirim,kmstokfiyat,kmstoktutar,kmstokdepokod,kmstokpcinsi,kmstokdovkur,kmstoktutartl,kmisk1,kmisk2,kmisk3,kmnettutar;

    Button kmbutton_stokekle ;

    /**
     * Raw text from the incoming extras, with decimal commas turned to dots before parsing; used
     * only to fill the fields.
     */
    String stokkodu,stokadi,stokbirim,stokdepokod,stokdovkod,stoktutartl,stoktutar,stokfiyat,stokdovkur,stokmiktar,stoknettutar,stokiskonto,stokiskonto2,stokiskonto3;

    /**
     * Of these, lisans is forwarded to every screen this one opens, kdv is carried from the extras
     * or the stock picker into the result, and kdovkod holds the currency letter placed in the
     * result.
     */
    String afis,kstokkod,kdepokod,kbirim,kmiktar,kfiyat,ktutar,kdovkod,kdovkur,ktutartl,kdv,kkdv,lisans;

    /**
     * Working numbers that Hesapla overwrites on each run; kurbilgisi is the rate multiplier and
     * is set from the extras, the stock picker or the rate picker.
     */
    Float iskonto1,iskonto2,iskonto3,miktar,fiyat,tutar,kurbilgisi,tutartl,nettutar;

    Integer refno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kullanilanmalzemeekle);

        setTitle(getString(R.string.teklifkalemiguncelle));

        Bundle bundle = new Bundle();
        Bundle extras = getIntent().getExtras();

        // Each key read here must be present, since a missing one yields null and the chained
        // toString throws while the screen is being created.
        lisans = extras.getString("lisans").toString();
        stokkodu = extras.getString("stokkodu").toString();
        stokadi = extras.getString("stokadi").toString();
        stokmiktar = extras.getString("stokmiktar").toString();

        // Float.valueOf accepts only a dot as decimal separator, so "2,5" becomes "2.5" and parses
        // to 2.5f.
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

        // Must run before the setText calls below, which need the bound views.
        Kontroller();

        // The depot field stays hidden; it is written only by request code 3 in onActivityResult.
        kmstokdepokod.setVisibility(View.GONE);

        kmstokkod.setText(stokkodu.toString());
        kmstokadi.setText(stokadi.toString());
        kmstokmiktar.setText(stokmiktar.toString());
        kmstokbirim.setText(stokbirim.toString());
        kmstokfiyat.setText(stokfiyat.toString());
        kmstoktutar.setText(stoktutar.toString());
        // Turns the currency letter into its symbol-and-label text; any other letter leaves the
        // field as the layout set it. onClick reverses this same mapping.
        if(stokdovkod.toString().equals("L")){kmstokpcinsi.setText("₺ - "+getString(R.string.turklirasi));}
        if(stokdovkod.toString().equals("E")){kmstokpcinsi.setText("€ - "+getString(R.string.euro));}
        if(stokdovkod.toString().equals("D")){kmstokpcinsi.setText("$ - "+getString(R.string.dolar));}
        if(stokdovkod.toString().equals("S")){kmstokpcinsi.setText("£ - "+getString(R.string.sterlin));}

        // Shows the parsed float rather than the raw extra, so "1,5" appears as "1.5".
        kmstokdovkur.setText(kurbilgisi.toString());

        kmstoktutartl.setText(stoktutartl.toString());
        kmisk1.setText(stokiskonto.toString());
        kmisk2.setText(stokiskonto2.toString());
        kmisk3.setText(stokiskonto3.toString());
        kmnettutar.setText(stoknettutar.toString());

        // Clearing the fields fires the quantity, price and percentage watchers, which take their
        // empty branches, so no recalculation runs before ServisBulunanStoklar answers under
        // request code 1 with the typed code as its search value.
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
                Intent i = new Intent(YeniTeklifEkleStokGuncelle.this, ServisBulunanStoklar.class);
                i.putExtra("stokkod", kmstokkod.getText().toString());
                i.putExtra("lisans", lisans);
                startActivityForResult(i, 1);
                return true;
            }
        });

        // Opens the rate list under request code 2; the chosen label and rate come back through
        // onActivityResult.
        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent i = new Intent(YeniTeklifEkleStokGuncelle.this, DovizKurlariListesi.class);
                i.putExtra("lisans", lisans);
                startActivityForResult(i, 2);
                return true;
            }
        });

        kmstokmiktar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both inputs are needed for the product; if either is blanked, the two gross
                // totals are emptied instead of recomputed.
                if(kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0){

                    Hesapla();

                } else {

                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");

                }
            }
        });

        kmisk1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // These watchers test the gross total rather than quantity and price, because the
                // gross total is filled only when Hesapla or the extras had both.
                if(kmstoktutar.getText().toString().length() > 0){

                    Hesapla();

                } else {

                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");

                }
            }
        });
        kmisk2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstoktutar.getText().toString().length() > 0){

                    Hesapla();

                } else {

                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");

                }
            }
        });
        kmisk3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(kmstoktutar.getText().toString().length() > 0){

                    Hesapla();

                } else {

                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");

                }
            }
        });

        kmstokfiyat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the quantity watcher, since the price is the other factor of the
                // product.
                if(kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0){

                    Hesapla();

                } else {

                    kmstoktutar.setText("");
                    kmstoktutartl.setText("");

                }
            }
        });

    }

    /**
     * Example: quantity 2, price 50.5, percentages 10, 5 and empty, rate 30 give a gross total of
     * 101.00, a reduced amount of 101 → 90.9 → 86.355, tutartl 3030.00 and a net total of 2590.65.
     */
    public void Hesapla(){
        try {

        miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
        fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",", "."));

        float toplam = miktar*fiyat;

        // String.format follows the device locale and may print "101,00"; swapping to a dot keeps
        // the field parseable on the next line and on later runs. No watcher is attached to this
        // field, so writing it triggers nothing.
        kmstoktutar.setText(String.format("%.2f", toplam).toString().replace(",", "."));

        // Reading back the formatted text means the reductions start from the value rounded to two
        // decimals.
        tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));

        // An empty percentage field counts as 0, leaving the amount unchanged.
        if(kmisk1.getText().toString().length() > 0){
            iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", "."));
        } else {
            iskonto1 = Float.valueOf("0");
        }
        if(kmisk2.getText().toString().length() > 0){
            iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", "."));
        } else {
            iskonto2 = Float.valueOf("0");
        }
        if(kmisk3.getText().toString().length() > 0){
            iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", "."));
        } else {
            iskonto3 = Float.valueOf("0");
        }

        // The percentages compound rather than add: 10 and 10 on 100 give 90 and then 81, a 19
        // percent cut in total.
        tutar = tutar - (((tutar * iskonto1) / 100));
        tutar = tutar - (((tutar * iskonto2) / 100));
        tutar = tutar - (((tutar * iskonto3) / 100));

        // The converted gross uses the unrounded product and ignores the reductions; only the net
        // total reflects them.
        tutartl = (miktar*fiyat)*kurbilgisi;
        nettutar = tutar * kurbilgisi;

        kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",", "."));
        kmnettutar.setText(String.format("%.2f", nettutar).toString().replace(",", "."));
        } catch (NumberFormatException e) {
            // A price or discount holding only "." or "-" while typing: the totals wait until it
            // parses.
        }
    }

    /**
     * Binds each view by id. The currency text field is the one with id kmstokdovkod, and the
     * quantity field gets a MaxMinValues filter built from "1" and "1000000".
     */
    private void Kontroller() {

        kmbutton_stokekle = (Button)findViewById(R.id.kmbutton_stokekle);

        kmstokkod = (EditText)findViewById(R.id.kmstokkod);
        kmstokadi = (EditText)findViewById(R.id.kmstokadi);
        kmstokmiktar = (EditText)findViewById(R.id.kmstokmiktar);
        kmstokmiktar.setFilters(new InputFilter[]{ new MaxMinValues("1","1000000") });
        kmstokbirim = (EditText)findViewById(R.id.kmstokbirim);
        kmstokfiyat = (EditText)findViewById(R.id.kmstokfiyat);
        kmstoktutar = (EditText)findViewById(R.id.kmstoktutar);
        kmstokpcinsi = (EditText)findViewById(R.id.kmstokdovkod);
        kmstokdovkur = (EditText)findViewById(R.id.kmstokdovkur);
        kmstoktutartl = (EditText)findViewById(R.id.kmstoktutartl);
        kmstokdepokod = (EditText)findViewById(R.id.kmstokdepokod);
        kmisk1 = (EditText)findViewById(R.id.edittext_satisk1);
        kmisk2 = (EditText)findViewById(R.id.edittext_satisk2);
        kmisk3 = (EditText)findViewById(R.id.edittext_satisk3);
        kmnettutar = (EditText)findViewById(R.id.kmstoknettutartl);

        // Clicks land in this activity's own onClick.
        kmbutton_stokekle.setOnClickListener(this);
    }

    /**
     * A click on the add button runs the checks in order; the first failure sets an error and
     * focus and returns nothing, otherwise the current field text goes back to the caller.
     */
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.kmbutton_stokekle:

                // Clears an earlier error so that a passing quantity shows no stale message.
                kmstokmiktar.setError(null);
                String miktar = kmstokmiktar.getText().toString().trim();

                if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
                    kmstokkod.setError(getString(R.string.error_field_required));
                    kmstokkod.requestFocus();
                }
                else if (TextUtils.isEmpty(miktar) || miktar.equals(0)){
                    kmstokmiktar.setError(getString(R.string.error_field_required));
                    kmstokmiktar.requestFocus();
                }

                else {
                    Intent i = new Intent(this,YeniTeklifEkle.class);

                    i.putExtra("lisans", lisans);
                    i.putExtra("stokkod",kmstokkod.getText().toString());
                    i.putExtra("stokadi",kmstokadi.getText().toString());
                    i.putExtra("stokmiktar",kmstokmiktar.getText().toString());
                    i.putExtra("stokbirim",kmstokbirim.getText().toString());
                    i.putExtra("stokfiyat",kmstokfiyat.getText().toString());
                    i.putExtra("stoktutar",kmstoktutar.getText().toString());
                    // Text set by either picker result must equal one of these four labels to be
                    // turned back into a currency letter; other text keeps the line's own code.
                    kdovkod = stokdovkod;
                    if(kmstokpcinsi.getText().toString().equals("₺ - "+getString(R.string.turklirasi))){kdovkod = "L";}
                    if(kmstokpcinsi.getText().toString().equals("€ - "+getString(R.string.euro))){kdovkod = "E";}
                    if(kmstokpcinsi.getText().toString().equals("$ - "+getString(R.string.dolar))){kdovkod = "D";}
                    if(kmstokpcinsi.getText().toString().equals("£ - "+getString(R.string.sterlin))){kdovkod = "S";}

                    // The result carries the currency letter, not the label shown on screen.
                    i.putExtra("stokpcinsi",kdovkod.toString());
                    i.putExtra("stokdovkur",kmstokdovkur.getText().toString());
                    i.putExtra("stoktutartl",kmstoktutartl.getText().toString());
                    // The kdv value comes from the extras, or from the most recent stock pick if
                    // one was made.
                    i.putExtra("stokkdv",kdv.toString());

                    i.putExtra("iskonto1",kmisk1.getText().toString());
                    i.putExtra("iskonto2",kmisk2.getText().toString());
                    i.putExtra("iskonto3",kmisk3.getText().toString());
                    i.putExtra("nettutar",kmnettutar.getText().toString());

                    // The result is set before onBackPressed so that it is already in place when
                    // the screen is left.
                    setResult(4,i);
                    onBackPressed();
                }
            break;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //bu ilk parametre hangi sayfadan cevap ald???? belirtir.
        //2.parametre ise bizden gelen de??eri g??sterir
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so any answer that carries data is
        // applied; a null intent leaves every field unchanged.
        switch (requestCode){
            case 1:
                if(data!=null) {
                    String stkod = data.getStringExtra("STOK_KODU");
                    String stadi = data.getStringExtra("STOK_ADI");
                    String sbirim = data.getStringExtra("BIRIM");
                    String sfiyat = data.getStringExtra("SATFIYAT");
                    String spcinsi = data.getStringExtra("SATPCNS");
                    String dvkur = data.getStringExtra("KUR");

                    // Replaces the kdv value that will be sent back in the result.
                    kdv = data.getStringExtra("KDV");

                    dvkur = dvkur.replace(",", ".");

                    kmstokkod.setText(stkod);
                    kmstokadi.setText(stadi);
                    kmstokbirim.setText(sbirim.toString());
                    // The quantity was cleared by the long press, so this price change fires the
                    // price watcher's empty branch and not Hesapla; totals wait for a new
                    // quantity.
                    kmstokfiyat.setText(sfiyat.toString().replace(",", "."));

                    // The percentages are reset to "0", and their watchers see an empty gross
                    // total and only clear.
                    kmisk1.setText("0");
                    kmisk2.setText("0");
                    kmisk3.setText("0");

                    // The picker's text is shown as given; onClick turns it back into a letter
                    // only if it equals one of the four labels, otherwise the line's original code
                    // is returned.
                    kmstokpcinsi.setText(spcinsi.toString().replace(",", "."));

                    kmstokdovkur.setText(dvkur.toString());

                    // Updates the shared rate so that the next Hesapla run converts with the
                    // picked stock's rate.
                    kurbilgisi = Float.parseFloat(dvkur.toString());

                }
                break;
            // No watcher is attached to the rate field, so the new rate is applied here by calling
            // Hesapla directly once quantity and price are both present.
            case 2:
                if(data!=null) {
                    String dvkod = data.getStringExtra("DOVKODADI");
                    String dvkur = data.getStringExtra("KUR");

                    dvkur = dvkur.replace(",", ".");

                    kmstokpcinsi.setText(dvkod.toString());
                    kmstokdovkur.setText(dvkur.toString());

                    kurbilgisi = Float.parseFloat(dvkur.toString());

                    if(kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0){

                        Hesapla();

                    } else {

                        kmstoktutar.setText("");
                        kmstoktutartl.setText("");

                    }

                }
                break;
            // Request 3 writes the depot code into the field hidden in onCreate.
            case 3:
                if(data!=null) {
                    String depokodu = data.getStringExtra("DEPO_KODU");
                    kmstokdepokod.setText(depokodu);
                }
                break;
        }
    }

}
