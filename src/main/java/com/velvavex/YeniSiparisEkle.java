/*
 * Collects a new sales order for one customer and sends it to a SOAP web service. The customer
 * code and name come from the launching intent, and the screen has three tabs: order header, order
 * lines and order totals. Lines are added or edited in child activities whose results come back
 * through onActivityResult; each add, edit or delete adjusts running totals held as text in the
 * totals EditTexts, which track two VAT-rate slots. Saving runs on AsyncTasks in two steps: an
 * insert or an update of the header first sets sipno, and only when that succeeds does a second
 * task post every line under that sipno. Long-pressing header fields opens date pickers, opens
 * address or contact pickers, or fetches a document number.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * UI callbacks and the tasks' doInBackground methods share the fields below. The background
 * methods read the EditTexts and write sipno, evrakno and siphsonuc, which the matching
 * onPostExecute then reads.
 */
public class YeniSiparisEkle extends AnaMenu {
    /**
     * Holds a base address read from preferences, not an XML namespace. Each call appends
     * "mservice.asmx" to it to form the HTTP endpoint, and an empty preference leaves only that
     * suffix.
     */
    String NAMESPACE;
    SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	ResultSetMetaData metaData;
	ResultSetMetaData metaData2;
	ResultSetMetaData metaData3;
    
    EditText sipmkodu, sipmfirma, sipmevrakno, sipmtarih, sipmsipno, sipmtermintar, sipmsevkyeri, sipmsevktarihi,
    sipmteslimtarihi, sipmtoptutar, sipmodemesekli, sipmsipveren, sipmsipalan, sipmtoplamiskonto, sipmfkdv, sipmkdvtop1,
    sipmkkdv, sipmkdvtop2, sipmgentop, sipmaratutar;
    TabHost tabhost;
    
   	String s,s2,sorgu,url;
    Context context;
    Double cenlem,genlem,cboylam,gboylam;
    TableLayout tl;
   	/**
   	 * kodu is the customer code taken from the intent and is sent with every save. evrakno holds
   	 * the last document number fetched by EvrakNo.
   	 */
   	String driver,evrakno,kodu;
    ArrayList arrayResults;
    int kolonSayisi=0,kolonSayisi2=0,kolonSayisi3=0,tvId=0,otoID=1,basliksira=0, novy = 0,docno = 0,blobrefno = 0,eklenenresimno = 1;
    
    /**
     * There is one calendar per date field: takvim for the order date, takvim1 for the termin
     * date, takvim2 for the shipment date and takvim3 for the delivery date. The save methods send
     * the calendar's time, not the text shown in the field.
     */
    Calendar takvim = Calendar.getInstance();
    Calendar takvim1 = Calendar.getInstance();
    Calendar takvim2 = Calendar.getInstance();
    Calendar takvim3 = Calendar.getInstance();
    /**
     * Display format for the four date fields. It is used only for showing dates, because the
     * requests send Date objects built from the calendars.
     */
    SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
    
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
	/**
	 * Stays null until the first line is added. GetSearchResults then returns the results list
	 * itself, so both names refer to one list, and a removal through either name changes the
	 * other.
	 */
	ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;
	ArrayList<KullanilanMalzemeModel> results = new ArrayList<KullanilanMalzemeModel>();
	/**
	 * sipno is empty until the first successful save. It holds the service's reply after a save,
	 * or "0" after a failed one, and onOptionsItemSelected uses it to choose between insert and
	 * update. siphsonuc is the outcome of posting the lines.
	 */
	String userName,password,tekn,lisans,siparisyolu,islah_selecteditem,gps,sipno = "",siphsonuc = "";	             
    String stokkod,stokadi,miktar,birim,fiyat,tutar,dovkod,dovkur,tutartl,kdv,iskonto1,iskonto2,iskonto3,nettutar,rezerve;
	String siphstokkod,siphmiktar,siphbirim,siphfiyat,siphtutar,siphdovkod,siphdovkur,siphtutartl,siphkdv,siphisk1,siphisk2,siphisk3,siphnettutar,siphrezerve;
	String afis,firma,gonderilenstokkod,gonderilenstokadi,gonderilenmiktar;
	String kdvsi;
	/**
	 * These are scratch values parsed from the totals EditTexts. The EditText text, not these
	 * fields, holds the running totals between events.
	 */
	Float toptutar,aratutar,kdvtop1,kdvtop2,gentop,isktoplam,fkdv,kkdv,ffiyat,tutartlsi,nettutarsi,kdvtoplam,fkdvsi;
	/**
	 * pozisyon is the list index of the row last tapped or long-pressed; the request-code-4 result
	 * and the delete dialog both act on that row. kdv1say and kdv2say count the remaining lines
	 * per VAT slot after a delete.
	 */
	int pozisyon,kdv1say,kdv2say;
	
	/**
	 * One progress dialog is shared by every task; each onPreExecute replaces this reference with
	 * a new dialog, and onDestroy dismisses whichever one is current.
	 */
	ProgressDialog pd = null;
	
    MenuItem isebasla, isibitir;
    
	/**
	 * Each of the four listeners writes the picked day into its own calendar and then redisplays
	 * that calendar in its own field, so the calendar and the field stay in step.
	 */
	DatePickerDialog.OnDateSetListener tarih = new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            takvim.set(Calendar.YEAR, year);
	            takvim.set(Calendar.MONTH, monthOfYear);
	            takvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	            sipmtarih.setText(fmtDateAndTime.format(takvim.getTime()));
	        }
	   };
   	DatePickerDialog.OnDateSetListener termintar = new DatePickerDialog.OnDateSetListener() {
   	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
   	            takvim1.set(Calendar.YEAR, year);
   	            takvim1.set(Calendar.MONTH, monthOfYear);
   	            takvim1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
   	            sipmtermintar.setText(fmtDateAndTime.format(takvim1.getTime()));
   	        }
   	   };
   	DatePickerDialog.OnDateSetListener sevktar = new DatePickerDialog.OnDateSetListener() {
   	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
   	            takvim2.set(Calendar.YEAR, year);
   	            takvim2.set(Calendar.MONTH, monthOfYear);
   	            takvim2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
   	            sipmsevktarihi.setText(fmtDateAndTime.format(takvim2.getTime()));
   	        }
   	   };
	DatePickerDialog.OnDateSetListener teslimtar = new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            takvim3.set(Calendar.YEAR, year);
		            takvim3.set(Calendar.MONTH, monthOfYear);
		            takvim3.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		            sipmteslimtarihi.setText(fmtDateAndTime.format(takvim3.getTime()));
		        }
		   };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yenisiparis);
        context = this;
    	// Kontroller must run right after setContentView and before anything else here, because
    	// every later line uses the EditTexts and ListView it binds.
    	Kontroller();
    	  preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          // Missing preferences come back as empty strings, so the endpoint, user name, license
          // code and print path are never null after these reads.
          NAMESPACE = preferences.getString("NAMESPACE", "");
          tekn = preferences.getString("kullaniciadi", "").toString();
          lisans = preferences.getString("lisans", "");
          siparisyolu = preferences.getString("siparisyolu", "");
          // The order-taker field is prefilled with the stored user name; it is sent as sipalan on
          // save.
          sipmsipalan.setText(tekn.toString());
   	 setTitle(getString(R.string.siparisolustur));
   	 // TabHost.setup() must run before addTab when the TabHost is found by id rather than hosted
   	 // by a TabActivity.
   	 tabhost = (TabHost) findViewById(R.id.tabhost);
     tabhost.setup();
     //First Tab
     TabHost.TabSpec tabspec = tabhost.newTabSpec("tag1");
     tabspec.setContent(R.id.tab1);
     tabspec.setIndicator(getString(R.string.siparisdetayi));
     tabhost.addTab(tabspec);
     //Second Tab
     TabHost.TabSpec tabspec2 = tabhost.newTabSpec("tag2");
     tabspec2.setContent(R.id.tab2);
     tabspec2.setIndicator(getString(R.string.sipariskalemleri));
     tabhost.addTab(tabspec2);
     //Third Tab
     TabHost.TabSpec tabspec3 = tabhost.newTabSpec("tag3");
     tabspec3.setContent(R.id.tab3);
     tabspec3.setIndicator(getString(R.string.siparistutari));
     tabhost.addTab(tabspec3);
     
        
        // Needs the launching intent to carry extras with "kodu" and "firma"; without extras the
        // read throws, because getExtras() returns null.
        Bundle_ile_alinanlar();
        
        // The totals start at "0" because every handler parses them with Float.parseFloat, and an
        // empty string would throw NumberFormatException.
        sipmtoptutar.setText("0");
		sipmtoplamiskonto.setText("0");
		sipmaratutar.setText("0");
		sipmfkdv.setText("0");
		sipmkdvtop1.setText("0");
		sipmkkdv.setText("0");
		sipmkdvtop2.setText("0");
		sipmgentop.setText("0");
        sipmevrakno.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	// Runs the SiparisEvrakNo call in the background; the returned number is written
            	// into this field only if it is non-empty.
            	new EvrakNoGetir().execute();
                return true;
            }
        });
   		// Shows today's date at first. takvim starts at the current time, so an order saved
   		// without picking a date is sent with the current date.
   		sipmtarih.setText(fmtDateAndTime.format(takvim.getTime())); 
        sipmtarih.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
           			try {
           				 new DatePickerDialog(YeniSiparisEkle.this, tarih,
                                takvim.get(Calendar.YEAR),
                                takvim.get(Calendar.MONTH),
                                takvim.get(Calendar.DAY_OF_MONTH)).show();
           				// show() does not block, so this line writes the calendar's existing value
           				// at once; the date the user picks arrives later through the tarih
           				// listener.
           				sipmtarih.setText(fmtDateAndTime.format(takvim.getTime()));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
                return true;
            }
        });
        sipmtermintar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              	try {
           				 new DatePickerDialog(YeniSiparisEkle.this, termintar,
                                takvim1.get(Calendar.YEAR),
                                takvim1.get(Calendar.MONTH),
                                takvim1.get(Calendar.DAY_OF_MONTH)).show();
           				// Opening the picker fills the field at once, even if the dialog is then
           				// cancelled. The field is therefore non-empty, and the save methods send
           				// takvim1's date instead of an empty string.
           				sipmtermintar.setText(fmtDateAndTime.format(takvim1.getTime()));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
                return true;
            }
        });
        sipmsevktarihi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	
            	try {
      				 new DatePickerDialog(YeniSiparisEkle.this, sevktar,
                           takvim2.get(Calendar.YEAR),
                           takvim2.get(Calendar.MONTH),
                           takvim2.get(Calendar.DAY_OF_MONTH)).show();
      				// As with the termin date, a field opened once counts as set, and the save
      				// then sends takvim2's time.
      				sipmsevktarihi.setText(fmtDateAndTime.format(takvim2.getTime()));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
                return true;
            }
        });
        sipmteslimtarihi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	
            	try {
      				 new DatePickerDialog(YeniSiparisEkle.this, teslimtar,
                           takvim3.get(Calendar.YEAR),
                           takvim3.get(Calendar.MONTH),
                           takvim3.get(Calendar.DAY_OF_MONTH)).show();
      				// Same pattern for the delivery date: a field opened once counts as set, and
      				// the save then sends takvim3's time.
      				sipmteslimtarihi.setText(fmtDateAndTime.format(takvim3.getTime()));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
                return true;
            }
        });
        sipmsevkyeri.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               try{
         			// The field is cleared before the address picker opens; the chosen address
         			// code comes back under request code 1 and is written into it.
         			sipmsevkyeri.requestFocus();
         			sipmsevkyeri.setText("");
         			Intent intent = new Intent(YeniSiparisEkle.this,YeniSiparisEkleBulunanDigerAdresler.class);
         			intent.putExtra("kodu", sipmkodu.getText().toString());
         			intent.putExtra("firmaunvan", sipmfirma.getText().toString());
         			startActivityForResult(intent, 1);
         		}
         		catch(Exception e)
         		{
         			e.printStackTrace();
         		}
                return true;
            }
        });
        sipmsipveren.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {         	
         		try{
         			sipmsipveren.requestFocus();
         			sipmsipveren.setText("");
         			// The contact picker gets the customer name from the field and the code from
         			// kodu; its choice comes back as request code 2.
         			Intent intent = new Intent(YeniSiparisEkle.this,YeniSiparisEkleBulunanKisiler.class);
         			intent.putExtra("firma", sipmfirma.getText().toString());
         			intent.putExtra("kodu", kodu);
         			startActivityForResult(intent, 2);
         		}
         		catch(Exception e)
         		{
         			e.printStackTrace();
         		}
                return true;
            }
        });
       
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		 @Override
    		 public void onItemClick(AdapterView<?> l, View v, final int position, long id) {
    		 Object o = lv1.getItemAtPosition(position);
    		 // The index is stored so that the request-code-4 result knows which row to update
    		 // after the line editor returns.
    		 pozisyon = position;
    		 final KullanilanMalzemeModel kllnnmalz = (KullanilanMalzemeModel) o;
    		 try{
    			 v.startAnimation(AnimationUtils.loadAnimation(YeniSiparisEkle.this, R.anim.fade_out));
	       			Intent intent = new Intent(YeniSiparisEkle.this,YeniSiparisEkleStokGuncelle.class);
	       			// Every line value is passed as a string; a null getter result throws here,
	       			// and the catch below skips opening the editor.
	       			intent.putExtra("stokkodu", kllnnmalz.getStokkod().toString());
	       			intent.putExtra("stokadi", kllnnmalz.getStokadi().toString());
	       			intent.putExtra("stokmiktar", kllnnmalz.getCounter().toString());
	       			intent.putExtra("birim", kllnnmalz.getBirim().toString());
	       			intent.putExtra("fiyat", kllnnmalz.getSatfiyat().toString());
	       			intent.putExtra("tutar", kllnnmalz.getTutar().toString());
	       			intent.putExtra("dovkod", kllnnmalz.getSatpcns().toString());
	       			intent.putExtra("dovkur", kllnnmalz.getKur().toString());
	       			intent.putExtra("tutartl", kllnnmalz.getTutartl().toString());
	       			intent.putExtra("kdv", kllnnmalz.getKdv().toString());
	       			intent.putExtra("iskonto1", kllnnmalz.getIskonto().toString());
	       			intent.putExtra("iskonto2", kllnnmalz.getIskonto2().toString());
	       			intent.putExtra("iskonto3", kllnnmalz.getIskonto3().toString());
	       			intent.putExtra("nettutar", kllnnmalz.getNettutar().toString());
	       			intent.putExtra("rezerve", kllnnmalz.getRezerve().toString());
	       			intent.putExtra("lisans", lisans);
	       			
	       			// Request code 4 routes the edited line to the replace branch of
	       			// onActivityResult.
	       			startActivityForResult(intent, 4);
	       			
					
				} catch (Exception e) {
					e.printStackTrace();
				}
    		
    		 }
    		 });
        
        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
           @Override
           public boolean onItemLongClick(AdapterView<?> listView, View view, final int position,final long arg)
           {
        	  // The row's gross amount, net amount and VAT rate are captured before the dialog
        	  // opens, so the confirm handler can subtract them after the row is gone.
        	  pozisyon = position;
        	final KullanilanMalzemeModel kllnnmalz = (KullanilanMalzemeModel) lv1.getItemAtPosition(pozisyon);
         	tutartlsi = Float.parseFloat(kllnnmalz.getTutartl().toString());
         	nettutarsi = Float.parseFloat(kllnnmalz.getNettutar().toString());
         	kdvsi = kllnnmalz.getKdv().toString();
           	  AlertDialog.Builder builder = new AlertDialog.Builder(YeniSiparisEkle.this);
                 builder.setMessage(getString(R.string.kalemsilinecek))
                     .setCancelable(false)
                     .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                      
                         public void onClick(DialogInterface dialog, int id) {	                        	                       	  
                      		   // The row is removed by index and the adapter is rebuilt over the
                      		   // same list, so later reads by index through lv1 see the shortened
                      		   // list.
                      		   kullanilan_malzemeler.remove(pozisyon);
             				   lv1.setAdapter(new KullanilanMalzemeAdapter(YeniSiparisEkle.this, kullanilan_malzemeler));
             				   toptutar = Float.parseFloat(sipmtoptutar.getText().toString());
             				   // VAT is subtracted from the slot whose rate text equals the row's
             				   // rate exactly. For example, slot 1 is "18" and the row has net 100
             				   // at rate "18", so kdvtop1 goes down by 100 × 18 / 100 = 18. A rate
             				   // such as "18.0" does not match "18", and the row's VAT is then not
             				   // subtracted.
             				   if(sipmfkdv.getText().toString().equals(kdvsi.toString()))
             				   {
             					  fkdv = Float.parseFloat(sipmfkdv.getText().toString());
             					  kdvtop1 = Float.parseFloat(sipmkdvtop1.getText().toString());
             					  kdvtop1 = kdvtop1 - (nettutarsi * fkdv/100);
             					  sipmkdvtop1.setText(kdvtop1.toString().replace(",", "."));
             				   }
             				   else if(sipmkkdv.getText().toString().equals(kdvsi.toString()))
             				   {
             					  kkdv = Float.parseFloat(sipmkkdv.getText().toString());
             					  kdvtop2 = Float.parseFloat(sipmkdvtop2.getText().toString());
             					  kdvtop2 = kdvtop2 - (nettutarsi * kkdv/100);
             					  sipmkdvtop2.setText(kdvtop2.toString().replace(",", "."));
             				   }
             				   else
             				   {
             					 Toast.makeText(YeniSiparisEkle.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
             				   }
             				   // Example: with gross 300 and net 270, deleting a row with tutartl
             				   // 100 and nettutar 90 leaves gross 200, net 180 and discount 20.
             				   toptutar = Float.parseFloat(sipmtoptutar.getText().toString());
             				   aratutar = Float.parseFloat(sipmaratutar.getText().toString());
             				   isktoplam = Float.parseFloat(sipmtoplamiskonto.getText().toString());
             				   
             				   toptutar = toptutar - tutartlsi;
             				   aratutar = aratutar - nettutarsi;
             				   // The discount total is recomputed as gross minus net rather than
             				   // adjusted by the row's own discount, so it follows the two figures
             				   // above.
             				   isktoplam = toptutar - aratutar;
             				  
             				   sipmaratutar.setText(aratutar.toString().replace(",", "."));
             				   sipmtoplamiskonto.setText(isktoplam.toString().replace(",", "."));
             				   // The gross total is written last because its TextWatcher
             				   // recomputes the grand total from the net and VAT fields, which are
             				   // already updated at this point.
             				   sipmtoptutar.setText(toptutar.toString().replace(",", "."));
             				   
             				  if(kullanilan_malzemeler.size()>0)
 	               			  {
 	               			   // count the remaining items per VAT rate afresh on every deletion
 	               			   kdv1say = 0;
 	               			   kdv2say = 0;
 	             			   // Indexes run over the list but rows are read through lv1, which
 	             			   // matches because the adapter was just rebuilt over this list.
 	             			   for(int i=0;i<kullanilan_malzemeler.size();i++)
 	             			   {
 	             				   KullanilanMalzemeModel kllnn = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
 	             				   if(kllnn.getKdv().toString().equals(sipmfkdv.getText().toString()))
 	             				   {
 	             					   kdv1say++;
 	             				   }
 	             				   if(kllnn.getKdv().toString().equals(sipmkkdv.getText().toString()))
 	             				   {
 	             					   kdv2say++;
 	             				   }
 	             			   }
 	             			  
 	             			   // A slot no line uses any more is reset to "0", so a later line
 	             			   // with a different rate can take it over; the slot's VAT total
 	             			   // field is left as it is.
 	             			   if(kdv1say==0)
 	             			   {
 	             				   sipmfkdv.setText("0");
 	             			   }
 	             			   if(kdv2say==0)
 	             			   {
 	             				   sipmkkdv.setText("0");
 	             			   }
 	               			  }
 	               			  else
 	               			  {
 	               				// With no lines left, both rates, both VAT totals and the grand
 	               				// total go back to "0"; gross, net and discount were already
 	               				// reduced above.
 	               				sipmfkdv.setText("0");
 	               				sipmkkdv.setText("0");
 	               				
 	               				sipmkdvtop1.setText("0");
 	               				sipmkdvtop2.setText("0");
 	               			  	sipmgentop.setText("0");
 	               			  	
 	               			  }

                         }
                     })
                     .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                         }
                     });
              builder.create().show();

              return true;
           }
        });
        
      
        // Only changes to the gross total trigger a recomputation of the grand total. Every add,
        // edit and delete path writes the gross total last so that this runs on final values.
        sipmtoptutar.addTextChangedListener(new TextWatcher() {
          	 
            public void afterTextChanged(Editable s) {
            	
    	        toptutar = Float.parseFloat(sipmtoptutar.getText().toString());
    	        isktoplam = Float.parseFloat(sipmtoplamiskonto.getText().toString());
    	        aratutar = Float.parseFloat(sipmaratutar.getText().toString());
    	        kdvtop1 = Float.parseFloat(sipmkdvtop1.getText().toString());
    	        kdvtop2 = Float.parseFloat(sipmkdvtop2.getText().toString());
    	        kdvtoplam = kdvtop1 + kdvtop2;
    	        
    	        // isktoplam is recomputed only in the field variable; just the grand total is
    	        // written back to the screen.
    	        isktoplam = toptutar - aratutar;
    	        gentop = aratutar + kdvtoplam;
    	        
    	        // Example: net 180, kdvtop1 32.4 and kdvtop2 0 give 212.40. String.format follows
    	        // the default locale, and a comma-decimal locale would give "212,40"; the replace
    	        // turns that into "212.40" so that later parseFloat and new Double calls accept
    	        // it.
    	        sipmgentop.setText(String.format("%.2f",gentop).replace(",", "."));
            	
              }
 
            public void beforeTextChanged(CharSequence temp, int start, int before, int count) {
 
             }
 
              public void onTextChanged(CharSequence temp, int start, int before, int count) {
 
               }
            });
        
    
    }
	/**
	 * Asks the SiparisEvrakNo operation for a document number for this license code and returns
	 * the evrakno field. An empty reply leaves evrakno as it was, and an exception sets it to "".
	 */
	public String EvrakNo() {
	    SoapObject result;
	    String sonuc = "";
		    
	    try {
	    		    	
	    	String SOAP_ACTION = "http://service.crmprogrami.com/"+"SiparisEvrakNo";
		
        	String METHOD_NAME = "SiparisEvrakNo";
        	// The HTTP endpoint is the preference value plus "mservice.asmx"; the SOAP action and
        	// the request namespace are fixed strings.
        	String NAMESPACE2 =  NAMESPACE + "mservice.asmx";
        	SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
		 
        	request.addProperty("firmakodu",lisans);
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // dotNet mode makes ksoap2 encode the request the way ASP.NET ASMX services expect.
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);
	        androidHttpTransport.call(SOAP_ACTION, envelope);
	        androidHttpTransport.debug = true;
	        envelope.getResponse();     
			result = (SoapObject) envelope.bodyIn;  
			
			// Only the first property of the response body is read; a reply without properties
			// throws, and the catch clears evrakno.
			if(result.getProperty(0).toString().length()>0)
	   			  {
	   				 sonuc = result.getProperty(0).toString();
	   				evrakno = sonuc;
	   			  }
			
	    }	          
     	catch (Exception e) {
     		evrakno = "";
     		Log.d("TEMA",e.toString());
	      }
			
		return evrakno;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // Inflate the menu; this adds items to the action bar if it is present.
	     getMenuInflater().inflate(R.menu.yenisiparis_menu, menu);
	     
	     // The print item is shown unless the stored print path is exactly "anyType{}". A missing
	     // preference reads as "", so in that case the item stays visible.
	     if(!siparisyolu.equals("anyType{}"))
	     {
	    	 menu.findItem(R.id.siparisyazdir).setVisible(true);	 
	     }
	     else
	     {
	    	 menu.findItem(R.id.siparisyazdir).setVisible(false);
	     }
	     
	   
	     return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.siphstokekle:
			try{
				// Request code 3 sends the picked stock line to the add branch of
				// onActivityResult.
				startActivityForResult(new Intent(YeniSiparisEkle.this,YeniSiparisEkleStokEkle.class), 3);				
				}
			catch(Exception e)
			{
				e.printStackTrace();
			}
				return true;
		case R.id.siparisyazdir:
			try{
				
				// Printing needs at least one line in the list; the order number and document
				// number are passed as they currently stand, so sipno is empty before the first
				// save.
				if(lv1.getCount()>0)
				{
					Intent intent=new Intent(YeniSiparisEkle.this, SiparisYazdir.class);
					intent.putExtra("kodu", sipmkodu.getText().toString());
					intent.putExtra("sipno", sipno);
					intent.putExtra("evrakno", sipmevrakno.getText().toString());
					startActivity(intent);
				}
				else
				{
					SnackBar.make(coordinatorLayout, getString(R.string.sipariskalemigirilmemis), Snackbar.LENGTH_LONG).show();
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
				return true;
		case R.id.sipmkaydet:
			try{
				// Saving is refused with an empty list, which also ensures kullanilan_malzemeler
				// is not null when SiphKaydet later iterates it.
				if(lv1.getCount()>0)
				{
					// An empty sipno (or "0" after a failed save) means the header has never been saved, so it is inserted;
					// otherwise the existing order is updated. Either task posts the lines
					// afterwards when it succeeds.
					if(sipno.toString().length()>0 && !sipno.equals("0"))
					{
						new SiparisGuncelle().execute();
					}
					else
					{
						new SiparisKaydet().execute();
					}
				}
				else
				{
					SnackBar.make(coordinatorLayout, getString(R.string.sipariskalemigirilmemis), Snackbar.LENGTH_LONG).show();
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
				return true;
			
			
			default:
			return true;
		}
	}
	/**
	 * Sends every header field on the screen to SiparisGuncelle under the existing sipno and
	 * returns the resulting sipno. A reply containing the failure text, any exception, or a
	 * non-numeric totals field (new Double throws NumberFormatException) leaves sipno at "0";
	 * otherwise the reply text becomes the new sipno.
	 */
	public String Guncelle() {
	    SoapObject result;
	    try {
	    	 new MarshalBase64();
	    	 new MarshalDouble();
	    	
	    	 String SOAP_ACTION = "http://service.crmprogrami.com/" + "SiparisGuncelle";
	         String METHOD_NAME = "SiparisGuncelle";
	      
	    	 String NAMESPACE2 = NAMESPACE + "mservice.asmx";
	          SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
	          request.addProperty("sipno",sipno.toString());
	          request.addProperty("kodu",kodu.toString());
	          request.addProperty("evrakno",sipmevrakno.getText().toString());
	          // The order date is always sent from takvim. The three optional dates below are sent
	          // as an empty string when their field is empty and as the calendar's Date otherwise.
	          request.addProperty("tarih",new Date(takvim.getTimeInMillis()));
	          // The currency code, the closed flag, islah and the approval status are fixed values
	          // in every header request.
	          request.addProperty("dovkod","L");
	          request.addProperty("sipalan",sipmsipalan.getText().toString());
	          request.addProperty("sipveren",sipmsipveren.getText().toString());
	          if(sipmsevktarihi.getText().toString().length()>0)
				 {
		          request.addProperty("sevktar",new Date(takvim2.getTimeInMillis()));
				 }
				 else
				 {
					 request.addProperty("sevktar","");
				 }
	          if(sipmtermintar.getText().toString().length()>0)
				 {
		          request.addProperty("termintar",new Date(takvim1.getTimeInMillis()));
				 }
				 else
				 {
					 request.addProperty("termintar","");
				 }
	          if(sipmteslimtarihi.getText().toString().length()>0)
				 {
		          request.addProperty("teslimtar",new Date(takvim3.getTimeInMillis()));
				 }
				 else
				 {
					 request.addProperty("teslimtar","");
				 }
	         
	          request.addProperty("kapali","H");
	          request.addProperty("toptutar",new Double(sipmtoptutar.getText().toString()));
	          // The total VAT is the sum of the two slot totals, for example 32.4 + 0 = 32.4; the
	          // slot totals and rates are also sent separately.
	          request.addProperty("kdvtoplam",new Double(sipmkdvtop1.getText().toString())+ new Double(sipmkdvtop2.getText().toString()));
	          request.addProperty("kdvtop1",new Double(sipmkdvtop1.getText().toString()));
	          request.addProperty("kdvtop2",new Double(sipmkdvtop2.getText().toString()));
	          request.addProperty("gentop",new Double(sipmgentop.getText().toString()));
	          // The grand total is sent twice, under gentop and gentopc, with the same value.
	          request.addProperty("gentopc",new Double(sipmgentop.getText().toString()));
	          request.addProperty("fkdv",new Double(sipmfkdv.getText().toString()));
	          request.addProperty("kkdv",new Double(sipmkkdv.getText().toString()));
	          request.addProperty("aratutar",new Double(sipmaratutar.getText().toString()));
	          request.addProperty("isktutar",new Double(sipmtoplamiskonto.getText().toString()));
	          request.addProperty("islah","A");
	          request.addProperty("adreskod",sipmsevkyeri.getText().toString());
	          request.addProperty("siponay","Sevkedilebilir");
	          request.addProperty("odemesekli",sipmodemesekli.getText().toString());
	          request.addProperty("firmakodu",lisans);
	          
	          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	          envelope.dotNet = true;
	          // Date and Double marshallers are registered on this envelope before the call so
	          // that the Date and Double properties added above can be written into the request.
	          new MarshalDate().register(envelope);
	          new MarshalDouble().register(envelope);
	          envelope.setOutputSoapObject(request);
	          HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);
	          androidHttpTransport.call(SOAP_ACTION, envelope);
	          androidHttpTransport.debug = true;
	         
			  result = (SoapObject) envelope.bodyIn;
			  // Failure is detected by a substring of the reply text; any other reply is taken as
			  // the order number.
			  if(result.getProperty(0).toString().contains("Sipariş Güncellenemedi"))
			   {
				   Log.d("Servis Hatası",result.getProperty(0).toString());
				   sipno = "0";
			   }
				else
				{
					sipno = result.getProperty(0).toString();
					if(sipno != "0")
				   {
						return sipno;
				   } 
				}
	    }	          
     	catch (Exception e) {
     		sipno = "0";
	      }
		return sipno;
	}
	/**
	 * Same request as Guncelle minus the sipno property, sent to SiparisEkle to create the header.
	 * The service's reply becomes sipno, which SiphKaydet then attaches to every line, and any
	 * failure leaves sipno at "0".
	 */
	public String Kaydet() {
	    SoapObject result;
	    try {
	    	 new MarshalBase64();
	    	 new MarshalDouble();
	    	
	    	 String SOAP_ACTION = "http://service.crmprogrami.com/" + "SiparisEkle";
	         String METHOD_NAME = "SiparisEkle";
	      
	    	 String NAMESPACE2 = NAMESPACE + "mservice.asmx";
	          SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
	          request.addProperty("kodu",kodu.toString());
	          request.addProperty("evrakno",sipmevrakno.getText().toString());
	          // The header is stamped with takvim's time; SiphKaydet stamps every line with the
	          // same calendar.
	          request.addProperty("tarih",new Date(takvim.getTimeInMillis()));
	          request.addProperty("dovkod","L");
	          request.addProperty("sipalan",sipmsipalan.getText().toString());
	          request.addProperty("sipveren",sipmsipveren.getText().toString());
	          if(sipmsevktarihi.getText().toString().length()>0)
				 {
		          request.addProperty("sevktar",new Date(takvim2.getTimeInMillis()));
				 }
				 else
				 {
					 request.addProperty("sevktar","");
				 }
	          if(sipmtermintar.getText().toString().length()>0)
				 {
		          request.addProperty("termintar",new Date(takvim1.getTimeInMillis()));
				 }
				 else
				 {
					 request.addProperty("termintar","");
				 }
	          if(sipmteslimtarihi.getText().toString().length()>0)
				 {
		          request.addProperty("teslimtar",new Date(takvim3.getTimeInMillis()));
				 }
				 else
				 {
					 request.addProperty("teslimtar","");
				 }
	         
	          request.addProperty("kapali","H");
	          request.addProperty("toptutar",new Double(sipmtoptutar.getText().toString()));
	          request.addProperty("kdvtoplam",new Double(sipmkdvtop1.getText().toString())+ new Double(sipmkdvtop2.getText().toString()));
	          request.addProperty("kdvtop1",new Double(sipmkdvtop1.getText().toString()));
	          request.addProperty("kdvtop2",new Double(sipmkdvtop2.getText().toString()));
	          request.addProperty("gentop",new Double(sipmgentop.getText().toString()));
	          request.addProperty("gentopc",new Double(sipmgentop.getText().toString()));
	          request.addProperty("fkdv",new Double(sipmfkdv.getText().toString()));
	          request.addProperty("kkdv",new Double(sipmkkdv.getText().toString()));
	          request.addProperty("aratutar",new Double(sipmaratutar.getText().toString()));
	          request.addProperty("isktutar",new Double(sipmtoplamiskonto.getText().toString()));
	          request.addProperty("islah","A");
	          request.addProperty("adreskod",sipmsevkyeri.getText().toString());
	          request.addProperty("siponay","Sevkedilebilir");
	          request.addProperty("odemesekli",sipmodemesekli.getText().toString());
	          request.addProperty("firmakodu",lisans);
	          
	          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	          envelope.dotNet = true;
	          new MarshalDate().register(envelope);
	          new MarshalDouble().register(envelope);
	          envelope.setOutputSoapObject(request);
	          HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);
	          androidHttpTransport.call(SOAP_ACTION, envelope);
	          androidHttpTransport.debug = true;
	         
			  result = (SoapObject) envelope.bodyIn;
			  // Checked by substring as in Guncelle; only the failure text marks the insert as
			  // failed.
			  if(result.getProperty(0).toString().contains("Sipariş Kaydedilemedi"))
			   {
				   Log.d("Servis Hatası",result.getProperty(0).toString());
				   sipno = "0";
			   }
				else
				{
					sipno = result.getProperty(0).toString();
					if(sipno != "0")
				   {
						return sipno;
				   } 
				}
	    }	          
     	catch (Exception e) {
     		sipno = "0";
	      }
		return sipno;
	}
	/**
	 * Posts each line of the list in its own SiparisKalemiEkle call under the current sipno and
	 * returns siphsonuc. That is the success reply text when every line succeeded, and "" as soon
	 * as one line fails or throws, because kalemHatasi stays set for the rest of the loop.
	 */
	public String SiphKaydet() {
	    SoapObject result;
	    boolean kalemHatasi = false;
	    for(int i=0;i<kullanilan_malzemeler.size();i++)
	       {
	   	   	// Rows are read through the adapter by index; every change to the list rebuilds the
	   	   	// adapter, so index i is the list's element i.
	   	   	KullanilanMalzemeModel kllnnmalz = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
	   	 siphstokkod = kllnnmalz.getStokkod().toString();
		 siphmiktar = kllnnmalz.getCounter().toString();
		 siphbirim = kllnnmalz.getBirim().toString();
		 siphfiyat = kllnnmalz.getSatfiyat().toString();
		 siphdovkod = kllnnmalz.getSatpcns().toString();
		 siphdovkur = kllnnmalz.getKur().toString();
		 siphtutar = kllnnmalz.getTutar().toString();
		 siphtutartl = kllnnmalz.getTutartl().toString();
		 siphkdv = kllnnmalz.getKdv().toString();
		 siphisk1 = kllnnmalz.getIskonto().toString();
		 siphisk2 = kllnnmalz.getIskonto2().toString();
		 siphisk3 = kllnnmalz.getIskonto3().toString();
		 siphnettutar = kllnnmalz.getNettutar().toString();
		 // The line values are copied into the siph fields first and then read back when the
		 // request is built, so only the current line's values are in these fields during each
		 // call.
		 siphrezerve = kllnnmalz.getRezerve();
		 
	 try {
			 new MarshalBase64();
			 new MarshalDouble();
			  
			 String SOAP_ACTION = "http://service.crmprogrami.com/" + "SiparisKalemiEkle";
			 String METHOD_NAME = "SiparisKalemiEkle";
			      
			 String NAMESPACE2 = NAMESPACE + "mservice.asmx";
			 SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);
					  
			 // Every line carries the sipno from the header step; the header task starts this loop
			 // only when the header step did not leave sipno at "0".
			 request.addProperty("sipno",sipno);
			 request.addProperty("kodu",kodu.toString());
			 request.addProperty("tarih",new Date(takvim.getTimeInMillis()));
			 request.addProperty("stokkod",siphstokkod.toString());
			 request.addProperty("miktar",siphmiktar.toString());
			 request.addProperty("birim",siphbirim.toString());
			 // The price, rate, amounts and discounts are sent as Double. A value that does not
			 // parse throws here, so that line counts as failed and the loop moves on.
			 request.addProperty("fiyat",new Double(siphfiyat.toString()));
			 request.addProperty("dovkod",siphdovkod.toString());
			 request.addProperty("dovkur",new Double(siphdovkur.toString()));
			 request.addProperty("tutar",new Double(siphtutar.toString()));
			 request.addProperty("tutartl",new Double(siphtutartl.toString()));
			 request.addProperty("kdv",siphkdv.toString());
			 request.addProperty("iskonto1",new Double(siphisk1.toString()));
			 request.addProperty("iskonto2",new Double(siphisk2.toString()));
			 request.addProperty("iskonto3",new Double(siphisk3.toString()));
			 request.addProperty("nettutar",new Double(siphnettutar.toString()));
			 request.addProperty("rezerve",siphrezerve.toString());
			 // The total line count goes with every line call. For 3 lines, each of the 3 calls
			 // sends size "3".
			 request.addProperty("size",String.valueOf(kullanilan_malzemeler.size()));
			 request.addProperty("firmakodu",lisans);
					  
			 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			 envelope.dotNet = true;
			 new MarshalDate().register(envelope);
			 new MarshalDouble().register(envelope);
			 envelope.setOutputSoapObject(request);
			 HttpTransportSE androidHttpTransport = new HttpTransportSE(NAMESPACE2);
			 androidHttpTransport.call(SOAP_ACTION, envelope);
			 androidHttpTransport.debug = true;
					  
			 result = (SoapObject) envelope.bodyIn;
				   	// Only this exact text counts as success for a line. Any other reply, or an
				   	// exception, clears siphsonuc, and it stays cleared even if later lines succeed.
				   	if(result.getProperty(0).toString().equals("Sipariş Kaydedildi"))
					{
						siphsonuc = result.getProperty(0).toString();
					}
					else
					{
						Log.d("Servis Hatası Kalemler",result.getProperty(0).toString());
						siphsonuc = "";
						kalemHatasi = true;
					}		    	 	
			 	
					   	
				  }	          
			     	catch (Exception e) {
			     		siphsonuc = "";
			     		kalemHatasi = true;
				      }
	       }
	    // The flag is checked after the loop so that a failed line in the middle still empties the
	    // result, even though the last line overwrote siphsonuc with the success text.
	    if(kalemHatasi)
	    {
	    	siphsonuc = "";
	    }
			return siphsonuc;
	
	}
 /**
  * Copies the customer code into both kodu and the code field and puts the customer name in the
  * company field. Both the save methods and the contact picker use kodu.
  */
 private void Bundle_ile_alinanlar()
 {
	 Bundle extras = new Bundle();
	 extras = getIntent().getExtras();
	 kodu = extras.getString("kodu");
	 sipmkodu.setText(extras.getString("kodu"));
	 sipmfirma.setText(extras.getString("firma"));

 }
 /**
  * Binds every view field to its id in R.layout.yenisiparis; a missing id would leave that field
  * null and fail at its first use.
  */
 private void Kontroller()
 {
	sipmkodu = (EditText) findViewById(R.id.edittext_sipmkodu);
	sipmfirma = (EditText) findViewById(R.id.edittext_sipmfirma);
	sipmevrakno = (EditText) findViewById(R.id.edittext_sipmevrakno);
	sipmtarih = (EditText) findViewById(R.id.edittext_sipmtarih);
	sipmsipno = (EditText) findViewById(R.id.edittext_sipmsipno);
	sipmtermintar = (EditText) findViewById(R.id.edittext_sipmtermintar);
	sipmsevkyeri = (EditText) findViewById(R.id.edittext_sipmsevkyeri);
	sipmsevktarihi = (EditText) findViewById(R.id.edittext_sipmsevktarihi);
	sipmteslimtarihi = (EditText) findViewById(R.id.edittext_sipmteslimtarihi);
	sipmodemesekli = (EditText) findViewById(R.id.edittext_sipmodemesekli);
	sipmsipveren = (EditText) findViewById(R.id.edittext_sipmsipveren);
	sipmsipalan = (EditText) findViewById(R.id.edittext_sipmsipalan);
	sipmtoptutar = (EditText) findViewById(R.id.edittext_sipmtoptutar);
	sipmtoplamiskonto = (EditText) findViewById(R.id.edittext_sipmiskontotoplam);
	sipmaratutar = (EditText) findViewById(R.id.edittext_sipmaratutar);
	sipmfkdv = (EditText) findViewById(R.id.edittext_sipmfkdv);
	sipmkdvtop1 = (EditText) findViewById(R.id.edittext_sipmkdvtop1);
	sipmkkdv = (EditText) findViewById(R.id.edittext_sipmkkdv);
	sipmkdvtop2 = (EditText) findViewById(R.id.edittext_sipmkdvtop2);
	sipmgentop = (EditText) findViewById(R.id.edittext_sipmgentop);
	coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
	lv1 = (ListView) findViewById(R.id.listview);
	
	
	 
 }
 /**
  * Builds one line model from the fields that onActivityResult filled for request code 3, appends
  * it to results and returns that same list, which is why kullanilan_malzemeler and results are
  * one object.
  */
 private ArrayList<KullanilanMalzemeModel> GetSearchResults(){
		KullanilanMalzemeModel kullnnmalz = new KullanilanMalzemeModel();
		kullnnmalz.setStokkod(stokkod);
		kullnnmalz.setStokadi(stokadi);
		kullnnmalz.setBirim(birim);
		kullnnmalz.setCounter(miktar);
		kullnnmalz.setKdv(kdv);
		kullnnmalz.setKur(dovkur);
		kullnnmalz.setSatfiyat(fiyat);
		kullnnmalz.setSatpcns(dovkod);
		kullnnmalz.setTutar(tutar);
		kullnnmalz.setTutartl(tutartl);
		kullnnmalz.setIskonto(iskonto1);
		kullnnmalz.setIskonto2(iskonto2);
		kullnnmalz.setIskonto3(iskonto3);
		kullnnmalz.setNettutar(nettutar);
		kullnnmalz.setRezerve(rezerve);
		
		results.add(kullnnmalz);
		return results;
	}
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		if (requestCode == 1) {
 			if(data!=null)
 			{
 				String adres =  data.getStringExtra("ADRESKOD");
 				sipmsevkyeri.setText(adres);
 			}
 		}
 		if (requestCode == 2) {
 			if(data!=null)
 			{
 				String sipveren =  data.getStringExtra("SIPVEREN");
 				sipmsipveren.setText(sipveren);
 			}
 		}
 		if (requestCode == 3) {
 			if (data != null) {
 				// Reads the stock picker's result keys into the shared fields, which
 				// GetSearchResults then copies into a new row.
 				stokkod = data.getStringExtra("stokkod");
 				stokadi = data.getStringExtra("stokadi");
 				miktar = data.getStringExtra("stokmiktar");
 				birim = data.getStringExtra("stokbirim");
 				fiyat = data.getStringExtra("stokfiyat");
 				tutar = data.getStringExtra("stoktutar");
 				dovkod = data.getStringExtra("stokpcinsi");
 				dovkur = data.getStringExtra("stokdovkur");
 				tutartl = data.getStringExtra("stoktutartl");
 				kdv = data.getStringExtra("stokkdv");
 				iskonto1 = data.getStringExtra("iskonto1");
 				iskonto2 = data.getStringExtra("iskonto2");
 				iskonto3 = data.getStringExtra("iskonto3");
 				nettutar = data.getStringExtra("nettutar");
 				rezerve = data.getStringExtra("rezerve");
 				
 						kullanilan_malzemeler = GetSearchResults();
 					      lv1.setAdapter(new KullanilanMalzemeAdapter(YeniSiparisEkle.this, kullanilan_malzemeler));
 					      
 					     // A new line's rate takes slot 1 if slot 1 is "0" or already has this
 					     // rate, else slot 2 under the same test, else only a warning is shown and
 					     // its VAT is not counted. Example: slot 1 is "18" and a line at "8" with
 					     // net 50 arrives, so slot 2 becomes "8" and kdvtop2 grows by 50 × 8 / 100
 					     // = 4.
 					     ffiyat = Float.parseFloat(nettutar.toString());
 					     if(sipmfkdv.getText().toString().equals("0") || sipmfkdv.getText().toString().equals(kdv))
 					     {
 					    	 sipmfkdv.setText(kdv.toString().replace(",", "."));
 					    	fkdv = Float.parseFloat(sipmfkdv.getText().toString());
 					    	kdvtop1 = Float.parseFloat(sipmkdvtop1.getText().toString());
 					    	kdvtop1 = kdvtop1 + (ffiyat * fkdv/100);
 					    	sipmkdvtop1.setText(kdvtop1.toString().replace(",", "."));
 					    	
 					     }
 					     else if(sipmkkdv.getText().toString().equals("0") || sipmkkdv.getText().toString().equals(kdv))
 					     {
 					    	sipmkkdv.setText(kdv.toString().replace(",", "."));
 					    	kkdv = Float.parseFloat(sipmkkdv.getText().toString());
 					    	kdvtop2 = Float.parseFloat(sipmkdvtop2.getText().toString());
 					    	kdvtop2 = kdvtop2 + (ffiyat * kkdv/100);
 					    	sipmkdvtop2.setText(kdvtop2.toString().replace(",", "."));
 					     }
 					     else
 					     {
 					    	 Toast.makeText(YeniSiparisEkle.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
 					     }
 					     
 					     // Gross and net totals grow by the line whether or not its VAT found a
 					     // slot.
 					     tutartlsi = Float.parseFloat(tutartl.toString());
 					     nettutarsi = Float.parseFloat(nettutar.toString());
 					     toptutar = Float.parseFloat(sipmtoptutar.getText().toString());
 					     aratutar = Float.parseFloat(sipmaratutar.getText().toString());
 					     isktoplam = Float.parseFloat(sipmtoplamiskonto.getText().toString());
 					     
 					     // Example: gross 200 and net 180 plus a line with tutartl 110 and
 					     // nettutar 100 give gross 310, net 280 and discount 30.
 					     toptutar = toptutar + tutartlsi;
 					     aratutar = aratutar + nettutarsi;
 					     isktoplam = toptutar - aratutar;
 					     
 					     sipmaratutar.setText(aratutar.toString().replace(",", "."));
 					     sipmtoplamiskonto.setText(isktoplam.toString().replace(",", "."));
 					     // Written last so that the gross-total watcher recomputes the grand total
 					     // with the new net and VAT values.
 					     sipmtoptutar.setText(toptutar.toString().replace(",", "."));
 					 	
 					
 			}
 		}
 		
 		// An edit is applied as a remove followed by an add on the same row. The old row's VAT,
 		// gross and net are backed out first, the row's fields are overwritten, and the new values
 		// are added by the same slot rule used for request code 3.
 		if (requestCode == 4) {
 			if(data != null)
 			{
 			// Relies on pozisyon set by the tap listener; the row object fetched here is the one
 			// updated below.
 			final KullanilanMalzemeModel kllnnmalz = (KullanilanMalzemeModel) lv1.getItemAtPosition(pozisyon);
 			tutartlsi = Float.parseFloat(kllnnmalz.getTutartl().toString());
         	nettutarsi = Float.parseFloat(kllnnmalz.getNettutar().toString());
 			toptutar = Float.parseFloat(sipmtoptutar.getText().toString());
			aratutar = Float.parseFloat(sipmaratutar.getText().toString());
			kdvtop1 = Float.parseFloat(sipmkdvtop1.getText().toString());
			kdvtop2 = Float.parseFloat(sipmkdvtop2.getText().toString());
			// The old row's rate is used for the subtraction. Example: old net 100 at 18 lowers
			// kdvtop1 by 18, and a new net 120 at 18 then adds 21.6.
			fkdvsi =  Float.parseFloat(kllnnmalz.getKdv().toString());
			if(sipmfkdv.getText().toString().equals(kllnnmalz.getKdv().toString()))
			{
				kdvtop1 = kdvtop1 - (nettutarsi * fkdvsi/100) ;
			}
			else if(sipmkkdv.getText().toString().equals(kllnnmalz.getKdv().toString()))
			{
				kdvtop2 = kdvtop2 - (nettutarsi * fkdvsi/100);
			}
			else
			{
				Toast.makeText(YeniSiparisEkle.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
			}
     		
     		toptutar = toptutar - tutartlsi;
     		aratutar = aratutar - nettutarsi;
     		
     		sipmkdvtop1.setText(kdvtop1.toString().replace(",", "."));
     		sipmkdvtop2.setText(kdvtop2.toString().replace(",", "."));
     		sipmaratutar.setText(aratutar.toString().replace(",", "."));
     		// This write fires the gross-total watcher with the old row removed; the final grand
     		// total comes from the second write of the gross total below.
     		sipmtoptutar.setText(toptutar.toString().replace(",", "."));
 			
 			// The fetched row object is updated in place, and the adapter is then rebuilt over
 			// kullanilan_malzemeler to redisplay the list.
 			kllnnmalz.setStokkod(data.getStringExtra("stokkod"));
 			kllnnmalz.setStokadi(data.getStringExtra("stokadi"));
 			kllnnmalz.setCounter(data.getStringExtra("stokmiktar"));
 			kllnnmalz.setBirim(data.getStringExtra("stokbirim"));
 			kllnnmalz.setKdv(data.getStringExtra("stokkdv"));
 			kllnnmalz.setKur(data.getStringExtra("stokdovkur"));
 			kllnnmalz.setSatfiyat(data.getStringExtra("stokfiyat"));
 			kllnnmalz.setSatpcns(data.getStringExtra("stokpcinsi"));
 			kllnnmalz.setTutar(data.getStringExtra("stoktutar"));
 			kllnnmalz.setTutartl(data.getStringExtra("stoktutartl"));
 			kllnnmalz.setIskonto(data.getStringExtra("iskonto1"));
 			kllnnmalz.setIskonto2(data.getStringExtra("iskonto2"));
 			kllnnmalz.setIskonto3(data.getStringExtra("iskonto3"));
 			kllnnmalz.setNettutar(data.getStringExtra("nettutar"));
 			kllnnmalz.setRezerve(data.getStringExtra("rezerve"));
 			lv1.setAdapter(new KullanilanMalzemeAdapter(YeniSiparisEkle.this, kullanilan_malzemeler));
 			ffiyat = Float.parseFloat(kllnnmalz.getNettutar().toString());
 			kdv = kllnnmalz.getKdv().toString();
 			
 			
 			 // The new rate is assigned by the same rule as for a new line; a slot that matched
 			 // the old rate still holds that rate, so an unchanged rate falls back into the same
 			 // slot.
 			 if(sipmfkdv.getText().toString().equals("0") || sipmfkdv.getText().toString().equals(kdv))
			 {
				 sipmfkdv.setText(kdv.toString().replace(",", "."));
				fkdv = Float.parseFloat(sipmfkdv.getText().toString());
				kdvtop1 = Float.parseFloat(sipmkdvtop1.getText().toString());
				kdvtop1 = kdvtop1 + (ffiyat * fkdv/100);
				sipmkdvtop1.setText(kdvtop1.toString().replace(",", "."));
				
			 }
			 else if(sipmkkdv.getText().toString().equals("0") || sipmkkdv.getText().toString().equals(kdv))
			 {
				sipmkkdv.setText(kdv.toString().replace(",", "."));
				kkdv = Float.parseFloat(sipmkkdv.getText().toString());
				kdvtop2 = Float.parseFloat(sipmkdvtop2.getText().toString());
				kdvtop2 = kdvtop2 + (ffiyat * kkdv/100);
				sipmkdvtop2.setText(kdvtop2.toString().replace(",", "."));
			 }
			 else
			 {
				 Toast.makeText(YeniSiparisEkle.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
			 }
			 tutartlsi = Float.parseFloat(kllnnmalz.getTutartl().toString());
			 nettutarsi = Float.parseFloat(kllnnmalz.getNettutar().toString());
			 toptutar = Float.parseFloat(sipmtoptutar.getText().toString());
			 aratutar = Float.parseFloat(sipmaratutar.getText().toString());
		     // The discount total is read and then recomputed from the new gross and net, so the
		     // value read here is replaced.
		     isktoplam = Float.parseFloat(sipmtoplamiskonto.getText().toString());
		     
		     toptutar = toptutar + tutartlsi;
		     aratutar = aratutar + nettutarsi;
		     isktoplam = toptutar - aratutar;
		         
			 sipmaratutar.setText(aratutar.toString().replace(",", "."));
		     sipmtoplamiskonto.setText(isktoplam.toString().replace(",", "."));
		     sipmtoptutar.setText(toptutar.toString().replace(",", "."));
			}
 		}
	}
	// SiparisKalemiEkle
	private class SiparisKalemiKaydet extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, which blocks input until onPostExecute dismisses it.
        pd = new ProgressDialog(context);
        pd.setTitle("");
        pd.setMessage(getString(R.string.lutfenbekleyiniz));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();               
    }
    @Override
    protected String doInBackground(String... aurl) {
    	// Runs on a worker thread and makes one network call per line, one after another.
    	return SiphKaydet();              
         
    }
    @Override                         
    protected void onPostExecute(String unused) {
        pd.dismiss();
        // The outcome is read from the shared siphsonuc field, which SiphKaydet sets before it
        // returns, rather than from the task's result argument.
        if(siphsonuc.length()>0)
        {
        	SnackBar.make(coordinatorLayout, getString(R.string.sipariskaydedildi), Snackbar.LENGTH_SHORT).show();
        }
        else
        {
        	SnackBar.make(coordinatorLayout, getString(R.string.sipariskaydedilemedi), Snackbar.LENGTH_SHORT).show();
        }
    }
	}
	//SiparisGuncelle
	private class SiparisGuncelle extends AsyncTask<String, String, String> {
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
    protected String doInBackground(String... aurl) {
    	return Guncelle();              
         
    }
    @Override                         
    protected void onPostExecute(String unused) {
        pd.dismiss();
        // A sipno other than the failure value chains into SiparisKalemiKaydet, so lines are
        // posted only after their header exists on the service.
        if(sipno != "0")
        {
        	new SiparisKalemiKaydet().execute();
        }
        else
        {
        	SnackBar.make(coordinatorLayout, getString(R.string.siparisguncellenemedi), Snackbar.LENGTH_SHORT).show();
        }
    }
	}
	//SiparisKaydet
	private class SiparisKaydet extends AsyncTask<String, String, String> {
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
    protected String doInBackground(String... aurl) {
    	return Kaydet();              
         
    }
    @Override                         
    protected void onPostExecute(String unused) {
        pd.dismiss();
        // Only a successful insert chains into posting the lines; otherwise a message is shown and
        // nothing else is sent.
        if(sipno != "0")
        {
        	new SiparisKalemiKaydet().execute();
        }
        else
        {
        	SnackBar.make(coordinatorLayout, getString(R.string.sipariskaydedilemedi), Snackbar.LENGTH_SHORT).show();
        }
    }
	}
	//EvrakNoGetir
	private class EvrakNoGetir extends AsyncTask<String, String, String> {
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
    protected String doInBackground(String... aurl) {
    	return EvrakNo();              
         
    }
    @Override                         
    protected void onPostExecute(String unused) {
        pd.dismiss();
        // Reads the shared evrakno field set by EvrakNo. After an empty reply it may still hold an
        // earlier number, which is then written again.
        if(evrakno.length()>0)
        {
        	sipmevrakno.setText(evrakno.toString());
        }
    }
   }

	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog still showing, for example while a task is running,
		// because a dialog left showing after its activity is destroyed causes a leaked-window
		// error.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
