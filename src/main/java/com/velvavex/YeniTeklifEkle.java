/*
 * Builds a new sales offer on screen and stores it through SOAP calls to a web service whose base
 * address comes from shared preferences. The user fills header fields, picks dates, people and a
 * subject through dialogs and other screens, and adds offer lines through a child screen. Each
 * line added, edited or deleted adjusts running totals that are kept as text in the amount fields,
 * with VAT split into two rate slots. Saving first stores the header, which yields the offer
 * number fisno, and then sends every line under that number. Each step runs on an AsyncTask behind
 * a shared progress dialog.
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
import android.view.View.OnLongClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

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
 * The form fields double as the state for all totals: amounts are parsed from the EditTexts and
 * written back to them, rather than being held in numeric fields.
 */
public class YeniTeklifEkle extends AnaMenu
{
    Context context;

    /**
     * The amount fields (txttoptutar, txtaratutar, txttoplamiskonto, txtkdv1, txtkdv2, txtkdv1top,
     * txtkdv2top, txtgentop) hold running totals as text. Every update reads them with
     * Float.parseFloat or new Double, so they must always contain a number that uses a dot as the
     * decimal separator.
     */
    EditText txtkodu,txtfirma,txttarih,txthazirlayan,txtgorusulen,txtodemesekli,txtteklifkonu,txtgecertar,txttoptutar,txttoplamiskonto,
    txtgentop,txtevrakno,txtkabultar,txtkabuleden,txthazirlaya2,txtaciklama,txtaratutar,txtkdv1,txtkdv2,txtkdv1top,txtkdv2top,
    txtfiskonto,txtisktutar,txtiskyuzde,txtsatisktut,txtsiskonto;
    /**
     * Four of these (takipte, vazgecildi, rakipsat, tekkabul) form one exclusive status choice,
     * enforced by the listeners set in onCreate. teslimedildi can only be changed while tekkabul
     * is chosen.
     */
    CheckBox swtakipte,swteslimedildi,swtekkabul,swvazgecildi,swrakipsat,swrevizyon;
    CoordinatorLayout coordinatorLayout;
    /**
     * pd is shared by all four AsyncTasks below. Each onPreExecute replaces it with a new dialog,
     * so only the most recent dialog can be reached for dismissal.
     */
    ProgressDialog pd,pd2;
    SharedPreferences preferences;
    /**
     * The service endpoint is this base with "mservice.asmx" appended, built anew in each SOAP
     * call.
     */
    String NAMESPACE;
    String stokkod,stokadi,miktar,birim,fiyat,tutar,dovkod,dovkur,kdv,kodu,tutartl,iskonto1,iskonto2,iskonto3,nettutar;
    /**
     * teklifyolu is read from preferences and only decides whether the print menu item is visible.
     */
    String hazirlayan,takipte,vazgecildi,rakipsat,revizyon,tekkabul,teslimedildi,teklifyolu,aciklama;
    String gonderilenstokkod, gonderilenstokadi, gonderilenmiktar,evrakno;
    String tekharstokkod,tekharmiktar,tekharbirim,tekharfiyat,tekhardovkod,tekhartutar,tekhartutartl,tekharkdv,tekharisk1,tekharisk2,tekharisk3,tekharnettutar,tekharsonuc;
    String firma;
    /**
     * fisno is the stored offer's number. It is empty before the first save, "0" after a failed
     * save, and otherwise the service's answer. It chooses between insert and update and is sent
     * with every line.
     */
    String kdvsi,gorusulen,teklifkonu,odemesekli,kabuleden,hazirlaya2,fisno="";
    String lisans;
    ListView lv1;
    int ilk=1;
    int son=50;
    int sayi=0;
    int siphno=0;
    int pozisyon=0;

    Boolean loadingMore = false;
    /**
     * This stays null until the first line is added. After that it is the same list object as
     * results, so changes made through either name affect both.
     */
    ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;
    ArrayList<KullanilanMalzemeModel> results = new ArrayList<KullanilanMalzemeModel>();
    /**
     * Scratch values for the totals arithmetic, shared by the handlers below and mostly refilled
     * from the amount fields just before use.
     */
    Float toptutar,aratutar,kdvtoplam,isktoplam,gentop,tutartlsi,nettutarsi,fkdv,kkdv,kdvtop1,kdvtop2,fkdvsi,ffiyat;
    /**
     * Number of remaining lines whose rate matches VAT slot 1 or slot 2, recounted after each
     * delete.
     */
    int kdv1say,kdv2say;
    TabHost tabhost;
    
    public YeniTeklifEkle(){
    	
    }
    
    /**
     * Each date field has its own Calendar. The Calendar, not the text, supplies the date sent to
     * the service; the text only decides whether any date is sent.
     */
    Calendar takvim = Calendar.getInstance();
	/**
	 * Display format with a two-digit day and month, used only to show dates in the text fields.
	 */
	SimpleDateFormat fmtDateAndTime=new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Runs when the offer-date dialog is confirmed: it stores the picked day in takvim and shows
	 * it. monthOfYear is zero-based, like Calendar.MONTH, so it is set without adjustment.
	 */
	DatePickerDialog.OnDateSetListener tarih = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			takvim.set(Calendar.YEAR, year);
			takvim.set(Calendar.MONTH, monthOfYear);
			takvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			txttarih.setText(fmtDateAndTime.format(takvim.getTime()));
		}
	};

	Calendar takvim1 = Calendar.getInstance();

	/**
	 * Counterpart of tarih for the validity date, writing to takvim1 and txtgecertar.
	 */
	DatePickerDialog.OnDateSetListener gecertar = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			takvim1.set(Calendar.YEAR, year);
			takvim1.set(Calendar.MONTH, monthOfYear);
			takvim1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			txtgecertar.setText(fmtDateAndTime.format(takvim1.getTime()));
		}
	};

	Calendar takvim2 = Calendar.getInstance();

	/**
	 * Counterpart of tarih for the acceptance date, writing to takvim2 and txtkabultar.
	 */
	DatePickerDialog.OnDateSetListener kabultar = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			takvim2.set(Calendar.YEAR, year);
			takvim2.set(Calendar.MONTH, monthOfYear);
			takvim2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			txtkabultar.setText(fmtDateAndTime.format(takvim2.getTime()));
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yeniteklif);

        context=this;

        // Views must be looked up before anything below writes to them or attaches listeners.
        Kontroller();
        
        // The service base, user name, licence and print path come from the default shared
        // preferences. lisans is sent as firmakodu in each of the four SOAP requests built below.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	NAMESPACE=preferences.getString("NAMESPACE", "");
    	hazirlayan=preferences.getString("kullaniciadi", "").toString();
    	lisans=preferences.getString("lisans", "");
    	
    	teklifyolu=preferences.getString("teklifyolu","");
    	
    	txthazirlayan.setText(hazirlayan.toString());
    	
    	setTitle(getString(R.string.teklifolustur));
    	
    	tabhost=(TabHost)findViewById(R.id.tabhost);
		// setup() must run before addTab when the TabHost is found by id instead of being hosted
		// by a TabActivity.
		tabhost.setup();

		// Maps the layout panels tab1 to tab3 onto labelled tabs; the tag strings serve only as
		// identifiers.
		TabSpec tab1;
		tab1=tabhost.newTabSpec("tag1");
		tab1.setContent(R.id.tab1);
		tab1.setIndicator(getString(R.string.teklifdetayi));
		tabhost.addTab(tab1);

		TabSpec tab3;
		tab3=tabhost.newTabSpec("tag2");
		tab3.setContent(R.id.tab2);
		tab3.setIndicator(getString(R.string.teklifkalemleri));
		tabhost.addTab(tab3);

		TabSpec tab6;
		tab6=tabhost.newTabSpec("tag3");
		tab6.setContent(R.id.tab3);
		tab6.setIndicator(getString(R.string.tekliftutari));
		tabhost.addTab(tab6);
		
		// Fills the customer code and name from the launching intent. The intent must carry these
		// extras.
		Bundle_ile_alinanlar();
		
		// Seeds every total field with "0" so the first parse in any handler succeeds. The totals
		// watcher is attached later, so these writes do not trigger it.
		txttoptutar.setText("0");
	    txttoplamiskonto.setText("0");
	    txtaratutar.setText("0");
	    txtkdv1.setText("0");
	    txtkdv1top.setText("0");
	    txtkdv2.setText("0");
	    txtkdv2top.setText("0");
	    txtgentop.setText("0");
	    
	    // Offers start in the takipte status. A checked box that is not clickable cannot be
	    // cleared by tapping it, so the only way to leave a status is to check another one.
	    swtakipte.setChecked(true);
	    swtakipte.setClickable(false);
	    // swrevizyon is never made clickable or checked on this screen, so its flag is always sent
	    // as "H".
	    swrevizyon.setClickable(false);
	    
	    swtakipte.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Each status listener acts only when its own box becomes checked. Unchecking the
				// others fires their listeners with false, and those do nothing, so the listeners
				// do not loop.
				if(swtakipte.isChecked()){
					
					swvazgecildi.setChecked(false);
					swrakipsat.setChecked(false);
					swtekkabul.setChecked(false);
					swteslimedildi.setChecked(false);
					// Outside tekkabul, swteslimedildi stays locked and the acceptance date and
					// person are cleared, with their long-click pickers disabled.
					swteslimedildi.setClickable(false);
					txtkabultar.setText("");txtkabultar.setLongClickable(false);
					txtkabuleden.setText("");txtkabuleden.setLongClickable(false);
				
					swtakipte.setClickable(false);
					swvazgecildi.setClickable(true); 
					swrakipsat.setClickable(true);
					swtekkabul.setClickable(true);
					swteslimedildi.setClickable(false);
				
				}
			}
		});
	    
	    swvazgecildi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Same exclusive switch as above, with vazgecildi as the checked and locked
				// status.
				if(swvazgecildi.isChecked()){
					
					swtakipte.setChecked(false);
					swrakipsat.setChecked(false);
					swtekkabul.setChecked(false);
					swteslimedildi.setChecked(false);
					txtkabultar.setText("");txtkabultar.setLongClickable(false);
					txtkabuleden.setText("");txtkabuleden.setLongClickable(false);
					swtakipte.setClickable(true);
					swvazgecildi.setClickable(false); 
					swrakipsat.setClickable(true);
					swtekkabul.setClickable(true);
					swteslimedildi.setClickable(false);
				}
			}
		});
	    swrakipsat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Same exclusive switch, with rakipsat as the checked and locked status.
				if(swrakipsat.isChecked()){

					swtakipte.setChecked(false);
					swvazgecildi.setChecked(false);
					swtekkabul.setChecked(false);
					swteslimedildi.setChecked(false);
					swteslimedildi.setClickable(false);
					txtkabultar.setText("");txtkabultar.setLongClickable(false);
					txtkabuleden.setText("");txtkabuleden.setLongClickable(false);
					swtakipte.setClickable(true);
					swvazgecildi.setClickable(true); 
					swrakipsat.setClickable(false);
					swtekkabul.setClickable(true);
					swteslimedildi.setClickable(false);
				}
			}
		});
	    swtekkabul.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Acceptance is the only status that unlocks swteslimedildi and the acceptance
				// date and person pickers. Both fields are cleared so they can be entered again.
				if(swtekkabul.isChecked()){
					
					swtakipte.setChecked(false);
					swvazgecildi.setChecked(false);
					swrakipsat.setChecked(false);
					swteslimedildi.setClickable(true);
					swteslimedildi.setChecked(false);
					txtkabultar.setText("");txtkabultar.setLongClickable(true);
					txtkabuleden.setText("");txtkabuleden.setLongClickable(true);

					swtakipte.setClickable(true);
					swvazgecildi.setClickable(true); 
					swrakipsat.setClickable(true);
					swtekkabul.setClickable(false);
					swteslimedildi.setClickable(true);
				}
			}
		});

	    // Bugünün tarihini yaz, uzun tıklamada tarih seçtir
		txttarih.setText(fmtDateAndTime.format(takvim.getTime()));	
		txttarih.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                try {

                    // show() returns at once, so the next line rewrites the Calendar's current
                    // value; the picked date arrives later through the tarih listener.
                    txttarih.requestFocus();
                    new DatePickerDialog(YeniTeklifEkle.this, tarih, takvim.get(Calendar.YEAR), takvim
                            .get(Calendar.MONTH), takvim.get(Calendar.DAY_OF_MONTH)).show();
                    txttarih.setText(fmtDateAndTime.format(takvim.getTime()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        txtevrakno.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                // Fetches the next document number in the background. The result is written to
                // txtevrakno only if it is non-empty.
                new EvrakNoGetir().execute();

                return true;
            }
        });

		txtgecertar.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try{
					txtgecertar.requestFocus(); 
					new DatePickerDialog(YeniTeklifEkle.this, gecertar, takvim1.get(Calendar.YEAR), takvim1
						.get(Calendar.MONTH), takvim1.get(Calendar.DAY_OF_MONTH)).show();
						// The validity field starts empty, so this writes today's date at once.
						// After any long click the field is non-empty, and Kaydet or Guncelle will
						// send takvim1's date even if the dialog was cancelled.
						txtgecertar.setText(fmtDateAndTime.format(takvim1.getTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		txtkabultar.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try{
					txtkabultar.requestFocus(); 
					new DatePickerDialog(YeniTeklifEkle.this, kabultar, takvim2.get(Calendar.YEAR), takvim2
						.get(Calendar.MONTH), takvim2.get(Calendar.DAY_OF_MONTH)).show();
						// The same applies to the acceptance date: the field becomes non-empty as
						// soon as the picker is opened, so takvim2's date will be sent.
						txtkabultar.setText(fmtDateAndTime.format(takvim2.getTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		txthazirlaya2.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try{
					txthazirlaya2.requestFocus(); 
					// The field is cleared first, so it stays empty if the picker returns without
					// an intent, because onActivityResult ignores a null intent.
					txthazirlaya2.setText("");
					
					// Request code 1. The chosen person comes back as the PERSKODU extra.
					Intent intent = new Intent(YeniTeklifEkle.this, YeniGorusmeEklePersonelListesi.class); 
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		txtgorusulen.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try{
					txtgorusulen.requestFocus(); 
					txtgorusulen.setText("");
					
					// Request code 2 lists the contacts of the current customer, identified by
					// name and kodu. The picked name returns as KISIADI.
					Intent intent = new Intent(YeniTeklifEkle.this, YeniGorusmeEkleBulunanKisiler1.class);
					intent.putExtra("firma",txtfirma.getText().toString());
					intent.putExtra("kodu", kodu);
			        startActivityForResult(intent, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		txtteklifkonu.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				try{
					txtteklifkonu.requestFocus(); 
					txtteklifkonu.setText("");
					
					// Request code 5 opens a shared code list for the TEKLIFKONU kind. The
					// activity name and title extras tell that list which caller and label to use.
					Intent intent = new Intent(YeniTeklifEkle.this, OkodListesi.class);
					intent.putExtra("activityadi", getString(R.string.teklifkonusu));
					intent.putExtra("falan", "TEKLIFKONU");
					intent.putExtra("aktivite", "com.velvavex.YeniTeklifEkle");
			        startActivityForResult(intent, 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		txtkabuleden.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				try{
					txtkabuleden.requestFocus(); 
					// Request code 6 reuses the contact picker for the accepting person. Unlike
					// the other pickers, the field is not cleared first.
					Intent intent = new Intent(YeniTeklifEkle.this, YeniGorusmeEkleBulunanKisiler1.class);
					intent.putExtra("firma",txtfirma.getText().toString());
					intent.putExtra("kodu", kodu);
			        startActivityForResult(intent, 6);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		lv1.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int scrollposition, long rowId) {

                Object o = lv1.getItemAtPosition(scrollposition);
                // pozisyon remembers the clicked row, so that onActivityResult with code 4 can
                // find the same model once the edit screen returns.
                pozisyon = scrollposition;
                KullanilanMalzemeModel searchResults = (KullanilanMalzemeModel) o;

                try {

                    view.startAnimation(AnimationUtils.loadAnimation(YeniTeklifEkle.this, R.anim.fade_out));
                    // Passes the line's current values to the edit screen under request code 4.
                    // Every getter result is converted with toString, so a null value in the model
                    // throws, is caught below, and leaves the screen unopened.
                    Intent intent = new Intent(YeniTeklifEkle.this, YeniTeklifEkleStokGuncelle.class);
                    intent.putExtra("stokkodu",searchResults.getStokkod().toString());
					intent.putExtra("stokadi",searchResults.getStokadi().toString());
					intent.putExtra("stokmiktar", searchResults.getCounter().toString());
					intent.putExtra("birim", searchResults.getBirim().toString());
					intent.putExtra("fiyat", searchResults.getSatfiyat().toString());
					intent.putExtra("tutar", searchResults.getTutar().toString());
					intent.putExtra("dovkod", searchResults.getSatpcns().toString());
					intent.putExtra("dovkur", searchResults.getKur().toString());
					intent.putExtra("tutartl", searchResults.getTutartl().toString());
					intent.putExtra("kdv", searchResults.getKdv().toString());
					intent.putExtra("iskonto1", searchResults.getIskonto().toString());
					intent.putExtra("iskonto2", searchResults.getIskonto2().toString());
					intent.putExtra("iskonto3", searchResults.getIskonto3().toString());
					intent.putExtra("nettutar", searchResults.getNettutar().toString());
                    intent.putExtra("lisans", lisans);
                    startActivityForResult(intent, 4);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        lv1.setOnItemLongClickListener(new OnItemLongClickListener() {
			 
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
	        	// Captures the line's gross total, net total and VAT rate before the dialog
	        	// appears, because the delete button runs later and needs them to take the line's
	        	// share off the totals.
	        	pozisyon=  pos;
		        KullanilanMalzemeModel requestkalemi = (KullanilanMalzemeModel) lv1.getItemAtPosition(pozisyon);
		        tutartlsi=Float.parseFloat(requestkalemi.getTutartl().toString());
		        nettutarsi=Float.parseFloat(requestkalemi.getNettutar().toString());
		        kdvsi=requestkalemi.getKdv().toString();
		        
		      // Alert Dialog oluşturuyoruz
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
		      YeniTeklifEkle.this);
		 
		    // set dialog message
		    alertDialogBuilder
		      .setMessage(getString(R.string.kalemsilinecek))
		      .setCancelable(false)
		      .setPositiveButton(getString(R.string.sil),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int which) {
		            // Removes the line from the shared list and rebuilds the adapter, so later
		            // getItemAtPosition calls see the shortened list.
		            kullanilan_malzemeler.remove(pozisyon);
		            
		            lv1.setAdapter(new KullanilanMalzemeAdapter(YeniTeklifEkle.this, kullanilan_malzemeler));
		            
		            toptutar=Float.parseFloat(txttoptutar.getText().toString());
		            // The line's VAT is taken off whichever slot carries its rate; for example,
		            // net 100 at rate 18 removes 18 from txtkdv1top. If neither slot matches, only
		            // a warning is shown and the VAT totals stay as they were.
		            if(txtkdv1.getText().toString().equals(kdvsi.toString())){
		            	fkdv=Float.parseFloat(txtkdv1.getText().toString());
		            	kdvtop1=Float.parseFloat(txtkdv1top.getText().toString());
		            	
		            	kdvtop1=(kdvtop1-(nettutarsi*fkdv)/100);
		            	
		            	txtkdv1top.setText(kdvtop1.toString());
		            }else if (txtkdv2.getText().toString().equals(kdvsi.toString())){
		            	kkdv=Float.parseFloat(txtkdv2.getText().toString());
		            	kdvtop2=Float.parseFloat(txtkdv2top.getText().toString());
		            	
		            	kdvtop2=(kdvtop2-(nettutarsi*kkdv)/100);
		            	
		            	txtkdv2top.setText(kdvtop2.toString());
		            }else{
		            	Toast.makeText(YeniTeklifEkle.this, getString(R.string.kdvuyari),Toast.LENGTH_LONG).show();
		            }
		            
		            toptutar=Float.parseFloat(txttoptutar.getText().toString());
		            aratutar=Float.parseFloat(txtaratutar.getText().toString());
		            isktoplam=Float.parseFloat(txttoplamiskonto.getText().toString());
		            
		            // Example: with totals of 300 gross and 250 net, deleting a line of 120 gross
		            // and 100 net leaves 180 and 150, so the discount becomes 30.
		            toptutar=(toptutar-tutartlsi);
		            aratutar=(aratutar-nettutarsi);
		            isktoplam=(toptutar-aratutar);
		            
		            txtaratutar.setText(aratutar.toString().replace(",","."));
		            txttoplamiskonto.setText(isktoplam.toString().replace(",","."));
		            // The gross total is written last, so its watcher recomputes the grand total
		            // from the net and VAT fields that were already updated.
		            txttoptutar.setText(toptutar.toString().replace(",","."));
		            
		            // Recounts the lines per VAT slot. A slot whose rate no longer appears on any
		            // line is reset to "0", so the next added line can claim it; the slot's total
		            // text is left unchanged.
		            if(kullanilan_malzemeler.size()>0){
		            	kdv1say=0;
		            	kdv2say=0;
		            	for(int i=0;i<kullanilan_malzemeler.size();i++){
		            		KullanilanMalzemeModel kalem = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
			            	if(kalem.getKdv().toString().equals(txtkdv1.getText().toString()))
				            {
				            	kdv1say++;
				            }
			            	if(kalem.getKdv().toString().equals(txtkdv2.getText().toString()))
				            {
				            	kdv2say++;
				            }
		            	}
		            	if(kdv1say==0){
		            		txtkdv1.setText("0");
		            	}
			            if(kdv2say==0){
		            		txtkdv2.setText("0");
		            	}
		            }else{
		            	// With no lines left, both rate slots, their totals and the grand total
		            	// all return to "0".
		            	txtkdv1.setText("0");
		            	txtkdv2.setText("0");
		            	txtkdv1top.setText("0");
		            	txtkdv2top.setText("0");
		            	txtgentop.setText("0");
		            }
		        }
		      })
		    .setNegativeButton(getString(R.string.vazgec),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int which) {
		        	
		        	dialog.cancel();
		        }
		      });
		    
		      // create alert dialog
		      AlertDialog alertDialog = alertDialogBuilder.create();
		 
		      // show it
		      alertDialog.show();
			     
					// Returning true consumes the long press, so the normal item click does not
					// fire as well.
					return true;
				
	        	
	        }
	        
       });
		// Recomputes the grand total whenever the gross total text changes. Every totals update
		// therefore ends by writing txttoptutar, after the other fields.
		txttoptutar.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				toptutar=Float.parseFloat(txttoptutar.getText().toString());
				isktoplam=Float.parseFloat(txttoplamiskonto.getText().toString());
				aratutar=Float.parseFloat(txtaratutar.getText().toString());
				
				kdvtop1=Float.parseFloat(txtkdv1top.getText().toString());
				kdvtop2=Float.parseFloat(txtkdv2top.getText().toString());
				kdvtoplam=(kdvtop1+kdvtop2);
				
				isktoplam=(toptutar-aratutar);
				// Grand total is the net total plus both VAT slots; for example, net 150 with slot
				// totals 18 and 4 gives 172.00.
				gentop=(aratutar+kdvtoplam);
				
				// String.format follows the default locale and may write a comma as the decimal
				// separator. Replacing it keeps the text readable by Float.parseFloat and new
				// Double.
				txtgentop.setText(String.format("%.2f", gentop).replace(",", "."));
				
				
			}
		});
		txtkabultar.setLongClickable(false);
		txtkabuleden.setLongClickable(false);

    }
    /**
     * Performs a blocking SOAP call, so it runs only from EvrakNoGetir's background thread. It
     * sends the licence as firmakodu and reads the first property of the response body. A
     * non-empty value replaces evrakno, an empty one leaves it unchanged, and any exception sets
     * it to "".
     */
    @SuppressWarnings("deprecation")
	public String EvrakNo() {

    	try {
			String METHOD_NAME = "TeklifEvrakNo";
			String SOAP_ACTION = "http://service.vendor.example/" + METHOD_NAME;

			String URL="";

			URL=NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://service.vendor.example/",METHOD_NAME);
			
			request.addProperty("firmakodu", lisans);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 use the element style that ASP.NET web services expect.
			envelope.dotNet=true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug =true;
			
			envelope.getResponse();			 
			// The response body is read directly, and its first property is the document number
			// text.
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			if(resultsRequestSOAP.getProperty(0).toString().length()>0){
				evrakno = resultsRequestSOAP.getProperty(0).toString();
				
			}
			
			
		} catch (Exception e) {
			evrakno="";
			Log.d("TEMA", e.toString());
		}

		return evrakno;

	}
    
    
    @Override
    
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yeniteklif_menu, menu);
        
        // Print is hidden only when teklifyolu equals the literal "anyType{}", the text ksoap2
        // produces when an empty element is turned into a string. An empty or missing preference
        // still shows the item.
        if(teklifyolu.equals("anyType{}")){
        	menu.findItem(R.id.teklifyazdir).setVisible(false);	
        }else{
        	menu.findItem(R.id.teklifyazdir).setVisible(true);
        }
        
        
        return true;
    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Three actions are handled: save, print and add line.
		switch (id) {
		case R.id.teklifkaydet:
			
			try{
				// At least one line is required. An empty fisno (or "0" after a failed save) means no header is stored yet, so
				// the header is inserted; otherwise the stored header is updated. In both cases
				// the lines are sent afterwards.
				if(lv1.getCount()>0){ 
					if(fisno.toString().length()>0 && !fisno.equals("0")){
						new TeklifGuncelle().execute();
					}else{
						new TeklifKaydet().execute();
					}
			    }else{
				    SnackBar.make(coordinatorLayout,getString(R.string.teklifkalemigirilmemis),Snackbar.LENGTH_LONG).show();
			    }
			}catch(Exception e){
				e.printStackTrace();
			}
			return true;
		
		// Printing passes the customer code, the current fisno and the displayed document number.
		// Before the first save, fisno is still empty.
		case R.id.teklifyazdir:
			try {

				Intent intent = new Intent(this, TeklifYazdir.class);
				intent.putExtra("kodu", kodu);
				intent.putExtra("fisno", fisno);
				intent.putExtra("evrakno", txtevrakno.getText().toString());
				startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;

		// Request code 3. The new line's values come back in onActivityResult, which appends the
		// line and adds it to the totals.
		case R.id.tekharstokekle:
			
			try {													
				Intent intent = new Intent(this, YeniTeklifEkleStokEkle.class);				
				startActivityForResult(intent, 3);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		}

		// Unhandled items are also reported as consumed.
		return true;
	}
    /**
     * Performs a blocking SOAP update of the stored header identified by fisno, run from
     * TeklifGuncelle's background thread. Header values are read directly from the views, so every
     * amount field must hold a parseable number or the call fails through the catch. A response
     * containing the failure text, or any exception, sets fisno to "0"; any other response text
     * becomes the new fisno. Callers check the field rather than the return value.
     */
    public String Guncelle(){
    	try {
    		MarshalBase64 marshalBase64=new MarshalBase64();
    		MarshalDouble marshalDouble=new MarshalDouble();
    		String METHOD_NAME = "TeklifGuncelle";
			String SOAP_ACTION = "http://service.vendor.example/" + METHOD_NAME;

			String URL="";

			URL=NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://service.vendor.example/",METHOD_NAME);
			
			request.addProperty("fisno",fisno.toString());
			// Sends the Calendar's time, not the displayed text. The MarshalDate registered below
			// is what lets a Date be serialized.
			request.addProperty("tarih", new Date(takvim.getTimeInMillis()));
			// The header currency code is always sent as "L".
			request.addProperty("dovkod", "L");
			request.addProperty("evrakno", txtevrakno.getText().toString());
			request.addProperty("hazirlayan", txthazirlayan.getText().toString());
			request.addProperty("gorusulen", txtgorusulen.getText().toString());
			
			// An empty date field is sent as an empty string in place of a date.
			if(txtgecertar.getText().toString().length()>0){
				request.addProperty("gecertar", new Date(takvim1.getTimeInMillis()));
			}else{
				request.addProperty("gecertar", "");
			}
			if(txtkabultar.getText().toString().length()>0){
				request.addProperty("kabultar", new Date(takvim2.getTimeInMillis()));
			}else{
				request.addProperty("kabultar", "");
			}
			
			request.addProperty("toptutar", new Double(txttoptutar.getText().toString()));
			// kdvtoplam is the sum of both slot totals; for example, 18 + 4 gives 22.
			request.addProperty("kdvtoplam",new Double(txtkdv1top.getText().toString())+new Double(txtkdv2top.getText().toString()));
			request.addProperty("kdvtop1", new Double(txtkdv1top.getText().toString()));
			request.addProperty("kdvtop2", new Double(txtkdv2top.getText().toString()));
			request.addProperty("gentop", new Double(txtgentop.getText().toString()));
			// Both gentop and gentopc carry the same displayed grand total.
			request.addProperty("gentopc", new Double(txtgentop.getText().toString()));
			request.addProperty("fkdv", new Double(txtkdv1.getText().toString()));
			request.addProperty("kkdv", new Double(txtkdv2.getText().toString()));
			request.addProperty("aratutar", new Double(txtaratutar.getText().toString()));
			request.addProperty("isktutar", new Double(txttoplamiskonto.getText().toString()));
			request.addProperty("teklifkonu", txtteklifkonu.getText().toString());
			request.addProperty("odemesekli", txtodemesekli.getText().toString());
			// Each status box is sent as "E" when checked and "H" otherwise.
			if(swtakipte.isChecked()){
				request.addProperty("takipte", "E");
			}else{
				request.addProperty("takipte", "H");
			}
			if(swvazgecildi.isChecked()){
				request.addProperty("vazgecildi", "E");
			}else{
				request.addProperty("vazgecildi", "H");
			}
			if(swrakipsat.isChecked()){
				request.addProperty("rakipsat", "E");
			}else{
				request.addProperty("rakipsat", "H");
			}
			if(swrevizyon.isChecked()){
				request.addProperty("revizyon", "E");
			}else{
				request.addProperty("revizyon", "H");
			}
			if(swtekkabul.isChecked()){
				request.addProperty("tekkabul", "E");
			}else{
				request.addProperty("tekkabul", "H");
			}
			if(swteslimedildi.isChecked()){
				request.addProperty("teslimedildi", "E");
			}else{
				request.addProperty("teslimedildi", "H");
			}
			request.addProperty("hazirlaya2", txthazirlaya2.getText().toString());
			request.addProperty("kabuleden", txtkabuleden.getText().toString());
			request.addProperty("aciklama", txtaciklama.getText().toString());
			request.addProperty("firmakodu", lisans);
			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=true;
			
			// Registering these marshals lets ksoap2 serialize the Date and Double properties
			// above; without them the call fails on those types.
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			MarshalDouble md2 = new MarshalDouble();
			md2.register(envelope);

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug =true;
			
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			// Only the failure text is checked. Any other answer, including an unexpected message,
			// is taken as the offer number.
			if(resultsRequestSOAP.getProperty(0).toString().contains("Teklif Güncellenemedi")){
				fisno="0";
			}else{
				fisno = resultsRequestSOAP.getProperty(0).toString();
				if(fisno!="0"){
					return fisno;
				}
			}
		} catch (Exception e) {
			
			fisno="0";
			
		}

		return fisno;
		
    }
    /**
     * Inserts a new header for customer kodu. It sends the same fields and handles the result the
     * same way as Guncelle, except that its failure text differs and is logged.
     */
    public String Kaydet(){
    	try {
    		MarshalBase64 marshalBase64=new MarshalBase64();
    		MarshalDouble marshalDouble=new MarshalDouble();
    		String METHOD_NAME = "TeklifEkle";
			String SOAP_ACTION = "http://service.vendor.example/" + METHOD_NAME;

			String URL="";

			URL=NAMESPACE+"mservice.asmx";

			SoapObject request = new SoapObject("http://service.vendor.example/",METHOD_NAME);
			
			// The insert is keyed by the customer code from the launching intent, not by fisno,
			// which does not exist yet.
			request.addProperty("kodu",kodu.toString());
			request.addProperty("tarih", new Date(takvim.getTimeInMillis()));
			request.addProperty("dovkod", "L");
			request.addProperty("evrakno", txtevrakno.getText().toString());
			request.addProperty("hazirlayan", txthazirlayan.getText().toString());
			request.addProperty("gorusulen", txtgorusulen.getText().toString());
			
			if(txtgecertar.getText().toString().length()>0){
				request.addProperty("gecertar", new Date(takvim1.getTimeInMillis()));
			}else{
				request.addProperty("gecertar", "");
			}
			if(txtkabultar.getText().toString().length()>0){
				request.addProperty("kabultar", new Date(takvim2.getTimeInMillis()));
			}else{
				request.addProperty("kabultar", "");
			}
			
			request.addProperty("toptutar", new Double(txttoptutar.getText().toString()));
			request.addProperty("kdvtoplam",new Double(txtkdv1top.getText().toString())+new Double(txtkdv2top.getText().toString()));
			request.addProperty("kdvtop1", new Double(txtkdv1top.getText().toString()));
			request.addProperty("kdvtop2", new Double(txtkdv2top.getText().toString()));
			request.addProperty("gentop", new Double(txtgentop.getText().toString()));
			request.addProperty("gentopc", new Double(txtgentop.getText().toString()));
			request.addProperty("fkdv", new Double(txtkdv1.getText().toString()));
			request.addProperty("kkdv", new Double(txtkdv2.getText().toString()));
			request.addProperty("aratutar", new Double(txtaratutar.getText().toString()));
			request.addProperty("isktutar", new Double(txttoplamiskonto.getText().toString()));
			request.addProperty("teklifkonu", txtteklifkonu.getText().toString());
			request.addProperty("odemesekli", txtodemesekli.getText().toString());

			if(swtakipte.isChecked()){
				request.addProperty("takipte", "E");
			}else{
				request.addProperty("takipte", "H");
			}
			if(swvazgecildi.isChecked()){
				request.addProperty("vazgecildi", "E");
			}else{
				request.addProperty("vazgecildi", "H");
			}
			if(swrakipsat.isChecked()){
				request.addProperty("rakipsat", "E");
			}else{
				request.addProperty("rakipsat", "H");
			}
			if(swrevizyon.isChecked()){
				request.addProperty("revizyon", "E");
			}else{
				request.addProperty("revizyon", "H");
			}
			if(swtekkabul.isChecked()){
				request.addProperty("tekkabul", "E");
			}else{
				request.addProperty("tekkabul", "H");
			}
			if(swteslimedildi.isChecked()){
				request.addProperty("teslimedildi", "E");
			}else{
				request.addProperty("teslimedildi", "H");
			}
			request.addProperty("hazirlaya2", txthazirlaya2.getText().toString());
			request.addProperty("kabuleden", txtkabuleden.getText().toString());
			request.addProperty("aciklama", txtaciklama.getText().toString());
			request.addProperty("firmakodu", lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet=true;
			
			MarshalDate md = new MarshalDate();
			md.register(envelope);
			
			MarshalDouble md2 = new MarshalDouble();
			md2.register(envelope);

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug =true;
			
			
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			
			// On the failure text, fisno becomes "0", so TeklifKaydet shows the failure message
			// and no lines are sent.
			if(resultsRequestSOAP.getProperty(0).toString().contains("Teklif Kaydedilemedi")){
				fisno="0";
				Log.d("Servis Hatası",resultsRequestSOAP.getProperty(0).toString());
			}else{
				fisno = resultsRequestSOAP.getProperty(0).toString();
				if(fisno!="0"){
					return fisno;
				}
			}
		} catch (Exception e) {
			
			fisno="0";
			
		}

		return fisno;
		
    }
    
    /**
     * Sends each line as its own TeklifKalemiEkle call under the current fisno, along with the
     * total line count. At least one line must have been added, since kullanilan_malzemeler stays
     * null until then. tekharsonuc is overwritten per line and cleared after the loop if any
     * line failed, so success is reported only when every line was saved.
     */
    public String SiphKaydet() {
        boolean hata = false;

        for (int i = 0; i < kullanilan_malzemeler.size(); i++) {

        	// Items are read from the list view's adapter, which is built from
        	// kullanilan_malzemeler, so index i refers to the same line in both.
        	KullanilanMalzemeModel searchResults = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);

            tekharstokkod = searchResults.getStokkod().toString();
            tekharmiktar = searchResults.getCounter().toString();
            tekharbirim = searchResults.getBirim().toString();
            tekharfiyat = searchResults.getSatfiyat().toString();
            tekhardovkod = searchResults.getSatpcns().toString();
            tekhartutar = searchResults.getTutar().toString();
            tekhartutartl = searchResults.getTutartl().toString();
            tekharkdv = searchResults.getKdv().toString();
            tekharisk1 = searchResults.getIskonto().toString();
            tekharisk2 = searchResults.getIskonto2().toString();
            tekharisk3 = searchResults.getIskonto3().toString();
            tekharnettutar = searchResults.getNettutar().toString();
            
            
            try {
        		MarshalBase64 marshalBase64=new MarshalBase64();
        		MarshalDouble marshalDouble=new MarshalDouble();
    			String METHOD_NAME = "TeklifKalemiEkle";
    			String SOAP_ACTION = "http://service.vendor.example/" + METHOD_NAME;

    			String URL="";

    			URL=NAMESPACE+"mservice.asmx";

    			SoapObject request = new SoapObject("http://service.vendor.example/",METHOD_NAME);
    			
    			// Every line is tied to its header through fisno, so Kaydet or Guncelle must have
    			// succeeded first.
    			request.addProperty("fisno",fisno);			
    			request.addProperty("tarih", new Date(takvim.getTimeInMillis()));
    			request.addProperty("stokkod", tekharstokkod.toString());
    			// Quantity, unit and VAT rate are sent as strings, while amounts are sent as
    			// Double. The model's amount strings must parse as numbers, or that line fails
    			// through the catch and marks the run as failed.
    			request.addProperty("miktar", tekharmiktar.toString());
    			request.addProperty("birim", tekharbirim.toString());
    			request.addProperty("fiyat", new Double(tekharfiyat.toString()));
    			request.addProperty("dovkod", tekhardovkod.toString());
    			request.addProperty("tutar", new Double(tekhartutar.toString()));
    			request.addProperty("tutartl", new Double(tekhartutartl.toString()));
    			request.addProperty("kdv", tekharkdv.toString());
    			request.addProperty("iskonto1", new Double(tekharisk1.toString()));
    			request.addProperty("iskonto2", new Double(tekharisk2.toString()));
    			request.addProperty("iskonto3", new Double(tekharisk3.toString()));
    			request.addProperty("nettutar", new Double(tekharnettutar.toString()));
    			// The total line count is sent with each line, not only once.
    			request.addProperty("size",String.valueOf(kullanilan_malzemeler.size()));
    			request.addProperty("firmakodu", lisans);
    			

    			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    			envelope.dotNet=true;
    			
    			MarshalDate md = new MarshalDate();
    			md.register(envelope);
    			
    			MarshalDouble md2 = new MarshalDouble();
    			md2.register(envelope);

    			envelope.setOutputSoapObject(request);

    			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

    			androidHttpTransport.call(SOAP_ACTION, envelope);
    			androidHttpTransport.debug =true;
    			
    			
    			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
    			
    			// Success requires the exact success text. Any other answer is logged and marks
    			// the whole run as failed.
    			if(resultsRequestSOAP.getProperty(0).toString().equals("Teklif Kaydedildi")){
    				tekharsonuc = resultsRequestSOAP.getProperty(0).toString();
    			}else{
    				Log.d("Servis Hatası Kalemler",resultsRequestSOAP.getProperty(0).toString());
    				tekharsonuc="";
    				hata = true;
    			}
    		} catch (Exception e) {
    			
    			tekharsonuc="";
    			hata = true;
    			
    		}

        }
        if (hata) {
            tekharsonuc = "";
        }

        return tekharsonuc;

    }
    
    /**
     * The intent extras must contain kodu and firma. kodu is kept for the insert and for the
     * contact pickers.
     */
    private void Bundle_ile_alinanlar() {
        Bundle sonuc = new Bundle();
        sonuc = getIntent().getExtras();
        kodu=sonuc.getString("kodu");
        txtkodu.setText(sonuc.getString("kodu"));
        txtfirma.setText(sonuc.getString("firma"));
    }

    /**
     * Binds every view field. It must run after setContentView and before any listener setup or
     * text writes in onCreate.
     */
    private void Kontroller(){
        txtkodu=(EditText)findViewById(R.id.edittext_teklifkodu);
        txtfirma=(EditText)findViewById(R.id.edittext_tekliffirma);
        txttarih=(EditText)findViewById(R.id.edittext_tekliftarih);
        txthazirlayan=(EditText)findViewById(R.id.edittext_teklifhazirlayan);
        txtgorusulen=(EditText)findViewById(R.id.edittext_teklifgorusulen);
        txtodemesekli=(EditText)findViewById(R.id.edittext_teklifodemesekli);
        txtteklifkonu=(EditText)findViewById(R.id.edittext_teklifteklifkonu);
        txtgecertar=(EditText)findViewById(R.id.edittext_teklifgecertar);
        
        swtakipte=(CheckBox)findViewById(R.id.switch_takipte);
        swvazgecildi=(CheckBox)findViewById(R.id.switch_vazgecildi);
        swrakipsat=(CheckBox)findViewById(R.id.switch_rakipsat);
        swrevizyon=(CheckBox)findViewById(R.id.switch_revizyon);
        swtekkabul=(CheckBox)findViewById(R.id.switch_tekkabul);
        swteslimedildi=(CheckBox)findViewById(R.id.switch_teslimedildi);
        
        txtkabultar=(EditText)findViewById(R.id.edittext_teklifkabultar);
        txtkabuleden=(EditText)findViewById(R.id.edittext_teklifkabuleden);
        txthazirlaya2=(EditText)findViewById(R.id.edittext_teklifhazirlaya2);
        txtaciklama=(EditText)findViewById(R.id.edittext_teklifaciklama);
        
        
        txttoptutar=(EditText)findViewById(R.id.edittext_tekliftoptutar);
        txttoplamiskonto=(EditText)findViewById(R.id.edittext_teklifiskontotoplam);
        txtaratutar=(EditText)findViewById(R.id.edittext_teklifaratutar);
        
        txtkdv1=(EditText)findViewById(R.id.edittext_tekliffkdv);
        txtkdv1top=(EditText)findViewById(R.id.edittext_teklifkdvtop1);
        
        txtkdv2=(EditText)findViewById(R.id.edittext_teklifkkdv);
        txtkdv2top=(EditText)findViewById(R.id.edittext_teklifkdvtop2);
        txtgentop=(EditText)findViewById(R.id.edittext_teklifgentop);
        
        txtevrakno=(EditText)findViewById(R.id.edittext_teklifevrakno);
        
        
        lv1=(ListView) findViewById(R.id.listview);

        coordinatorLayout= (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    /**
     * Builds one model from the fields last filled by request code 3 and appends it to results,
     * returning that same list, so the list grows by one line per add.
     */
    private ArrayList<KullanilanMalzemeModel> GetSearchResults() {

        KullanilanMalzemeModel malzeme = new KullanilanMalzemeModel();
        malzeme.setStokkod(stokkod);
        malzeme.setStokadi(stokadi);
        malzeme.setBirim(birim);
        malzeme.setCounter(miktar);
        malzeme.setKdv(kdv);
        malzeme.setKur(dovkur);
        malzeme.setSatfiyat(fiyat);
        malzeme.setSatpcns(dovkod);
        malzeme.setTutar(tutar);
        malzeme.setTutartl(tutartl);
        malzeme.setIskonto(iskonto1);
        malzeme.setIskonto2(iskonto2);
        malzeme.setIskonto3(iskonto3);
        malzeme.setNettutar(nettutar);
        results.add(malzeme);
        
        

        return results;
    }
    @SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent returnedIntent) {
        // Dispatches by request code. resultCode is not checked, so any non-null returned intent
        // is applied, while a null one leaves the screen unchanged.
        super.onActivityResult(requestCode, resultCode, returnedIntent);
         
        if (requestCode == 1){
            if (returnedIntent != null) {
                
            	String perskodu = returnedIntent.getStringExtra("PERSKODU");
            	
            	txthazirlaya2.setText(perskodu);
        	}
        }
        if (requestCode == 2){
            if (returnedIntent != null) {
                
            	String kisiadi = returnedIntent.getStringExtra("KISIADI");
            	
            	txtgorusulen.setText(kisiadi);
        	}
        }
        if (requestCode == 5){
            if (returnedIntent != null) {
                
            	String konu = returnedIntent.getStringExtra("TEKLIFKONU");
            	
            	txtteklifkonu.setText(konu);
        	}
        }
        if (requestCode == 6){
            if (returnedIntent != null) {
                
            	String kisiadi = returnedIntent.getStringExtra("KISIADI");
            	
            	txtkabuleden.setText(kisiadi);
        	}
        }
        // Request code 3: stores the returned values in fields, appends a line built from them,
        // then adds its VAT, gross and net amounts to the totals.
        if (requestCode == 3){
            if (returnedIntent != null) {
            	
            	stokkod = returnedIntent.getStringExtra("stokkod");
				stokadi = returnedIntent.getStringExtra("stokadi");
				miktar = returnedIntent.getStringExtra("stokmiktar");				
				birim = returnedIntent.getStringExtra("stokbirim");
				fiyat = returnedIntent.getStringExtra("stokfiyat");
				tutar = returnedIntent.getStringExtra("stoktutar");
				dovkod = returnedIntent.getStringExtra("stokpcinsi");
				dovkur = returnedIntent.getStringExtra("stokdovkur");
				tutartl = returnedIntent.getStringExtra("stoktutartl");				
				kdv = returnedIntent.getStringExtra("stokkdv");				
				iskonto1 = returnedIntent.getStringExtra("iskonto1");
				iskonto2 = returnedIntent.getStringExtra("iskonto2");
				iskonto3 = returnedIntent.getStringExtra("iskonto3");
				nettutar = returnedIntent.getStringExtra("nettutar");
				
            	kullanilan_malzemeler = GetSearchResults();
	            
	            lv1.setAdapter(new KullanilanMalzemeAdapter(this, kullanilan_malzemeler));
	            
	            ffiyat=Float.parseFloat(nettutar.toString());
	            
	            // Chooses a VAT slot: slot 1 if it is still "0" or already holds this rate,
	            // otherwise slot 2 by the same rule, otherwise a warning and no VAT is added.
	            // Example: lines at 18, 8 and then 1 go to slot 1, slot 2 and the warning.
	            if(txtkdv1.getText().toString().equals("0") || txtkdv1.getText().toString().equals(kdv)){
	            	txtkdv1.setText(kdv.toString().replace(",","."));
	            	fkdv=Float.parseFloat(txtkdv1.getText().toString());
	            	kdvtop1=Float.parseFloat(txtkdv1top.getText().toString());
	            	// Example: net 100 at rate 18 adds 100 × 18 / 100 = 18.0 to the slot total.
	            	kdvtop1+=(ffiyat*fkdv)/100;
	            	txtkdv1top.setText(kdvtop1.toString().replace(",","."));
	            }else if (txtkdv2.getText().toString().equals("0") || txtkdv2.getText().toString().equals(kdv)){
	            	txtkdv2.setText(kdv.toString().replace(",","."));
	            	kkdv=Float.parseFloat(txtkdv2.getText().toString());
	            	kdvtop2=Float.parseFloat(txtkdv2top.getText().toString());
	            	kdvtop2+=(ffiyat*kkdv)/100;
	            	txtkdv2top.setText(kdvtop2.toString().replace(",","."));
	            }else{
	            	Toast.makeText(YeniTeklifEkle.this, getString(R.string.kdvuyari),Toast.LENGTH_LONG).show();
	            }			        					
				
				tutartlsi=Float.parseFloat(tutartl);
				nettutarsi=Float.parseFloat(nettutar.toString());
				
				toptutar=Float.parseFloat(txttoptutar.getText().toString());
	            aratutar=Float.parseFloat(txtaratutar.getText().toString());
	            isktoplam=Float.parseFloat(txttoplamiskonto.getText().toString());
	            
	            // Example: adding a line of 120 gross and 100 net to zero totals gives 120 gross,
	            // 100 net and a discount of 20.
	            toptutar=(toptutar+tutartlsi);
	            aratutar=(aratutar+nettutarsi);
	            isktoplam=(toptutar-aratutar);
				
				txtaratutar.setText(aratutar.toString().replace(",","."));
	            txttoplamiskonto.setText(isktoplam.toString().replace(",","."));
				// The gross total is written last, so the watcher sees the updated net and VAT
				// fields.
				txttoptutar.setText(toptutar.toString().replace(",","."));
            }
        }
        
        // Request code 4 applies an edit as remove-then-add. The line's old share is subtracted
        // from the totals, the model is overwritten in place, and the new values are added back
        // using the same slot rule as request code 3.
        if (requestCode == 4){
            if (returnedIntent != null) {
            	
            	KullanilanMalzemeModel searchResults = (KullanilanMalzemeModel) lv1.getItemAtPosition(pozisyon);
            	
            	tutartlsi=Float.parseFloat(searchResults.getTutartl().toString());
            	nettutarsi=Float.parseFloat(searchResults.getNettutar().toString());
            	
            	toptutar=Float.parseFloat(txttoptutar.getText().toString());
            	kdvtop1=Float.parseFloat(txtkdv1top.getText().toString());
            	kdvtop2=Float.parseFloat(txtkdv2top.getText().toString());
            	
            	fkdvsi=Float.parseFloat(searchResults.getKdv().toString());
            	
            	// The old VAT is removed from the slot whose rate matches the line's old rate. If
            	// no slot matches, only a warning is shown.
            	if(txtkdv1.getText().toString().equals(searchResults.getKdv().toString())){
	            	kdvtop1=(kdvtop1-(nettutarsi*fkdvsi)/100);
	            }else if (txtkdv2.getText().toString().equals(searchResults.getKdv().toString())){
	            	kdvtop2=(kdvtop2-(nettutarsi*fkdvsi)/100);
	            }else{
	            	Toast.makeText(YeniTeklifEkle.this, getString(R.string.kdvuyari),Toast.LENGTH_LONG).show();
	            }
            	
            	toptutar=(toptutar-tutartlsi);
            	aratutar=(aratutar-nettutarsi);
            	
            	// Writes the intermediate totals. Setting txttoptutar fires the grand-total
            	// watcher here, and it fires again after the new values are added.
            	txtkdv1top.setText(kdvtop1.toString().replace(",","."));
	            txtkdv2top.setText(kdvtop2.toString().replace(",","."));
            	txtaratutar.setText(aratutar.toString().replace(",","."));
            	txttoptutar.setText(toptutar.toString().replace(",","."));
            	
	            
                // The model is changed in place, so the shared list already holds the new values
                // when the adapter is rebuilt.
                searchResults.setStokkod(returnedIntent.getStringExtra("stokkod"));
				searchResults.setStokadi(returnedIntent.getStringExtra("stokadi"));
				searchResults.setCounter(returnedIntent.getStringExtra("stokmiktar"));
				searchResults.setBirim(returnedIntent.getStringExtra("stokbirim"));
				searchResults.setKdv(returnedIntent.getStringExtra("stokkdv"));
				searchResults.setKur(returnedIntent.getStringExtra("stokdovkur"));
				searchResults.setSatfiyat(returnedIntent.getStringExtra("stokfiyat"));
				searchResults.setSatpcns(returnedIntent.getStringExtra("stokpcinsi"));
				searchResults.setTutar(returnedIntent.getStringExtra("stoktutar"));
				searchResults.setTutartl(returnedIntent.getStringExtra("stoktutartl"));
				searchResults.setIskonto(returnedIntent.getStringExtra("iskonto1"));
				searchResults.setIskonto2(returnedIntent.getStringExtra("iskonto2"));
				searchResults.setIskonto3(returnedIntent.getStringExtra("iskonto3"));
				searchResults.setNettutar(returnedIntent.getStringExtra("nettutar"));
				
				lv1.setAdapter(new KullanilanMalzemeAdapter(this, kullanilan_malzemeler));
				
				ffiyat=Float.parseFloat(searchResults.getNettutar().toString());
				// kdv is set to the edited line's new rate, so the slot check below uses that
				// rate.
				kdv=searchResults.getKdv().toString();
	            
	            if(txtkdv1.getText().toString().equals("0") || txtkdv1.getText().toString().equals(kdv)){
	            	txtkdv1.setText(kdv.toString().replace(",","."));
	            	fkdv=Float.parseFloat(txtkdv1.getText().toString());
	            	kdvtop1=Float.parseFloat(txtkdv1top.getText().toString());
	            	kdvtop1+=(ffiyat*fkdv)/100;
	            	txtkdv1top.setText(kdvtop1.toString().replace(",","."));
	            }else if (txtkdv2.getText().toString().equals("0") || txtkdv2.getText().toString().equals(kdv)){
	            	txtkdv2.setText(kdv.toString().replace(",","."));
	            	kkdv=Float.parseFloat(txtkdv2.getText().toString());
	            	kdvtop2=Float.parseFloat(txtkdv2top.getText().toString());
	            	kdvtop2+=(ffiyat*kkdv)/100;
	            	txtkdv2top.setText(kdvtop2.toString().replace(",","."));
	            }else{
	            	Toast.makeText(YeniTeklifEkle.this, getString(R.string.kdvuyari),Toast.LENGTH_LONG).show();
	            }
				
				
				tutartlsi=Float.parseFloat(searchResults.getTutartl().toString());
	            nettutarsi=Float.parseFloat(searchResults.getNettutar().toString());
	            
	            toptutar=Float.parseFloat(txttoptutar.getText().toString());
	            aratutar=Float.parseFloat(txtaratutar.getText().toString());
	            isktoplam=Float.parseFloat(txttoplamiskonto.getText().toString());
	            
	            toptutar=(toptutar+tutartlsi);
	            aratutar=(aratutar+nettutarsi);
	            isktoplam=(toptutar-aratutar);
	            
	            txtaratutar.setText(aratutar.toString().replace(",","."));
	            txttoplamiskonto.setText(isktoplam.toString().replace(",","."));
	            txttoptutar.setText(toptutar.toString().replace(",","."));
            	
				
            }
        }
    }
    /**
     * Runs Kaydet off the main thread. If fisno is not "0", it chains TeklifKalemiKaydet to send
     * the lines; otherwise it shows the save failure.
     */
    private class TeklifKaydet extends AsyncTask<String, String, String> {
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
		protected String doInBackground(String... params) {
			
            return Kaydet();
		}

		@Override
		protected void onPostExecute(String result) {

            // The dialog is dismissed before chaining, because the next task replaces pd with its
            // own dialog.
            pd.dismiss();

            // Checks the fisno field that Kaydet set, not the returned result.
            if (!"0".equals(fisno)) {
                new TeklifKalemiKaydet().execute();
            }else{
            	SnackBar.make(coordinatorLayout, getString(R.string.teklifkaydedilemedi),Snackbar.LENGTH_SHORT).show();
            }
		}
	}
    /**
     * Sends all lines through SiphKaydet once a header insert or update has left a valid fisno.
     */
    private class TeklifKalemiKaydet extends AsyncTask<String, String, String> {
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
		protected String doInBackground(String... params) {

			return SiphKaydet();
		}

		@Override
		protected void onPostExecute(String result) {

            pd.dismiss();

            // Reports success from tekharsonuc, which is set only when every line was saved.
            if (tekharsonuc.length() > 0) {
                SnackBar.make(coordinatorLayout,getString(R.string.teklifkaydedildi),Snackbar.LENGTH_SHORT).show();
            }else{
            	SnackBar.make(coordinatorLayout,getString(R.string.teklifkaydedilemedi),Snackbar.LENGTH_SHORT).show();
            }
		}
	}
    /**
     * Runs Guncelle off the main thread, then sends the lines again under the same fisno if the
     * update succeeded.
     */
    private class TeklifGuncelle extends AsyncTask<String, String, String> {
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
		protected String doInBackground(String... params) {

			return Guncelle();
		}

		@Override
		protected void onPostExecute(String result) {

            pd.dismiss();

            if (!"0".equals(fisno)) {
            	new TeklifKalemiKaydet().execute();
            }else{
            	SnackBar.make(coordinatorLayout,getString(R.string.teklifguncellenemedi),Snackbar.LENGTH_SHORT).show();
            }
		}
	}
    /**
     * Runs EvrakNo off the main thread behind the shared progress dialog.
     */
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
		protected String doInBackground(String... params) {

			return EvrakNo();
		}

		@Override
		protected void onPostExecute(String result) {

            pd.dismiss();

            // Leaves whatever the user typed when the service returned nothing or failed.
            if (evrakno.length() > 0) {
               txtevrakno.setText(evrakno.toString());
            }
		}
	}

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (pd2 != null && pd2.isShowing()) {
            pd2.dismiss();
        }
        super.onDestroy();
    }
}
