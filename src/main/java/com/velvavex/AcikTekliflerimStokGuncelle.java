/*
 * Lets the user edit one line of an open offer and hands the edited values back to the screen that
 * opened it. onCreate reads the line's values from the intent extras and normalises decimal commas
 * to dots. It fills the form and attaches text watchers, so that changing the quantity, the price
 * or a discount reruns Hesapla. Long presses open a stock search (request 1) or an exchange-rate
 * list (request 2), and onActivityResult loads their picks into the form. The add button checks
 * the required fields and returns every value with result code 4.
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

public class AcikTekliflerimStokGuncelle extends AnaMenu implements View.OnClickListener{
	/**
	 * Raw string values of the line as they arrived in the intent extras; they are shown in the
	 * form and kdv is returned unchanged unless a stock pick replaces it.
	 */
	String lisans,stokkodu,stokadi,kbirim,kfiyat,ktutar,kdepokod,kstokkod,kdovkod,kdovkur,ktutartl,kkdv;
	String stokmiktar,kmiktar,stokbirim,stokfiyat,stoktutar,stokdovkod,stokdovkur,stoktutartl,afis,kdv,stokdepokod,stokiskonto,stokiskonto2,stokiskonto3,stoknettutar;
	EditText kmstokkod,kmstokadi,kmstokmiktar,kmstokbirim,kmstokfiyat,kmstoktutar,kmstokpcinsi,kmstokdovkur,kmstoktutartl,kmstokdepokod,kmisk1,kmisk2,kmisk3,kmnettutar;
	/**
	 * Parsed numbers used by Hesapla; kurbilgisi is the exchange rate that turns the gross and
	 * discounted totals into the converted amounts.
	 */
	Float miktar,fiyat,tutar,kurbilgisi,tutartl,iskonto1,iskonto2,iskonto3,nettutar;
	Button kmbutton_stokekle;

	Integer refno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kullanilanmalzemeekle);
		setTitle(getString(R.string.teklifkalemiguncelle));

		Bundle bundle=new Bundle();
		Bundle extras = getIntent().getExtras();

		// Every key read here must be present, since calling toString on a missing extra would
		// throw before the form is built.
		lisans = extras.getString("lisans").toString();

		stokkodu = extras.getString("stokkodu").toString();
		stokadi = extras.getString("stokadi").toString();
		stokmiktar = extras.getString("stokmiktar").toString();
		// Float.valueOf accepts only a dot as the decimal separator, so "12,5" becomes "12.5"
		// before parsing; the dot form is also what the field shows.
		stokmiktar=stokmiktar.replace(",",".");
		miktar = Float.valueOf(stokmiktar.toString());
		stokbirim = extras.getString("birim").toString();
		stokfiyat = extras.getString("fiyat").toString();
		stokfiyat=stokfiyat.replace(",",".");
		fiyat = Float.valueOf(stokfiyat.toString());
		stoktutar = extras.getString("tutar").toString();
		stoktutar=stoktutar.replace(",",".");
		tutar = Float.valueOf(stoktutar.toString());
		stokdovkod = extras.getString("dovkod").toString();
		stokdovkur = extras.getString("dovkur").toString();
		stokdovkur=stokdovkur.replace(",",".");
		kurbilgisi = Float.valueOf(stokdovkur.toString());
		stoktutartl = extras.getString("tutartl").toString();
		stoktutartl=stoktutartl.replace(",",".");
		tutartl = Float.valueOf(stoktutartl.toString());
		kdv = extras.getString("kdv").toString();

		stokiskonto=extras.getString("iskonto1").toString();
		stokiskonto2=extras.getString("iskonto2").toString();
		stokiskonto3=extras.getString("iskonto3").toString();
		stoknettutar=extras.getString("nettutar").toString();

		// Kontroller binds the views and must run before any field below is touched.
		Kontroller();
		kmstokdepokod.setVisibility(View.GONE);

		kmstokkod.setText(stokkodu.toString());
		kmstokadi.setText(stokadi.toString());
		kmstokmiktar.setText(stokmiktar.toString());
		kmstokbirim.setText(stokbirim.toString());
		kmstokfiyat.setText(stokfiyat.toString());
		kmstoktutar.setText(stoktutar.toString());

		// Maps the one-letter currency code to a symbol-and-name label; any other code leaves the
		// field with whatever the layout gives it.
		if(stokdovkod.toString().equals("L")){
			kmstokpcinsi.setText("₺ - "+getString(R.string.turklirasi));
		}
		if(stokdovkod.toString().equals("E")){
			kmstokpcinsi.setText("€ - "+getString(R.string.euro));
		}
		if(stokdovkod.toString().equals("D")){
			kmstokpcinsi.setText("$ - "+getString(R.string.dolar));
		}
		if(stokdovkod.toString().equals("S")){
			kmstokpcinsi.setText("£ - "+getString(R.string.sterlin));
		}
		// The rate is shown from the parsed Float rather than the raw string, so an incoming "30"
		// is displayed as "30.0".
		kmstokdovkur.setText(kurbilgisi.toString());
		kmstoktutartl.setText(stoktutartl.toString());
		kmisk1.setText(stokiskonto.toString());
		kmisk2.setText(stokiskonto2.toString());
		kmisk3.setText(stokiskonto3.toString());
		kmnettutar.setText(stoknettutar.toString());

		// Clearing the total before the discounts matters: the discount watchers see an empty
		// total and only clear, instead of running Hesapla on half-cleared fields.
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



				Intent bulunanistoklar = new Intent(AcikTekliflerimStokGuncelle.this, ServisBulunanStoklar.class);
				bulunanistoklar.putExtra("stokkod", kmstokkod.getText().toString());
				bulunanistoklar.putExtra("lisans", lisans);
				// The code typed so far is passed as the search text; the chosen stock comes back
				// in onActivityResult under request 1.
				startActivityForResult(bulunanistoklar, 1);

				return true;
			}
		});
		kmstokpcinsi.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The chosen currency and rate come back under request 2.
				Intent dovkur = new Intent(AcikTekliflerimStokGuncelle.this, DovizKurlariListesi.class);
				dovkur.putExtra("lisans", lisans);
				startActivityForResult(dovkur, 2);
				return true;
			}
		});

		kmstokmiktar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The total needs both quantity and price, so if either is empty the derived
				// totals are cleared instead of left stale.
				if(kmstokmiktar.getText().toString().length()>0&&kmstokfiyat.getText().toString().length()>0) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The discount watchers only recompute when a total already exists, which means
				// quantity and price were valid at the last calculation.
				if(kmstoktutar.getText().toString().length()>0) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(kmstoktutar.getText().toString().length()>0) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(kmstoktutar.getText().toString().length()>0) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(kmstokmiktar.getText().toString().length()>0&&kmstokfiyat.getText().toString().length()>0) {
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
	 * Rebuilds all totals from the form. The gross total is rounded to two places and reparsed, so
	 * the discounts start from the shown value. Each discount then applies to what the previous
	 * one left. Example: quantity 2 at price 50 gives 100.00; discounts 10, 10 and 0 give 90, then
	 * 81; at rate 30 the converted gross is 3000.00 and the net is 2430.00.
	 */
	public void Hesapla(){
		try {
		miktar = Float.valueOf(kmstokmiktar.getText().toString().replace(",","."));
		fiyat = Float.valueOf(kmstokfiyat.getText().toString().replace(",","."));
		tutar = miktar*fiyat;
		// String.format uses the default locale and may write "100,00"; swapping the comma back
		// keeps the reparse on the next line working.
		kmstoktutar.setText(String.format("%.2f",tutar).toString().replace(",","."));
		tutar = Float.valueOf(kmstoktutar.getText().toString().replace(",","."));
		if(kmisk1.getText().toString().length()>0) {
			iskonto1=Float.valueOf(kmisk1.getText().toString().replace(",","."));
		}
		else {
			// An empty discount field counts as zero.
			iskonto1=Float.valueOf("0");
		}
		if(kmisk2.getText().toString().length()>0) {
			iskonto2=Float.valueOf(kmisk2.getText().toString().replace(",","."));
		}
		else {
			iskonto2=Float.valueOf("0");
		}
		if(kmisk3.getText().toString().length()>0) {
			iskonto3=Float.valueOf(kmisk3.getText().toString().replace(",","."));
		}
		else {
			iskonto3=Float.valueOf("0");
		}
		// the three discounts are applied one after another
		tutar=tutar-tutar*iskonto1/100;
		tutar=tutar-tutar*iskonto2/100;
		tutar=tutar-tutar*iskonto3/100;
		// The converted gross uses the unrounded quantity times price, not the rounded text in the
		// total field.
		tutartl=(miktar*fiyat)*kurbilgisi;
		nettutar=tutar*kurbilgisi;
		kmstoktutartl.setText(String.format("%.2f",tutartl).toString().replace(",","."));
		kmnettutar.setText(String.format("%.2f",nettutar).toString().replace(",","."));
		} catch (NumberFormatException e) {
			// A price or discount holding only "." or "-" while typing: the totals wait until it
			// parses.
		}
	}
	/**
	 * Looks up every form view and wires the add button to onClick; the currency-label field is
	 * bound to the kmstokdovkod view id.
	 */
	private void Kontroller() {
		kmbutton_stokekle = (Button) findViewById(R.id.kmbutton_stokekle);
		kmstokkod=(EditText)findViewById(R.id.kmstokkod);
		kmstokadi=(EditText)findViewById(R.id.kmstokadi);
		kmstokmiktar = (EditText) findViewById(R.id.kmstokmiktar);
		// The quantity field gets a MaxMinValues input filter with the bounds "1" and "1000000".
		kmstokmiktar.setFilters(new InputFilter[]{new  MaxMinValues("1", "1000000")});
		kmstokbirim=(EditText)findViewById(R.id.kmstokbirim);
		kmstokfiyat=(EditText)findViewById(R.id.kmstokfiyat);
		kmstoktutar=(EditText)findViewById(R.id.kmstoktutar);
		kmstokpcinsi=(EditText)findViewById(R.id.kmstokdovkod);
		kmstokdovkur=(EditText)findViewById(R.id.kmstokdovkur);
		kmstoktutartl=(EditText)findViewById(R.id.kmstoktutartl);
		kmstokdepokod=(EditText)findViewById(R.id.kmstokdepokod);
		kmisk1=(EditText)findViewById(R.id.edittext_satisk1);
		kmisk2=(EditText)findViewById(R.id.edittext_satisk2);
		kmisk3=(EditText)findViewById(R.id.edittext_satisk3);
		kmnettutar=(EditText)findViewById(R.id.kmstoknettutartl);
		kmbutton_stokekle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the add button is handled; any other view id falls through with no action.
		switch (v.getId()) {
		case R.id.kmbutton_stokekle:

			String kmi = "";
			kmstokmiktar.setError(null);

			kmi = kmstokmiktar.getText().toString().trim();
			// The stock code is checked before the quantity, so when both are empty only the code
			// field shows the error and takes focus.
			if (TextUtils.isEmpty(kmstokkod.getText().toString().trim())) {
				kmstokkod.setError(getString(R.string.error_field_required));
				kmstokkod.requestFocus();
			} else if (TextUtils.isEmpty(kmi) || kmi.equals(0)) {
				kmstokmiktar.setError(getString(R.string.error_field_required));
				kmstokmiktar.requestFocus();
			} else {

				Intent kalemguncelle = new Intent(AcikTekliflerimStokGuncelle.this, Aciktekliflerimdetayi.class);
				kalemguncelle.putExtra("lisans",lisans);
				kalemguncelle.putExtra("stokkod", kmstokkod.getText().toString());
				kalemguncelle.putExtra("stokadi", kmstokadi.getText().toString());
				kalemguncelle.putExtra("stokmiktar", kmstokmiktar.getText().toString());
				kalemguncelle.putExtra("stokbirim", kmstokbirim.getText().toString());
				kalemguncelle.putExtra("stokfiyat", kmstokfiyat.getText().toString());
				kalemguncelle.putExtra("stoktutar", kmstoktutar.getText().toString());
				// Starts from the line's original code so that a label that matches nothing still
				// returns a code.
				kdovkod = stokdovkod;
				// Converts the visible label back to its one-letter code, mirroring the mapping in
				// onCreate.
				if(kmstokpcinsi.getText().toString().equals("₺ - "+getString(R.string.turklirasi))){
					kdovkod="L";
				}
				if(kmstokpcinsi.getText().toString().equals("€ - "+getString(R.string.euro))){
					kdovkod="E";
				}
				if(kmstokpcinsi.getText().toString().equals("$ - "+getString(R.string.dolar))){
					kdovkod="D";
				}
				if(kmstokpcinsi.getText().toString().equals("£ - "+getString(R.string.sterlin))){
					kdovkod="S";
				}
				// kdovkod keeps the line's own code when the label matched none of the four
				// currencies.
				kalemguncelle.putExtra("stokpcinsi", kdovkod.toString());
				kalemguncelle.putExtra("stokdovkur", kmstokdovkur.getText().toString());
				kalemguncelle.putExtra("stoktutartl", kmstoktutartl.getText().toString());
				// kdv is the value from the extras, or the one from the last stock pick.
				kalemguncelle.putExtra("stokkdv", kdv.toString());
				kalemguncelle.putExtra("iskonto1", kmisk1.getText().toString());
				kalemguncelle.putExtra("iskonto2", kmisk2.getText().toString());
				kalemguncelle.putExtra("iskonto3", kmisk3.getText().toString());
				kalemguncelle.putExtra("nettutar", kmnettutar.getText().toString());
				// The result has to be set before leaving; onBackPressed then closes the screen
				// and delivers result code 4 with these extras to the caller.
				setResult(4, kalemguncelle);
				onBackPressed();
			}
			break;

		default:
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked stock replaces code, name, unit, price, currency and rate, and resets all three
		// discounts to "0"; its VAT replaces kdv.
		if (requestCode == 1 && data != null) {
			String stok_kodu = data.getStringExtra("STOK_KODU");
			String stok_adi = data.getStringExtra("STOK_ADI");
			String bir = data.getStringExtra("BIRIM");
			String fiyat = data.getStringExtra("SATFIYAT");
			String pcns = data.getStringExtra("SATPCNS");
			String kur = data.getStringExtra("KUR");
			kdv = data.getStringExtra("KDV");
			String myString = kur.replace(",", ".");

			kmstokkod.setText(stok_kodu);
			kmstokadi.setText(stok_adi);
			kmstokbirim.setText(bir.toString());
			kmstokfiyat.setText(fiyat.toString().replace(",", "."));
			kmisk1.setText("0");
			kmisk2.setText("0");
			kmisk3.setText("0");
			kmstokpcinsi.setText(pcns.toString().replace(",", "."));
			kmstokdovkur.setText(myString.toString());
			// Only the rate needs a numeric copy, because Hesapla reads every other input back
			// from the form fields.
			kurbilgisi = Float.parseFloat(myString.toString());
		}
		// Changing the rate fires no text watcher, so the totals are recomputed here directly, or
		// cleared if quantity or price is empty.
		if (requestCode == 2 && data != null) {
			String tur = data.getStringExtra("DOVKODADI");
			String kur = data.getStringExtra("KUR");
			String myString = kur.replace(",", ".");
			kmstokpcinsi.setText(tur.toString());
			kmstokdovkur.setText(myString.toString());
			kurbilgisi = Float.parseFloat(myString.toString());
			if(kmstokmiktar.getText().toString().length()>0&&kmstokfiyat.getText().toString().length()>0) {
				Hesapla();
			}
			else {
				kmstoktutar.setText("");
				kmstoktutartl.setText("");
			}
		}
		// Puts the picked depot code into the depot field, which onCreate hides.
		if(requestCode==3 && data != null){
			String depokodu=data.getStringExtra("DEPO_KODU");
			kmstokdepokod.setText(depokodu);
		}
	}

}
