/*
 * Collects search criteria for firms and passes them as extras to
 * IrsaliyeKaydiOlanFirmalarBulunanFirmalar. The four location fields form a chain: long-pressing
 * one clears it and the fields after it, then opens a pick-list activity whose reply comes back
 * through onActivityResult under request codes 4, 1, 3 and 2. A field's pick-list is refused with
 * a snackbar until the fields before it are filled, so txtulke, txtsehir, txtilce and txtsemt have
 * to be chosen in that order. Pressing btnara reads every field, puts fixed labels in place of
 * empty location fields, starts the result screen behind a progress dialog and closes this screen.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

public class IrsaliyeKaydiOlanFirmalar extends AnaMenu implements
		View.OnClickListener {

	int kolonSayisi = 0;
	int tvId = 0;
	int otoID = 1;
	int kolonSayisi2 = 0;
	ArrayList<String> arrayTablolar = new ArrayList<String>();
	ArrayList<String> arrayResults = new ArrayList<String>();
	ResultSetMetaData metaData;
	String NAMESPACE;
	ResultSetMetaData metaData2;
	Button btnara;
	EditText txtfirma, txtkodu, txtulke, txtsehir, txtsemt,
			txtilce, txtadres;
	String url , lisans;
	String sehir_selectedItem, semt_selectedItem, kodu, firma, ulke, adres, sehir, ilce, semt;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private Context context;
	private ProgressDialog pd;
	String userName, password, selectquery, driver;
	TableLayout tl;
	CoordinatorLayout coordinatorLayout;
	TableRow renkTableRow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musteriler_drawer);
		
		InternetKontrol();

		// lisans and NAMESPACE come from the default shared preferences and are empty strings when
		// the keys are missing. Only lisans is forwarded to the result screen.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		lisans = preferences.getString("lisans", "");
		NAMESPACE=preferences.getString("NAMESPACE", "");
		context = this;
		txtfirma = findViewById(R.id.txtfirma);
		txtkodu = findViewById(R.id.txtkodu);
		btnara = findViewById(R.id.btnara);
		txtulke = findViewById(R.id.txtulke);
		txtsehir = findViewById(R.id.txtsehir);
		txtsemt=findViewById(R.id.txtsemt);
		txtilce=findViewById(R.id.txtilce);
		txtadres=findViewById(R.id.txtadres);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		// onClick ignores which view was clicked, so any view registered with this listener starts
		// the search.
		btnara.setOnClickListener(this);

		setTitle(getString(R.string.firmaara));
		// Picking a new txtulke empties all three dependent fields, because earlier choices may no
		// longer match. Request code 4 sends the reply to txtulke, and returning true consumes the
		// long press.
		txtulke.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					txtulke.setText("");
					txtsehir.setText("");
					txtilce.setText("");
					txtsemt.setText("");

					Intent i = new Intent(IrsaliyeKaydiOlanFirmalar.this, UlkeListesi.class);
					startActivityForResult(i, 4);
				} catch (Exception e) {
					Toast.makeText(IrsaliyeKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi),
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

		txtsehir.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try{
					// For example, if txtulke is empty, only the snackbar appears, and txtsehir,
					// txtilce and txtsemt keep their text.
					if (txtulke.getText().toString().length()>0){
						txtsehir.setText("");
						txtilce.setText("");
						txtsemt.setText("");

						Intent i = new Intent(IrsaliyeKaydiOlanFirmalar.this, SehirListesi.class);
						// The current txtulke text goes out as the "ulke" extra, and request code
						// 1 routes the reply into txtsehir.
						i.putExtra("ulke", txtulke.getText().toString());
						startActivityForResult(i, 1);
					} else {
						SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(IrsaliyeKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi),
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		txtilce.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					// Only txtsehir is checked here. The txtulke and txtsehir values are both
					// passed on, and request code 3 routes the reply into txtilce.
					if (txtsehir.getText().toString().length()>0){
						
						txtilce.setText("");
						txtsemt.setText("");
						
						Intent i=new Intent(IrsaliyeKaydiOlanFirmalar.this,IlceListesi.class);
						i.putExtra("ulke", txtulke.getText().toString());
						i.putExtra("sehir", txtsehir.getText().toString());
						startActivityForResult(i, 3);
					} else {
						SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
					}
				}
				catch (Exception e) {
					Toast.makeText(IrsaliyeKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi),
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});
		txtsemt.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				try {
					// txtsemt is emptied before the checks, so even a refused long press clears
					// it.
					txtsemt.setText("");
					if (txtsehir.getText().toString().length() > 0) {
						// txtsehir is checked first and txtilce second, and each missing value
						// gets its own snackbar. All three parent values go out with request code
						// 2.
						if (txtilce.getText().toString().length() > 0) {
							Intent i = new Intent(IrsaliyeKaydiOlanFirmalar.this, SemtListesi.class);
							i.putExtra("ulke", txtulke.getText().toString());
							i.putExtra("ilce", txtilce.getText().toString());
							i.putExtra("sehir", txtsehir.getText().toString());

							startActivityForResult(i, 2);
						} else {
							SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
						}
					} else {
						SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Toast.makeText(IrsaliyeKaydiOlanFirmalar.this, getString(R.string.aktivitebulunamadi),
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});

	}

	

	

	/**
	 * Returns true only when there is an active network that reports both available and connected.
	 * With no active network, getActiveNetworkInfo returns null and the result is false.
	 */
	private boolean InternetKontrol() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void onClick(View v) {

		kodu = txtkodu.getText().toString();
		firma = txtfirma.getText().toString();
		// Each empty location field is replaced by a fixed label, so the result screen always gets
		// a non-empty value. For example, with txtulke filled and txtsehir empty, ulke holds the
		// typed text and sehir holds the label. kodu, firma and adres are passed exactly as typed,
		// including empty.
		if (txtulke.getText().toString().length()>0){
			ulke=txtulke.getText().toString();
		} else {
			ulke="Tüm Ülkeler";
		}
		if (txtsehir.getText().toString().length()>0){
			sehir=txtsehir.getText().toString();
		} else {
			sehir="Tüm Şehirler";
		}
		if (txtilce.getText().toString().length()>0){
			ilce=txtilce.getText().toString();
		} else {
			ilce="Tüm İlçeler";
		}
		if (txtsemt.getText().toString().length()>0){
			semt=txtsemt.getText().toString();
		} else {
			semt="Tüm Semtler";
		}

		adres = txtadres.getText().toString();

		// The dialog cannot be cancelled and stays up from onPreExecute until onPostExecute
		// dismisses it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setTitle("");

				pd.setMessage(getString(R.string.lutfenbekleyiniz));
				pd.setCancelable(false);
				pd.setIndeterminate(true);

				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// The extras come from the instance fields filled at the top of onClick, not
					// from the text boxes directly.
					Intent i = new Intent(IrsaliyeKaydiOlanFirmalar.this,
							IrsaliyeKaydiOlanFirmalarBulunanFirmalar.class);
					i.putExtra("firma", firma.toString());
					i.putExtra("kodu", kodu.toString());
					i.putExtra("ulke", ulke.toString());
					i.putExtra("sehir", sehir.toString());
					i.putExtra("ilce", ilce.toString());
					i.putExtra("semt", semt.toString());
					i.putExtra("adres", adres.toString());
					i.putExtra("lisans", lisans);
					i.putExtra("activityadi", "Bulunan Müşteriler");
					startActivity(i);
					// finish removes this screen from the back stack. If anything fails, the
					// exception is only printed and the screen stays open.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;

			}

			@Override
			protected void onPostExecute(Void result) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		}.execute((Void[]) null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (data != null) {
				String sehir = data.getStringExtra("SEHIR");
				txtsehir.setText(sehir);
			}
		}
		if (requestCode == 2) {
			if (data != null) {
				String semt = data.getStringExtra("SEMT");
				txtsemt.setText(semt);
			}
		}
		if (requestCode == 3) {
			if (data != null) {
				String ilce = data.getStringExtra("ILCE");
				txtilce.setText(ilce);
			}
		}
		if (requestCode == 4) {
			if (data != null) {
				String ulke = data.getStringExtra("ULKE");
				txtulke.setText(ulke);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens Irsaliye_Menu and closes this screen, rather than returning to
		// whatever screen came before.
		startActivity(new Intent(this, Irsaliye_Menu.class));
		finish();

	}

	@Override
	protected void onDestroy() {
		// The activity can be destroyed while the dialog is still showing, for example after
		// finish in the background task, so the dialog is dismissed here to keep it from outliving
		// the activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
