/*
 * Edits one line item of an open order. onCreate reads the line's values as string extras and
 * parses the numeric ones after turning commas into dots. It then calls Kontroller to bind the
 * views, fills the fields and attaches listeners. Text watchers call Hesapla to recompute the
 * gross, local-currency and net totals. Long presses open a stock picker and a currency picker,
 * and onActivityResult writes their answers back into the fields and into the shared kdv,
 * stokdovkod and kurbilgisi. The save button validates the code and quantity, returns every value
 * with result code 4, and closes the screen.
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

/**
 * Registered as its own click listener in Kontroller, so onClick receives the save button's
 * clicks.
 */
public class AcikSiparislerimStokGuncelle extends AnaMenu implements View.OnClickListener {
	
	Button kmbutton_stokekle;
	
	/**
	 * Views bound in Kontroller. kmstokpcinsi shows a currency label rather than a code, and
	 * kmnettutar shows the discounted total in local currency.
	 */
	EditText kmstokkod, kmstokadi, kmstokmiktar, kmstokbirim, kmstokfiyat, kmstoktutar, kmstokpcinsi, kmstokdovkur, kmstoktutartl, kmstokdepokod, kmisk1, kmisk2, kmisk3, kmnettutar;
	
	CheckBox rezerve;

	/**
	 * Raw string values copied from the incoming extras. stokdovkod keeps the one-letter currency
	 * code so onClick can fall back to it, and stokrezerve holds "E" or "H".
	 */
	String lisans, stokkodu, stokadi, stokmiktar, stokbirim, stokfiyat, stoktutar, stokdovkod, stokdovkur, stoktutartl, stokdepokod, stokiskonto, stokiskonto2, stokiskonto3, stoknettutar, stokrezerve;
	String kstokkod, kmiktar, kbirim, kfiyat, ktutar, kdovkod, kdovkur, ktutartl, kdepokod, kkdv;
	String kdv, afis;
	Integer refno;
	
	/**
	 * Working numbers for Hesapla. kurbilgisi is the exchange rate; it is parsed from extras and
	 * replaced by both picker results, and every local-currency total is multiplied by it.
	 */
	Float miktar, fiyat, tutar, tutartl, iskonto1, iskonto2, iskonto3, nettutar, kurbilgisi;

	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       setContentView(R.layout.kullanilanmalzemeekle);

	       setTitle(getString(R.string.sipariskalemiguncelle));

			Bundle bundle = new Bundle();
			Bundle extras = getIntent().getExtras();
			// Each key is read with getString and then toString, so the caller must supply every
			// one of these extras as a String.
			lisans = extras.getString("lisans").toString();
			stokkodu = extras.getString("stokkodu").toString();
			stokadi = extras.getString("stokadi").toString();
			stokmiktar = extras.getString("stokmiktar").toString();
			// Commas are swapped for dots before Float.valueOf, so "12,5" parses as 12.5. The raw
			// text, with the dot, is also what fills the fields below.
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
	        
	        // Must run before any field is used below, because it assigns all the EditText and
	        // CheckBox references.
	        Kontroller();
	        
			kmstokdepokod.setVisibility(View.GONE);
	        kmstokkod.setText(stokkodu.toString());
	        kmstokadi.setText(stokadi.toString());
	        kmstokmiktar.setText(stokmiktar.toString());
	        
	        kmstokbirim.setText(stokbirim.toString());
	        kmstokfiyat.setText(stokfiyat.toString());
	        kmstoktutar.setText(stoktutar.toString());
	        // Maps the one-letter code to a symbol plus a localized name. Any other code leaves
	        // the label unset, and onClick then falls back to stokdovkod.
	        if ( stokdovkod.toString().equals("L")) { kmstokpcinsi.setText("₺ - " + getString(R.string.turklirasi)); }
	        if ( stokdovkod.toString().equals("E")) { kmstokpcinsi.setText("€ - " + getString(R.string.euro)); }
	        if ( stokdovkod.toString().equals("D")) { kmstokpcinsi.setText("$ - " + getString(R.string.dolar)); }
	        if ( stokdovkod.toString().equals("S")) { kmstokpcinsi.setText("£ - " + getString(R.string.sterlin)); }
	        
	        // The rate is shown through Float.toString, so "1,25" in the extras appears as "1.25".
	        kmstokdovkur.setText(kurbilgisi.toString());
	        kmstoktutartl.setText(stoktutartl.toString());

	        kmisk1.setText(stokiskonto.toString());
	        kmisk2.setText(stokiskonto2.toString());
	        kmisk3.setText(stokiskonto3.toString());
	        kmnettutar.setText(stoknettutar.toString());
	        // Only "E" ticks the box; every other value, including "H", leaves it unticked.
	        if ( stokrezerve.equals("E")) { rezerve.setChecked(true); } else { rezerve.setChecked(false); }

	        // A long press on the code clears every dependent field, then opens the stock search
	        // with the typed code as filter (request 1). onActivityResult refills the fields from
	        // the chosen stock.
	        kmstokkod.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View arg0) {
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
					Intent i = new Intent(AcikSiparislerimStokGuncelle.this, ServisBulunanStoklar.class);
			    	i.putExtra("stokkod", kmstokkod.getText().toString());
					i.putExtra("lisans", lisans);
					startActivityForResult(i, 1);
					return true;
				}
	          });	        

	        // Opens the currency list as request 2. The chosen label and rate come back through
	        // onActivityResult, which recomputes the totals.
	        kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View arg0) {
					Intent i = new Intent(AcikSiparislerimStokGuncelle.this, DovizKurlariListesi.class);
					i.putExtra("lisans", lisans);
					startActivityForResult(i, 2);
					return true;
				}
	          });
	        
	        kmstokmiktar.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) {
				    // Both quantity and price must be non-empty to compute. Otherwise both totals
				    // are cleared so no stale total stays on screen.
				    if ( kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0 )
				    {
				    	Hesapla();
				    } else {
				    	kmstoktutar.setText("");
				    	kmstoktutartl.setText("");
				    }
				}
 			 });
			 
	        kmisk1.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) {
				    // The discount watchers test the gross total field instead of quantity and
				    // price. Hesapla itself rereads quantity and price from their fields.
				    if ( kmstoktutar.getText().toString().length() > 0)
				    {
				    	Hesapla();
				    } else {
				    	kmstoktutar.setText("");
				    	kmstoktutartl.setText("");
				    }
				}
 			 });
			 
	        kmisk2.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) {
				    if ( kmstoktutar.getText().toString().length() > 0)
				    {
				    	Hesapla();
				    } else {
				    	kmstoktutar.setText("");
				    	kmstoktutartl.setText("");
				    }
				}
 			 });
			 
	        kmisk3.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) {
				    if ( kmstoktutar.getText().toString().length() > 0)
				    {
				    	Hesapla();
				    } else {
				    	kmstoktutar.setText("");
				    	kmstoktutartl.setText("");
				    }
				}
 			 });	        
			 
	        kmstokfiyat.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) {
				    // Mirrors the quantity watcher so that editing either factor recomputes the
				    // totals.
				    if ( kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0)
				    {
				    	Hesapla();
				    } else {
				    	kmstoktutar.setText("");
				    	kmstoktutartl.setText("");
				    }
				}
 			 });		 

	}
	
    	/**
    	 * The gross total is miktar × fiyat, formatted to two decimals and reparsed, so the
    	 * discounts start from the rounded figure. Example: 3 × 12.5 = 37.50; discounts 10, 5 and
    	 * 0 give 33.75, then 32.0625, then 32.0625; at rate 1.0 the net shows 32.06. tutartl
    	 * ignores the discounts: 37.5 × 1.0 = 37.50.
    	 */
    	public void Hesapla() {
    		try {
    		miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
    		fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",", "."));
    		tutar = miktar * fiyat;
    		// String.format uses the default locale, which may print a decimal comma. Replacing it
    		// with a dot keeps the text parseable by Float.valueOf on the next line.
    		kmstoktutar.setText(String.format("%.2f", tutar).toString().replace(",", "."));

    		tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));
    		// An empty discount field counts as 0, so a blank field leaves the amount unchanged.
    		if ( kmisk1.getText().toString().length() > 0 ) { iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", ".")); } else { iskonto1 = Float.valueOf("0"); }
    		if ( kmisk2.getText().toString().length() > 0 ) { iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", ".")); } else { iskonto2 = Float.valueOf("0"); }
    		if ( kmisk3.getText().toString().length() > 0 ) { iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", ".")); } else { iskonto3 = Float.valueOf("0"); }
    		
    		// Discounts are applied one after another
    		tutar = tutar - ( tutar * iskonto1 / 100 );
    		tutar = tutar - ( tutar * iskonto2 / 100 );
    		tutar = tutar - ( tutar * iskonto3 / 100 );

    		// Uses the unrounded product, not the rounded gross shown in kmstoktutar.
    		tutartl = miktar * fiyat * kurbilgisi;
            nettutar = tutar * kurbilgisi;

            kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",", "."));            
            kmnettutar.setText(String.format("%.2f", nettutar).toString().replace(",", "."));
    		} catch (NumberFormatException e) { }

		}	    
	
	private void Kontroller() {
		kmbutton_stokekle = (Button) findViewById(R.id.kmbutton_stokekle);
		
		kmstokkod = (EditText) findViewById(R.id.kmstokkod);
		kmstokadi = (EditText) findViewById(R.id.kmstokadi);
		kmstokmiktar = (EditText) findViewById(R.id.kmstokmiktar);
		// Attaches an input filter built with the bounds "1" and "1000000" to the quantity field.
		kmstokmiktar.setFilters(new InputFilter[]{new MaxMinValues("1", "1000000")});
		kmstokbirim = (EditText) findViewById(R.id.kmstokbirim);
		kmstokfiyat = (EditText) findViewById(R.id.kmstokfiyat);
		kmstoktutar = (EditText) findViewById(R.id.kmstoktutar);
		// The currency view has the id kmstokdovkod but holds the human-readable label written in
		// onCreate and onActivityResult.
		kmstokpcinsi = (EditText) findViewById(R.id.kmstokdovkod);
		kmstokdovkur = (EditText) findViewById(R.id.kmstokdovkur);
		kmstoktutartl = (EditText) findViewById(R.id.kmstoktutartl);
		kmstokdepokod = (EditText) findViewById(R.id.kmstokdepokod);
		kmisk1 = (EditText) findViewById(R.id.edittext_satisk1);
		kmisk2 = (EditText) findViewById(R.id.edittext_satisk2);
		kmisk3 = (EditText) findViewById(R.id.edittext_satisk3);
		kmnettutar = (EditText) findViewById(R.id.kmstoknettutartl);
		
		rezerve = (CheckBox) findViewById(R.id.chcrezerve);
		// The reserve checkbox is made visible on this screen so the line's reservation flag can
		// be edited.
		rezerve.setVisibility(View.VISIBLE);
		
        kmbutton_stokekle.setOnClickListener(this);
	}
	
    @Override
    public void onClick(View view) {

    	switch (view.getId()) {
    	
			case R.id.kmbutton_stokekle:

				// Reset errors.
				kmstokkod.setError(null);
				kmstokmiktar.setError(null);

				String miktar = kmstokmiktar.getText().toString().trim();

				// The stock code is checked first; the quantity is checked only once a code is
				// present.
				if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
					kmstokkod.setError(getString(R.string.error_field_required));
					kmstokkod.requestFocus();
				} 
				else
				if (!TextUtils.isEmpty(miktar) && !miktar.equals(0)) {
						// Every field's current text is sent back, even totals left blank by the
						// watchers.
						Intent intent = new Intent(AcikSiparislerimStokGuncelle.this, Aciksiparislerimdetayi.class);
						intent.putExtra("lisans", lisans);
						intent.putExtra("stokkod", kmstokkod.getText().toString());
						intent.putExtra("stokadi", kmstokadi.getText().toString());
						intent.putExtra("stokmiktar", kmstokmiktar.getText().toString());
						intent.putExtra("stokbirim", kmstokbirim.getText().toString());
						intent.putExtra("stokfiyat", kmstokfiyat.getText().toString());
						intent.putExtra("stoktutar", kmstoktutar.getText().toString());
						// kdovkod keeps the last known code unless the label matches one of these
						// four strings exactly.
						kdovkod = stokdovkod;
						// Turns the displayed label back into a one-letter code. A label set from
						// picker text that matches none of the four keeps the code stored in
						// stokdovkod.
						if ( kmstokpcinsi.getText().toString().equals("₺ - " + getString(R.string.turklirasi)) ) {  kdovkod = "L" ; };
						if ( kmstokpcinsi.getText().toString().equals("€ - " + getString(R.string.euro))) {  kdovkod = "E" ; };
						if ( kmstokpcinsi.getText().toString().equals("$ - " + getString(R.string.dolar))) {  kdovkod = "D" ; };
						if ( kmstokpcinsi.getText().toString().equals("£ - " + getString(R.string.sterlin))) {  kdovkod = "S" ; };
						intent.putExtra("stokpcinsi", kdovkod.toString());
						intent.putExtra("stokdovkur", kmstokdovkur.getText().toString());
						intent.putExtra("stoktutartl", kmstoktutartl.getText().toString());
						// kdv comes from the extras, or from the last stock picked under request
						// 1.
						intent.putExtra("stokkdv", kdv.toString());
	                    intent.putExtra("iskonto1", kmisk1.getText().toString());
	                    intent.putExtra("iskonto2", kmisk2.getText().toString());
	                    intent.putExtra("iskonto3", kmisk3.getText().toString());
	                    intent.putExtra("nettutar", kmnettutar.getText().toString());
						if ( rezerve.isChecked() ) { stokrezerve = "E"; } else { stokrezerve = "H"; }
						intent.putExtra("rezerve", stokrezerve.toString());
						// The caller tells this edit result apart from others by result code 4.
						setResult(4, intent);

						// Closes the screen once the result is set, so the caller receives the
						// intent.
						onBackPressed();
						
				} else {
					kmstokmiktar.setError(getString(R.string.error_field_required));
					kmstokmiktar.requestFocus();
				};
				
		    break;

		}

    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 
		// A new stock resets all three discounts to "0". It also replaces the price, unit,
		// currency and rate, and unticks the reserve box.
		if (requestCode == 1 && data != null) {
	         String SK = data.getStringExtra("STOK_KODU");
	         String SA = data.getStringExtra("STOK_ADI");
	         String SB = data.getStringExtra("BIRIM");
	         String SF = data.getStringExtra("SATFIYAT");
	         String SC = data.getStringExtra("SATPCNS");
	         String KR = data.getStringExtra("KUR");
	         kdv = data.getStringExtra("KDV");
	         String KR1 = KR.replace(",", ".");
	         kmstokkod.setText(SK);
	         kmstokadi.setText(SA);
	         kmstokbirim.setText(SB.toString());
	         kmstokfiyat.setText(SF.toString().replace(",", "."));
	         kmisk1.setText("0");
	         kmisk2.setText("0");
	         kmisk3.setText("0");
	         kmstokpcinsi.setText(SC.toString().replace(",", "."));
	         // Keeps the raw currency text from the picker, which onClick uses when the label
	         // matches none of the four known labels.
	         stokdovkod = SC;
	         kmstokdovkur.setText(KR1.toString());
	         
	         // Rate text with a comma is normalized before parsing, so "1,25" becomes 1.25.
	         kurbilgisi = Float.parseFloat(KR1.toString());
	         rezerve.setChecked(false);
			}
			if (requestCode == 2 && data != null) {
		         String PC = data.getStringExtra("DOVKODADI");
		         String PK = data.getStringExtra("KUR");
		         String PK1 = PK.replace(",", ".");
		         kmstokpcinsi.setText(PC.toString());
		         kmstokdovkur.setText(PK1.toString());
		         // The new rate is stored before Hesapla runs, so the recomputed totals use it.
		         kurbilgisi = Float.parseFloat(PK1.toString());
			       if ( kmstokmiktar.getText().toString().length() > 0 && kmstokfiyat.getText().toString().length() > 0 )
			       {
			    	   Hesapla();
			       } else {
			    	   kmstoktutar.setText("");
			    	   kmstoktutartl.setText("");
			       }
			}			
			// Only fills the depot field, which onCreate hides.
			if (requestCode == 3 && data != null) {
		         String DK = data.getStringExtra("DEPO_KODU");
		         kmstokdepokod.setText(DK);
			}			
		
	}

}
