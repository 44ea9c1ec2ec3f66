/*
 * Collects customer search criteria from seven text fields and passes them as intent extras to
 * YeniServisFisiBulunanFirmalar, then closes itself. The location fields form a chain.
 * Long-pressing txtulke, txtsehir, txtilce or txtsemt opens a picker activity under request code
 * 4, 1, 3 or 2, and onActivityResult writes the picked value back into the matching field. Each
 * picker clears its own field and those after it in the chain, and the sehir, ilce and semt
 * pickers only open once the fields before them are filled. Pressing btnara runs onClick, which
 * fills in literal labels for empty location fields and then launches the result screen behind a
 * progress dialog.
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

public class YeniServisFisiFirmaAra extends AnaMenu implements View.OnClickListener {
	EditText txtkodu,txtfirma,txtulke,txtsehir,txtilce,txtsemt,txtadres;
	/**
	 * kodu through adres are filled in onClick and read later by the background task, so they must
	 * be set before the task runs.
	 */
	String kodu,firma,ulke,sehir,ilce,semt,adres,NAMESPACE,url,driver;
    /**
     * Created in the search task's onPreExecute and dismissed in onPostExecute, or in onDestroy if
     * the activity dies while the dialog is showing.
     */
    private ProgressDialog pd;
	SharedPreferences preferences ;
	SharedPreferences.Editor editor;
	CoordinatorLayout coordinatorLayout;
	private Context context ;
	String lisans;
	TableRow renkTableRow;
	int kolonSayisi = 0;
	int tvId = 0;
	int otoID = 1;
	int kolonSayisi2 = 0;
	String selectquery;
	String userName, password;
	ResultSetMetaData metaData, metaData2;
	ArrayList<String> arrayTablolar = new ArrayList<String>();
	ArrayList<String> arrayResults = new ArrayList<String>();
	TableLayout tl ;
	Button btnara ;
	String sehir_selectedItem, semt_selectedItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musteriler_drawer);
		InternetKontrol();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		lisans = preferences.getString("lisans", "");	
		NAMESPACE = preferences.getString("NAMESPACE", "");	
		// Kept so the AsyncTask's ProgressDialog can be built against this activity.
		context = this;
		txtfirma = (EditText)findViewById(R.id.txtfirma);
		txtkodu = (EditText)findViewById(R.id.txtkodu);
		btnara = (Button)findViewById(R.id.btnara);
        txtulke = (EditText)findViewById(R.id.txtulke);	
        txtsehir = (EditText)findViewById(R.id.txtsehir);	
        txtsemt = (EditText)findViewById(R.id.txtsemt);	
        txtilce = (EditText)findViewById(R.id.txtilce);
        txtadres = (EditText)findViewById(R.id.txtadres);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        btnara.setOnClickListener(this);
        setTitle(getString(R.string.musteriara));
        

        
        // Choosing a new country wipes all four location fields, since the city, ilce and semt
        // were picked under the old country; the answer comes back in onActivityResult under
        // request code 4.
        txtulke.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						try {
		            		   txtulke.setText("");	
							   txtsehir.setText("");	
							   txtilce.setText("");	
							   txtsemt.setText("");
							   Intent intent = new Intent(YeniServisFisiFirmaAra.this, UlkeListesi.class);
								startActivityForResult(intent, 4);
		            	} catch (Exception e) {
							Toast.makeText(YeniServisFisiFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
						}
						// Returning true consumes the long press, so no default long-click
						// handling runs on the field.
						return true;
					}
				});
        
        
		        txtsehir.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						try {
		            	   // Cities are only offered once a country is chosen; with txtulke empty
		            	   // a snackbar appears and no field is cleared.
		            	   if(txtulke.getText().toString().length() > 0){
			            	   txtsehir.setText("");	
							   txtilce.setText("");	
							   txtsemt.setText("");
							   Intent intent = new Intent(YeniServisFisiFirmaAra.this, SehirListesi.class);
							   intent.putExtra("ulke",txtulke.getText().toString());
					    	   startActivityForResult(intent, 1);
							}
		            	   else {
								SnackBar.make(coordinatorLayout, getString(R.string.ulkesecilmemis), Snackbar.LENGTH_LONG).show();
							}
		            	} catch (Exception e) {
							Toast.makeText(YeniServisFisiFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
						}
						return true;
					}
				});
		        
		        
		  txtilce.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						try {
		            	     // The ilce picker needs a city and receives both ulke and sehir; the
		            	     // answer returns under request code 3.
		            	     if(txtsehir.getText().toString().length() > 0){
								 txtilce.setText("");	
								 txtsemt.setText("");
								 Intent intent2 = new Intent(YeniServisFisiFirmaAra.this, IlceListesi.class);
								 intent2.putExtra("ulke",txtulke.getText().toString());
					             intent2.putExtra("sehir",txtsehir.getText().toString());
					    	     startActivityForResult(intent2, 3);
							}
		            	     else {
								SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
							}
		            	} catch (Exception e) {
							Toast.makeText(YeniServisFisiFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
						}
						return true;
					}
				});		        
		        
		        

			 txtsemt.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							try {
				             // Unlike the other pickers, semt is cleared before the checks, so a
				             // long press that fails the sehir or ilce check still empties it.
				             txtsemt.setText("");	
					    	   // sehir is checked before ilce, so with both empty the user sees
					    	   // the sehir message, not the ilce one.
					    	   if(txtsehir.getText().toString().length() > 0){
									if(txtilce.getText().toString().length() > 0){
											 Intent intent3 = new Intent(YeniServisFisiFirmaAra.this, SemtListesi.class);
								             intent3.putExtra("ulke",txtulke.getText().toString());
							                 intent3.putExtra("ilce",txtilce.getText().toString());
								             intent3.putExtra("sehir",txtsehir.getText().toString());
											 startActivityForResult(intent3, 2);	
									}
									else {
										SnackBar.make(coordinatorLayout, getString(R.string.ilcesecilmemis), Snackbar.LENGTH_LONG).show();
									}
								}
					    	   else {
									SnackBar.make(coordinatorLayout, getString(R.string.sehirsecilmemis), Snackbar.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(YeniServisFisiFirmaAra.this, getString(R.string.aktivitebulunamadi), Toast.LENGTH_LONG).show();
							}
							return true;
						}
					});
    
     }
	

    //InternetKontrol Başla
    private  boolean InternetKontrol(){
  	    boolean result = true;
  	    ConnectivityManager cm;
  	    cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
  	    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
  	        result = true;// connected to the internet
  	    }
  	    else
  	    {
  	        result = false; // not connected to the internet
  	    }
  	    return result;
  	}
    //InternetKontrol Bitti
	

	public void onClick(View v) {
		// The views are copied into fields here because doInBackground reads the fields, not the
		// views.
		kodu = txtkodu.getText().toString();
		firma = txtfirma.getText().toString();
		// Each empty location field is replaced with a fixed literal such as "Tüm Ülkeler", so the
		// result screen always gets a non-empty ulke, sehir, ilce and semt; kodu, firma and adres
		// are passed through even when empty.
		if(txtulke.getText().toString().length()>0){
			ulke = txtulke.getText().toString();
		}
		else{
			ulke = "Tüm Ülkeler";
		}
		
		if(txtsehir.getText().toString().length()>0){
			sehir = txtsehir.getText().toString();
		}
		else{
			sehir = "Tüm Şehirler";
		}
		
		if(txtilce.getText().toString().length()>0){
			ilce = txtilce.getText().toString();
		}
		else{
			ilce = "Tüm İlçeler";
		}
		
		if(txtsemt.getText().toString().length()>0){
			semt = txtsemt.getText().toString();
		}
		else{
			semt = "Tüm Semtler";
		}
		
		
		adres = txtadres.getText().toString();	
		// Arama kriterlerini sonuç ekranına aktar
        new AsyncTask<Void, Void, Void>() {
        	  @Override
	            protected void onPreExecute() {
	                pd = new ProgressDialog(YeniServisFisiFirmaAra.this.context);	                
	                pd.setTitle("");
	                pd.setMessage(getString(R.string.lutfenbekleyiniz));
	                pd.setCancelable(false);
	                pd.setIndeterminate(true);
	                pd.show();

	            }
            @Override
            protected Void doInBackground(Void... params) {
             	try {
            	Intent intent = new Intent(YeniServisFisiFirmaAra.this, YeniServisFisiBulunanFirmalar.class);
				intent.putExtra("firma",firma.toString());
				intent.putExtra("kodu",kodu.toString());
				intent.putExtra("ulke",ulke.toString());
				intent.putExtra("sehir",sehir.toString());
				intent.putExtra("ilce",ilce.toString());
				intent.putExtra("semt",semt.toString());
				intent.putExtra("adres",adres.toString());
				startActivity(intent);

				// Finishing removes the form from the back stack, so going back from the result
				// list does not return here.
				finish();
             	} catch (Exception e) {
             		// Exceptions are only printed; doInBackground still returns null normally, so
             		// onPostExecute still dismisses the dialog.
             		e.printStackTrace();
             	}
				return null;
            }

             @Override
            protected void onPostExecute(Void result) {
            if (pd != null)
                    pd.dismiss();			
			}
        }.execute((Void[]) null);
    }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 	  super.onActivityResult(requestCode, resultCode, data);
    	      if(data != null) {
    	    	  if(requestCode == 1){
		    	    	String sehir = data.getStringExtra("SEHIR");
		    	    	txtsehir.setText(sehir);
    	    	  }
    	    	  if(requestCode == 2){
    	    		    String semt = data.getStringExtra("SEMT");
	    	    	txtsemt.setText(semt);
			      }
    	    	  if(requestCode == 3){
    	    		  String ilce = data.getStringExtra("ILCE");
	    	    	txtilce.setText(ilce);
			      }
    	    	  if(requestCode == 4){
    	    		    String ulke = data.getStringExtra("ULKE");
	    	    	txtulke.setText(ulke);
			      }
    	      }

     }
     
 	@Override
 	public void onBackPressed() {

 		// Back always goes explicitly to Servis_menu and finishes, whatever screen launched this
 		// one.
 		Intent myIntent = new Intent(YeniServisFisiFirmaAra.this, Servis_menu.class);
 		startActivity(myIntent);
 		finish();

 	}





    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive its activity window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
