/*
 * Lets the user build one offer line by picking a stock and a currency from lookup screens,
 * entering quantity, price and up to three discounts, and sending the line back to the offer
 * detail screen. Long-clicks on the stock code and currency fields start lookups. Their replies
 * arrive in onActivityResult, which fills the fields and stores the VAT rate in kdv and the
 * exchange rate in kurbilgisi. Text watchers on quantity, price and the discount fields call
 * Hesapla, which writes the gross, converted and net amounts back into other fields. onClick
 * checks these shared values in order and, once all are present, returns the line's fields with
 * result code 3.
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

public class AcikTekliflerimStokEkle extends AnaMenu implements View.OnClickListener {
	String kstokkod, kbirim, kfiyat, kiskonto, kiskonto2, kiskonto3, knettutar, kmiktar, ktutar, kkdv, ktutartl;
	/**
	 * kdv holds the VAT rate from the last stock pick and stays null until one arrives, which lets
	 * onClick refuse a hand-typed code. kdovkod is the one-letter currency code that onClick
	 * derives from the currency label.
	 */
	String kdovkod, kdovkur, kdepokod, kdv, lisans;
	SharedPreferences preferences;
	
	/**
	 * kurbilgisi is the exchange rate parsed from the last stock or currency pick. While it is
	 * null, Hesapla computes the gross amount but leaves the converted and net amounts empty.
	 */
	Float miktar, fiyat, tutar, tutartl, nettutar, kurbilgisi;
	Float iskonto1, iskonto2, iskonto3;
	EditText kmstokkod, kmstokadi, kmstokmiktar, kmstokbirim, kmstokfiyat, kmstoktutar, kmstoktutartl, kmstokpcinsi, kmstokdovkur, kmnettutar, kmstokdepokod;
	
	EditText kmisk1, kmisk2, kmisk3;
	
	Button kmbutton_stokekle;
	Integer refno;
	String stokadi;
	String afis; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kullanilanmalzemeekle);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The licence string is read once here and is only passed on to the depot lookup.
		lisans = preferences.getString("lisans", "");
		setTitle(getString(R.string.teklifkalemiekle));
		Kontroller();
        // The depot code is still filled in by a stock pick but is not shown.
        kmstokdepokod.setVisibility(View.GONE);
        
		// Long-pressing the stock code clears every dependent field before the search starts, so
		// amounts from the previous stock do not outlive the pick. The typed code is passed along
		// under stokkod.
		kmstokkod.setOnLongClickListener(new EditText.OnLongClickListener(){
    		  public boolean onLongClick(View p1){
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
    			  
    			  Intent intent = new Intent(AcikTekliflerimStokEkle.this, ServisBulunanStoklar.class);
                  intent.putExtra("stokkod", kmstokkod.getText().toString());
                  startActivityForResult(intent, 1);
				  return true;
    	        }
        });
		
		// Request 2 picks a currency; the reply replaces the label and rate and recomputes the
		// amounts.
		kmstokpcinsi.setOnLongClickListener(new EditText.OnLongClickListener(){
      		  public boolean onLongClick(View p1){
      			  Intent intent = new Intent(AcikTekliflerimStokEkle.this, DovizKurlariListesi.class);
                  startActivityForResult(intent, 2);
				  return true;
      	        }
          });		
		
		kmstokdepokod.setOnLongClickListener(new EditText.OnLongClickListener(){
      		  public boolean onLongClick(View p1){
      			  Intent intent = new Intent(AcikTekliflerimStokEkle.this, IlgiliDepoListesi.class);
      			  intent.putExtra("lisans", lisans);
                  startActivityForResult(intent, 3);
				  return true;
      	        }
          });
		
		// Hesapla runs only when both quantity and price have text. Otherwise the gross and
		// converted amounts are blanked so that no stale total remains.
		kmstokmiktar.addTextChangedListener(new TextWatcher(){
	           public void afterTextChanged(Editable e){
	        	   if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0){
	        		   Hesapla();
	        	   }else{
	        		   kmstoktutar.setText("");  
	 				   kmstoktutartl.setText("");
	        	   }
	           }
	           public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	           public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });

	    // Discount edits recompute only once a gross amount exists, which means after quantity and
	    // price have both been entered.
	    kmisk1.addTextChangedListener(new TextWatcher(){
	           public void afterTextChanged(Editable e){
	        	   if(kmstoktutar.getText().toString().length()>0){
	        		   Hesapla();
	        	   }else{
	        		   kmstoktutar.setText("");  
	 				   kmstoktutartl.setText("");
	        	   }
	           }
	           public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	           public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });
	    
	    kmisk2.addTextChangedListener(new TextWatcher(){
	           public void afterTextChanged(Editable e){
	        	   if(kmstoktutar.getText().toString().length()>0){
	        		   Hesapla();
	        	   }else{
	        		   kmstoktutar.setText("");  
	 				   kmstoktutartl.setText("");
	        	   }
	           }
	           public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	           public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });
	    
	    kmisk3.addTextChangedListener(new TextWatcher(){
	           public void afterTextChanged(Editable e){
	        	   if(kmstoktutar.getText().toString().length()>0){
	        		   Hesapla();
	        	   }else{
	        		   kmstoktutar.setText("");  
	 				   kmstoktutartl.setText("");
	        	   }
	           }
	           public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	           public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });
	    
	    // Unlike the quantity watcher, clearing the price also blanks the net amount, which
	    // onClick needs to be non-empty before it will save.
	    kmstokfiyat.addTextChangedListener(new TextWatcher(){
	           public void afterTextChanged(Editable e){
	        	   if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0){
	        		   Hesapla();
	        	   }else{
	        		   kmstoktutar.setText("");  
	 				   kmstoktutartl.setText("");
	 				   kmnettutar.setText("");
	        	   }
	           }
	           public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	           public void onTextChanged(CharSequence s, int start, int before, int count){}
	    });
	}
	
	/**
	 * Computes the gross, discounted and exchange-rate-converted amounts. Text with a comma
	 * decimal separator is accepted; while a field holds other text, such as a lone ".", the
	 * converted amounts stay empty.
	 */
	public void Hesapla(){
		try{
		miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",", "."));
    	fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",", "."));
    	tutar = miktar * fiyat;
    	
    	// The gross is rounded to two places, and any comma the locale puts in the output becomes
    	// a dot. Reading it back on the next line makes the discounts start from that rounded
    	// value.
    	kmstoktutar.setText(String.format("%.2f", tutar).toString().replace(",", "."));
    	tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",", "."));
    	
    	// An empty discount field counts as zero.
    	if(kmisk1.getText().toString().length()>0){ iskonto1 = Float.valueOf(kmisk1.getText().toString().replace(",", ".")); }else{ iskonto1 = Float.valueOf("0"); }
    	if(kmisk2.getText().toString().length()>0){ iskonto2 = Float.valueOf(kmisk2.getText().toString().replace(",", ".")); }else{ iskonto2 = Float.valueOf("0"); }
    	if(kmisk3.getText().toString().length()>0){ iskonto3 = Float.valueOf(kmisk3.getText().toString().replace(",", ".")); }else{ iskonto3 = Float.valueOf("0"); }
    	
    	// Discounts compound rather than add: a 100.00 gross with 10 and 10 gives 90.00 and then
    	// 81.00, not 80.00.
    	tutar = tutar - (tutar * iskonto1 / 100);
    	tutar = tutar - (tutar * iskonto2 / 100);
    	tutar = tutar - (tutar * iskonto3 / 100);
    	// Without a rate the gross field stays filled, but no converted amount is shown, and that
    	// keeps onClick from accepting the line.
    	if(kurbilgisi == null){ kmstoktutartl.setText(""); kmnettutar.setText(""); return; }

    	// The converted gross uses unrounded quantity times price with no discounts, while the net
    	// uses the rounded, discounted amount. For example, quantity 2, price 12.5, rate 30 and a
    	// 10 discount give gross 25.00, converted 750.00 and net 22.5 × 30 = 675.00.
    	tutartl = miktar * fiyat * kurbilgisi;
    	nettutar = tutar * kurbilgisi;
    	
    	kmstoktutartl.setText(String.format("%.2f", tutartl).toString().replace(",", ".")); 
      	kmnettutar.setText(String.format("%.2f", nettutar).toString().replace(",", ".")); 
		}catch(NumberFormatException ex){
			kmstoktutartl.setText("");
			kmnettutar.setText("");
		}
	}
	
	/**
	 * Binds the views and registers this activity for the save button. onCreate calls it before
	 * attaching listeners, because every listener there uses these fields.
	 */
	private void Kontroller(){
		kmbutton_stokekle = (Button) findViewById(R.id.kmbutton_stokekle);
		kmstokkod = (EditText) findViewById(R.id.kmstokkod); 
		kmstokadi = (EditText) findViewById(R.id.kmstokadi);
		kmstokmiktar = (EditText) findViewById(R.id.kmstokmiktar); 
		// The quantity field gets an input filter built with the bounds 1 and 1000000.
		kmstokmiktar.setFilters(new InputFilter[]{ new MaxMinValues("1", "1000000")});
		kmstokbirim = (EditText) findViewById(R.id.kmstokbirim);
		kmstokfiyat = (EditText) findViewById(R.id.kmstokfiyat);
		kmstoktutar = (EditText) findViewById(R.id.kmstoktutar);
		
		kmisk1 = (EditText) findViewById(R.id.edittext_satisk1); 
    	kmisk2 = (EditText) findViewById(R.id.edittext_satisk2);
	    kmisk3 = (EditText) findViewById(R.id.edittext_satisk3);
	    
		// The currency label sits in the view with the kmstokdovkod id, and the net amount sits in
		// kmstoknettutartl.
		kmstokpcinsi = (EditText) findViewById(R.id.kmstokdovkod);
		kmstokdovkur = (EditText) findViewById(R.id.kmstokdovkur);
		kmnettutar = (EditText) findViewById(R.id.kmstoknettutartl);
		kmstoktutartl = (EditText) findViewById(R.id.kmstoktutartl);
		kmstokdepokod = (EditText) findViewById(R.id.kmstokdepokod); 
		kmbutton_stokekle.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Old errors are cleared first, then only the first failing check is reported, with focus
		// moved to that field.
		switch (view.getId()) {
			case R.id.kmbutton_stokekle:
				kmstokkod.setError(null);
				kmstokmiktar.setError(null);
				kmstokfiyat.setError(null);
				kmstokpcinsi.setError(null);
				String miktar = kmstokmiktar.getText().toString().trim();
				if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
					kmstokkod.setError(getString(R.string.error_field_required));
					kmstokkod.requestFocus();
				} else if (TextUtils.isEmpty(miktar) || miktar.equals(0)) {
					kmstokmiktar.setError(getString(R.string.error_field_required));
					kmstokmiktar.requestFocus();
				} else if (kdv == null) {
					// The VAT rate only comes with a chosen stock, so a typed code needs a pick.
					kmstokkod.setError(getString(R.string.error_field_required));
					kmstokkod.requestFocus();
				} else if (TextUtils.isEmpty(kmnettutar.getText().toString().trim())) {
					// The caller adds the line's net and converted amounts to the offer totals, so
					// they must have been computed from a price and a rate.
					kmstokfiyat.setError(getString(R.string.error_field_required));
					kmstokfiyat.requestFocus();
				} else {
					Intent intent = new Intent(AcikTekliflerimStokEkle.this, Aciktekliflerimdetayi.class);
					intent.putExtra("stokkod", kmstokkod.getText().toString());
                    intent.putExtra("stokadi", kmstokadi.getText().toString());
                    intent.putExtra("stokmiktar", kmstokmiktar.getText().toString());
                    intent.putExtra("stokbirim", kmstokbirim.getText().toString());
                    intent.putExtra("stokfiyat", kmstokfiyat.getText().toString());
                    intent.putExtra("stoktutar", kmstoktutar.getText().toString());
                    
                    // The currency label is matched against the four labels built from string
                    // resources to get the one-letter code. If none matches and no earlier click
                    // has set kdovkod, the save stops with an error on the currency field.
                    if(kmstokpcinsi.getText().toString().equals("₺ - "+getString(R.string.turklirasi))){kdovkod="L";}
                    if(kmstokpcinsi.getText().toString().equals("€ - "+getString(R.string.euro))){kdovkod="E";}
      				if(kmstokpcinsi.getText().toString().equals("$ - "+getString(R.string.dolar))){kdovkod="D";}
      				if(kmstokpcinsi.getText().toString().equals("£ - "+getString(R.string.sterlin))){kdovkod="S";}
      				if(kdovkod == null){
      					kmstokpcinsi.setError(getString(R.string.error_field_required));
      					kmstokpcinsi.requestFocus();
      					// This break leaves the switch before setResult, so the screen stays open
      					// for correction.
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
					// The calling detail screen receives result code 3 with these extras;
					// onBackPressed then leaves this screen.
					setResult(3, intent);
					onBackPressed();
				}
				break;
        }
    }
	
	@Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode==1 && intent!=null){
        	String stokkodu = intent.getStringExtra("STOK_KODU");
        	String stokadi = intent.getStringExtra("STOK_ADI");
        	String birimi = intent.getStringExtra("BIRIM");
        	String fiyati = intent.getStringExtra("SATFIYAT");
        	String paricinsi = intent.getStringExtra("SATPCNS");
        	String kur = intent.getStringExtra("KUR");
        	String depokod = intent.getStringExtra("DEPOKOD");
        	// KDV is kept for the save check and is later sent on as stokkdv.
        	kdv = intent.getStringExtra("KDV");
        	// Rates may arrive with a comma decimal separator; it is turned into a dot so that
        	// parseFloat and Hesapla can read it.
        	kur = kur.replace(",", ".");
        	
        	kmstokkod.setText(stokkodu); 
        	kmstokadi.setText(stokadi);
        	kmstokbirim.setText(birimi.toString());
        	kmstokfiyat.setText(fiyati.toString().replace(",", "."));
        	
        	// Discounts restart at zero for each new stock.
        	kmisk1.setText("0"); 
	    	kmisk2.setText("0");
		    kmisk3.setText("0");
		    
        	kmstokpcinsi.setText(paricinsi.toString().replace(",", "."));
        	kmstokdovkur.setText(kur.toString());
        	// kurbilgisi is set only after the price and discounts were written. Their watchers
        	// compute nothing at that point, because the long-click had already cleared quantity
        	// and gross, so no amount is ever worked out with the previous rate.
        	kurbilgisi = Float.parseFloat(kur.toString());
        	kmstokdepokod.setText(depokod);
        }
        if(requestCode==2 && intent!=null){
        	String val = intent.getStringExtra("DOVKODADI");
        	String defkur = intent.getStringExtra("KUR");
        	defkur = defkur.replace(",", ".");      	
        	kmstokpcinsi.setText(val.toString());
        	kmstokdovkur.setText(defkur.toString());
        	// The rate is stored before Hesapla runs, so the recomputation below already uses the
        	// newly chosen currency.
        	kurbilgisi = Float.parseFloat(defkur.toString());
        	
        	if(kmstokmiktar.getText().toString().length()>0 && kmstokfiyat.getText().toString().length()>0){
        		Hesapla();
        	}else{
        		kmstoktutar.setText("");  
				kmstoktutartl.setText("");
        	}
        }        
    }	
}
