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
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Aciksiparislerimdetayi extends AnaMenu {

    /**
     * The activity itself, kept so the AsyncTask inner classes can build their progress dialogs
     * with it.
     */
    Context context;
    CoordinatorLayout coordinatorLayout;
    /**
     * Base address read from preferences; each service URL is this value plus "mservice.asmx".
     * Every SOAP method declares a local NAMESPACE constant that hides this field, which is why
     * the URL is built from this.NAMESPACE, or from Aciksiparislerimdetayi.this.NAMESPACE inside
     * the list task.
     */
    String NAMESPACE;
    /**
     * Read from preferences and sent as "kno", only by Yazdirma.
     */
    String KNO;
    int ilk = 1;
    /**
     * son is sent as the number of lines to return. The scroll listener raises ilk and son by 50
     * together, so the first list request asks for 50 lines and the next for 100.
     */
    int son = 50;
    /**
     * How many lines the service has sent so far. Each reply holds every line up to son, so only
     * the lines past this count are added, and lines added or removed here stay as they are.
     */
    int yuklenen = 0;
    int sayi = 0;
    int siphno = 0;
    /**
     * Set to true once a list reply leaves fewer lines than son, which means the last page has
     * arrived. While it is true, the scroll listener starts no further page loads.
     */
    Boolean loadingMore = false;

    /**
     * lisans goes out as "firmakodu" in every request and is passed to the line editor.
     * siparisyolu only decides whether the print menu item is visible.
     */
    String lisans,siparisyolu;

    /**
     * Header values written by Yazdirma on the background thread and copied into the EditTexts by
     * DetayYazdirma.onPostExecute. Text fields default to "" and amounts to "0.00" when the reply
     * holds no value.
     */
    String kodu, firma, evrakno, starih, stermintar, sevktarihi, teslimtarihi, sevkyeri, odemesekli, sipveren, sipalan, toptutar, fiskonto, iskyuzde, siskonto, satisktut, isktutar, aratutar, kdv1, kdv1top, kdv2, kdv2top, gentop;

    /**
     * Scratch values for a single line, filled from a list row or from the add-line result and
     * then turned into a model by GetSearchResults. They are overwritten for every line, so they
     * only mean something between those two steps.
     */
    String stokkod,stokadi,miktar,birim,fiyat,dovkod,dovkur,tutar,tutartl,nettutar,iskonto1,iskonto2,iskonto3,rezerve,kdv;

    SharedPreferences preferences;
    /**
     * pd is shared by the header load, header save, line save and document number tasks, each of
     * which replaces it in onPreExecute. pd2 belongs to the line list task, so its dialog is not
     * lost when another task replaces pd.
     */
    ProgressDialog pd,pd2;



    /**
     * Order number from the launching intent, sent by every request. Guncelle replaces it with the
     * number the service returns.
     */
    String sipno;
    EditText sipmkodu;
    EditText sipmfirma;
    EditText sipmevrakno;
    EditText sipmtarih;
    EditText sipmsipno;
    EditText sipmtermintar;
    EditText sipmsevkyeri;
    EditText sipmsevktarihi;
    EditText sipmteslimtarihi;
    EditText sipmodemesekli;
    EditText sipmsipveren;
    EditText sipmsipalan;
    EditText sipmtoptutar;
    EditText sipmfiskonto;
    EditText sipmiskyuzde;
    EditText sipmsiskonto;
    EditText sipmsatisktut;
    EditText sipmisktutar;
    EditText sipmaratutar;
    EditText sipmfkdv;
    EditText sipmkdvtop1;
    EditText sipmkkdv;
    EditText sipmkdvtop2;
    EditText sipmgentop;
    EditText sipmtoplamiskonto;
    /**
     * Null until the first line is loaded or added. After that it refers to the same list object
     * as results, because GetSearchResults returns results itself, so removing from one removes
     * from the other.
     */
    ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler=null;
    /**
     * The single backing list of lines; GetSearchResults appends to it and every adapter is built
     * over it.
     */
    ArrayList<KullanilanMalzemeModel> results = new ArrayList<KullanilanMalzemeModel>();

    ListView lv1;
    TabHost tabhost;

    /**
     * Working values for the totals arithmetic. Each is parsed from an EditText just before use,
     * so its value between steps carries no meaning.
     */
    Float fisktoplam,faratutar,fkkdv ,fkdv,fkdvtop1,fkdvtop2,fgentop,fkdvtoplam,ffiyat,ftoptutar,ftutartlsi,fnettutarsi,fkdvsi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yenisiparis);

        context=this;

        // Kontroller must run before any field is touched, since it binds every EditText and the
        // ListView used below, including those Bundle_ile_alinanlar writes to.
        Kontroller();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE=preferences.getString("NAMESPACE", "");
        KNO=preferences.getString("KNO", "");
        lisans=preferences.getString("lisans", "");
        siparisyolu=preferences.getString("siparisyolu", "");

        setTitle(getString(R.string.siparisdetayi));

        tabhost=(TabHost)findViewById(R.id.tabhost);
        // A TabHost found by id needs setup() before tabs can be added; the three specs map the
        // header, lines and totals panes of the layout to tabs.
        tabhost.setup();

        TabHost.TabSpec ts = tabhost.newTabSpec("tag1");
        ts.setContent(R.id.tab1);
        ts.setIndicator(getString(R.string.siparisdetayi));
        tabhost.addTab(ts);

        ts = tabhost.newTabSpec("tag2");
        ts.setContent(R.id.tab2);
        ts.setIndicator(getString(R.string.sipariskalemleri));
        tabhost.addTab(ts);

        ts = tabhost.newTabSpec("tag3");
        ts.setContent(R.id.tab3);
        ts.setIndicator(getString(R.string.siparistutari));
        tabhost.addTab(ts);

        // Sets sipno before the two tasks below are started, because both send it to the service.
        Bundle_ile_alinanlar();

        // Every total update parses these fields as numbers, so they are seeded with "0" before
        // any load or add can read them. The text watcher on sipmtoptutar is attached further
        // down, so these writes do not trigger it.
        sipmtoptutar.setText("0");
        sipmtoplamiskonto.setText("0");
        sipmaratutar.setText("0");
        sipmfkdv.setText("0");
        sipmkdvtop1.setText("0");
        sipmkkdv.setText("0");
        sipmkdvtop2.setText("0");
        sipmgentop.setText("0");

        // Both tasks are queued here. Header fields and totals come from the first, the line list
        // from the second, and neither reads the other's result.
        new DetayYazdirma().execute();
        new SiparisKalemleri().execute();


        // A long press asks the service for a new document number and puts it in the field when
        // one comes back.
        sipmevrakno.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new EvrakNoGetir().execute();
                return true;
            }
        });


        // Shows today's date until DetayYazdirma replaces it with the loaded order date.
        sipmtarih.setText(fmtDateAndTime.format(takvim.getTime()));
        sipmtarih.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // show() returns at once, so the next line writes the calendar's current
                    // value. A date picked later arrives through the tarih listener, which writes
                    // the field and takvim again.
                    new DatePickerDialog(Aciksiparislerimdetayi.this,tarih,takvim.get(Calendar.YEAR),takvim.get(Calendar.MONTH),takvim.get(Calendar.DAY_OF_MONTH)).show();
                    sipmtarih.setText(fmtDateAndTime.format(takvim.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


        sipmtermintar.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Same pattern for the termin date: the picker changes takvim1 and the field
                    // only through the termintar listener, and Guncelle later sends takvim1.
                    new DatePickerDialog(Aciksiparislerimdetayi.this,termintar,takvim1.get(Calendar.YEAR),takvim1.get(Calendar.MONTH),takvim1.get(Calendar.DAY_OF_MONTH)).show();
                    sipmtermintar.setText(fmtDateAndTime.format(takvim1.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        sipmsevktarihi.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Same pattern for the sevk date, kept in takvim2 through the sevktar
                    // listener.
                    new DatePickerDialog(Aciksiparislerimdetayi.this,sevktar,takvim2.get(Calendar.YEAR),takvim2.get(Calendar.MONTH),takvim2.get(Calendar.DAY_OF_MONTH)).show();
                    sipmsevktarihi.setText(fmtDateAndTime.format(takvim2.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        sipmteslimtarihi.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Same pattern for the teslim date, kept in takvim3 through the teslimtar
                    // listener.
                    new DatePickerDialog(Aciksiparislerimdetayi.this,teslimtar,takvim3.get(Calendar.YEAR),takvim3.get(Calendar.MONTH),takvim3.get(Calendar.DAY_OF_MONTH)).show();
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
                try {
                    // The field is cleared before the address picker opens with request code 1.
                    // The current customer code and firm go with it, and onActivityResult writes
                    // the chosen address code back.
                    sipmsevkyeri.requestFocus();
                    sipmsevkyeri.setText("");
                    Intent i = new Intent(Aciksiparislerimdetayi.this, YeniSiparisEkleBulunanDigerAdresler.class);
                    i.putExtra("kodu", sipmkodu.getText().toString());
                    i.putExtra("firmaunvan", sipmfirma.getText().toString());
                    startActivityForResult(i, 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        sipmsipveren.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Opens the contact picker with request code 2. It sends the kodu field filled
                    // by the header load, while the address picker sends the text of sipmkodu.
                    sipmsipveren.requestFocus();
                    sipmsipveren.setText("");
                    Intent i = new Intent(Aciksiparislerimdetayi.this, YeniSiparisEkleBulunanKisiler.class);
                    i.putExtra("firma", sipmfirma.getText().toString());
                    i.putExtra("kodu",kodu);
                    startActivityForResult(i, 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object o = lv1.getItemAtPosition(position);
                // pozisyon records which row is being edited, so the request code 4 result in
                // onActivityResult backs out and updates that same row. Every value goes to the
                // editor as text, together with lisans.
                pozisyon=position;
                KullanilanMalzemeModel stok=(KullanilanMalzemeModel)o;
                try {
                    view.startAnimation(AnimationUtils.loadAnimation(Aciksiparislerimdetayi.this, R.anim.fade_out));
                    Intent Malzemeduzenle=new Intent(Aciksiparislerimdetayi.this,AcikSiparislerimStokGuncelle.class);
                    Malzemeduzenle.putExtra("stokkodu",stok.getStokkod().toString());
                    Malzemeduzenle.putExtra("stokadi",stok.getStokadi().toString());
                    Malzemeduzenle.putExtra("stokmiktar",stok.getCounter().toString());
                    Malzemeduzenle.putExtra("birim",stok.getBirim().toString());
                    Malzemeduzenle.putExtra("fiyat",stok.getSatfiyat().toString());
                    Malzemeduzenle.putExtra("tutar",stok.getTutar().toString());
                    Malzemeduzenle.putExtra("dovkod",stok.getSatpcns().toString());
                    Malzemeduzenle.putExtra("dovkur",stok.getKur().toString());
                    Malzemeduzenle.putExtra("tutartl",stok.getTutartl().toString());
                    Malzemeduzenle.putExtra("kdv",stok.getKdv().toString());
                    Malzemeduzenle.putExtra("iskonto1",stok.getIskonto().toString());
                    Malzemeduzenle.putExtra("iskonto2",stok.getIskonto2().toString());
                    Malzemeduzenle.putExtra("iskonto3",stok.getIskonto3().toString());
                    Malzemeduzenle.putExtra("nettutar",stok.getNettutar().toString());
                    Malzemeduzenle.putExtra("rezerve",stok.getRezerve().toString());
                    Malzemeduzenle.putExtra("lisans", lisans);
                    startActivityForResult(Malzemeduzenle, 4);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The row's gross, net and rate are captured now because the confirmation runs
                // later, after the row has been removed from the list.
                pozisyon=position;
                KullanilanMalzemeModel stok=(KullanilanMalzemeModel)lv1.getItemAtPosition(pozisyon);
                ftutartlsi=Float.parseFloat(stok.getTutartl().toString());
                fnettutarsi=Float.parseFloat(stok.getNettutar().toString());
                kdvsi=stok.getKdv().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(Aciksiparislerimdetayi.this);
                builder.setMessage(getString(R.string.kalemsilinecek))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The row is removed from the shared list and the adapter rebuilt,
                                // so the later getItemAtPosition calls see the shortened list.
                                kullanilan_malzemeler.remove(pozisyon);
                                lv1.setAdapter(new KullanilanMalzemeAdapter(Aciksiparislerimdetayi.this, kullanilan_malzemeler));
                                ftoptutar=Float.parseFloat(sipmtoptutar.getText().toString());
                                // The line's tax comes off whichever rate slot holds exactly the
                                // same text as its rate. For net 100 at rate "18" in the first
                                // slot, kdvtop1 drops by 100 * 18 / 100 = 18. With no match only a
                                // toast appears and neither tax total changes.
                                if(sipmfkdv.getText().toString().equals(kdvsi.toString())) {
                                    fkdv = Float.parseFloat(sipmfkdv.getText().toString());
                                    fkdvtop1 = Float.parseFloat(sipmkdvtop1.getText().toString());
                                    fkdvtop1 = fkdvtop1 - (fnettutarsi * fkdv / 100);
                                    sipmkdvtop1.setText(fkdvtop1.toString().replace(",","."));
                                }else   if(sipmkkdv.getText().toString().equals(kdvsi.toString())) {
                                    fkkdv = Float.parseFloat(sipmkkdv.getText().toString());
                                    fkdvtop2 = Float.parseFloat(sipmkdvtop2.getText().toString());
                                    fkdvtop2 = fkdvtop2 - (fnettutarsi * fkkdv / 100);
                                    sipmkdvtop2.setText(fkdvtop2.toString().replace(",","."));
                                }else{
                                    Toast.makeText(Aciksiparislerimdetayi.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                                }
                                // Amounts are re-read from the fields and the removed line's gross
                                // and net are subtracted; the discount total is then the gap
                                // between them. For toptutar 500, aratutar 450 and a line of 100
                                // gross and 90 net, the result is 400, 360 and a discount of 40.
                                ftoptutar=Float.parseFloat(sipmtoptutar.getText().toString());
                                faratutar=Float.parseFloat(sipmaratutar.getText().toString());
                                fisktoplam=Float.parseFloat(sipmtoplamiskonto.getText().toString());
                                ftoptutar=ftoptutar-ftutartlsi;
                                faratutar=faratutar-fnettutarsi;
                                fisktoplam=ftoptutar-faratutar;
                                sipmaratutar.setText(faratutar.toString().replace(",","."));
                                sipmtoplamiskonto.setText(fisktoplam.toString().replace(",","."));
                                // sipmtoptutar is written last because its text watcher recomputes
                                // the grand total from the net and tax fields, which must already
                                // hold their new values.
                                sipmtoptutar.setText(ftoptutar.toString().replace(",","."));

                                // A rate slot that no remaining line uses is reset to "0", which
                                // onActivityResult treats as a free slot for the next new rate.
                                if(kullanilan_malzemeler.size()>0){
                                    // count the remaining items for each VAT rate
                                    kdv1say=0;
                                    kdv2say=0;
                                    for(int a=0; a<kullanilan_malzemeler.size();a++){
                                        KullanilanMalzemeModel stok=(KullanilanMalzemeModel)lv1.getItemAtPosition(a);
                                        if(stok.getKdv().toString().equals(sipmfkdv.getText().toString())){
                                            kdv1say++;
                                        }
                                        if(stok.getKdv().toString().equals(sipmkkdv.getText().toString())){
                                            kdv2say++;
                                        }
                                    }
                                    if(kdv1say==0){
                                        sipmfkdv.setText("0");
                                    }if(kdv2say==0){
                                        sipmkkdv.setText("0");
                                    }


                                }else{
                                    // With no lines left every total goes back to "0", the same
                                    // state onCreate starts from.
                                    sipmtoptutar.setText("0");
                                    sipmtoplamiskonto.setText("0");
                                    sipmaratutar.setText("0");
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


        // Attached only after the initial seeding and tab setup, so those writes do not fire it.
        sipmtoptutar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any write to sipmtoptutar recomputes the grand total as net plus both tax
                // totals, so the other fields must hold parseable numbers at that moment. For net
                // 360 with tax totals 64.8 and 0 this writes "424.80"; the replace turns a locale
                // comma from String.format back into ".".
                ftoptutar=Float.parseFloat(sipmtoptutar.getText().toString());
                fisktoplam=Float.parseFloat(sipmtoplamiskonto.getText().toString());
                faratutar=Float.parseFloat(sipmaratutar.getText().toString());
                fkdvtop1=Float.parseFloat(sipmkdvtop1.getText().toString());
                fkdvtop2=Float.parseFloat(sipmkdvtop2.getText().toString());
                fkdvtoplam=fkdvtop1+fkdvtop2;
                fisktoplam=ftoptutar-faratutar;
                fgentop=faratutar+fkdvtoplam;
                sipmgentop.setText(String.format("%.2f", fgentop).replace(",","."));
            }
        });

    }

    int kdv1say=0;
    int kdv2say=0;

    /**
     * Reads the order number and customer code given by the launching activity. The intent must
     * carry extras, or the getString calls fail on a null Bundle.
     */
    private void Bundle_ile_alinanlar()
    {
        Bundle extras = new Bundle();
        Intent gelenveriler=getIntent();
        extras=gelenveriler.getExtras();
        sipno=extras.getString("sipno");
        sipmkodu.setText(extras.getString("kodu"));
    }
    /**
     * Binds every view this activity uses. It must run after setContentView, since findViewById
     * searches the inflated layout.
     */
    private void Kontroller(){
        sipmkodu = (EditText)findViewById(R.id.edittext_sipmkodu);
        sipmfirma= (EditText)findViewById(R.id.edittext_sipmfirma);
        sipmevrakno= (EditText)findViewById(R.id.edittext_sipmevrakno);
        sipmtarih= (EditText)findViewById(R.id.edittext_sipmtarih);
        sipmsipno= (EditText)findViewById(R.id.edittext_sipmsipno);
        sipmtermintar= (EditText)findViewById(R.id.edittext_sipmtermintar);
        sipmsevkyeri= (EditText)findViewById(R.id.edittext_sipmsevkyeri);
        sipmsevktarihi= (EditText)findViewById(R.id.edittext_sipmsevktarihi);
        sipmteslimtarihi= (EditText)findViewById(R.id.edittext_sipmteslimtarihi);
        sipmodemesekli= (EditText)findViewById(R.id.edittext_sipmodemesekli);
        sipmsipveren= (EditText)findViewById(R.id.edittext_sipmsipveren);
        sipmsipalan= (EditText)findViewById(R.id.edittext_sipmsipalan);
        sipmtoptutar= (EditText)findViewById(R.id.edittext_sipmtoptutar);
        sipmtoplamiskonto= (EditText)findViewById(R.id.edittext_sipmiskontotoplam);
        sipmaratutar= (EditText)findViewById(R.id.edittext_sipmaratutar);
        sipmfkdv= (EditText)findViewById(R.id.edittext_sipmfkdv);
        sipmkdvtop1= (EditText)findViewById(R.id.edittext_sipmkdvtop1);
        sipmkkdv= (EditText)findViewById(R.id.edittext_sipmkkdv);
        sipmkdvtop2= (EditText)findViewById(R.id.edittext_sipmkdvtop2);
        sipmgentop= (EditText)findViewById(R.id.edittext_sipmgentop);
        lv1 = (ListView) findViewById(R.id.listview);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.yenisiparis_menu, menu);
        // The print item is hidden when siparisyolu equals "anyType{}", the same text the reply
        // parsers below treat as no value.
        if(!siparisyolu.equals("anyType{}")){
            menu.findItem(R.id.siparisyazdir).setVisible(true);
        }else{
            menu.findItem(R.id.siparisyazdir).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.siphstokekle:
                try {
                    // Opens the line picker with request code 3; the chosen line arrives in
                    // onActivityResult and is appended.
                    Intent i=new Intent(this,AcikSiparislerimStokEkle.class);
                    startActivityForResult(i, 3);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            case R.id.sipmkaydet:
                try {
                    // Saving needs at least one line in the list; otherwise only a message is
                    // shown and nothing is sent.
                    if(lv1.getCount()>0){
                        new SiparisGuncelle().execute();
                    }else{
                        SnackBar.make(coordinatorLayout, getString(R.string.sipariskalemigirilmemis), Snackbar.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;

            case R.id.siparisyazdir:
                try {
                // Printing also needs lines. SiparisYazdir gets the customer code, the order
                // number and the document number as shown.
                if(lv1.getCount()>0){
                    Intent Siparisyaz=new Intent(this,SiparisYazdir.class);
                    Siparisyaz.putExtra("kodu", sipmkodu.getText().toString());
                    Siparisyaz.putExtra("sipno",sipno);
                    Siparisyaz.putExtra("evrakno",sipmevrakno.getText().toString());
                    startActivity(Siparisyaz);
                }else{
                    SnackBar.make(coordinatorLayout, getString(R.string.sipariskalemigirilmemis), Snackbar.LENGTH_LONG).show();
                }
                }catch (Exception e){
                    Log.d("HATA",e.toString());
                }

                return true;
        }
        return true;
    }

    /**
     * Asks the service for a document number for lisans and stores it in evrakno, which
     * EvrakNoGetir then shows. An empty reply leaves evrakno as it was, and any exception sets it
     * to "", so the field is left unchanged.
     */
    public String EvrakNo() {
        final String SOAP_ACTION = "http://service.orders.example/" + "SiparisEvrakNo";
        final String METHOD_NAME = "SiparisEvrakNo";
        final String NAMESPACE = "http://service.orders.example/";
        final String URL=this.NAMESPACE+"mservice.asmx";

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("firmakodu", lisans);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 write the request in the form ASP.NET web services expect;
                // every call in this activity sets it.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);
                androidHttpTransport.debug = true;
                envelope.getResponse();
                SoapObject result = (SoapObject) envelope.bodyIn;

                    if (result.getProperty(0).toString().length()>0){
                        evrakno= result.getProperty(0).toString();
                    }
            } catch (Exception exception) {
                evrakno="";
                Log.d("TEMA", exception.toString());
            }
        return evrakno;
    }
    /**
     * Fetches the header of order sipno and fills the header fields. Every child object in the
     * reply overwrites the same fields, so with several the last one wins. Returns kodu, or null
     * on an IOException or XmlPullParserException, which DetayYazdirma reports as an error without
     * touching the screen.
     */
    public String Yazdirma() {

        final String SOAP_ACTION = "http://service.orders.example/" + "SiparisDetayi";
        final String METHOD_NAME = "SiparisDetayi";
        final String NAMESPACE = "http://service.orders.example/";
        final String URL=this.NAMESPACE+"mservice.asmx";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("sipno", sipno);
        request.addProperty("firmakodu", lisans);
        request.addProperty("kno",KNO);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                Object resultbol;

                resultbol = result.getProperty(i);


                if (resultbol instanceof SoapObject) {
                    SoapObject resultectory = (SoapObject) resultbol;
                    // Kodu is taken as it comes, with no empty check unlike the fields below.
                    kodu=resultectory.getProperty("Kodu").toString();
                    // Each text field maps "anyType{}", which these replies use for an absent
                    // value, to "", so the EditText stays blank instead of showing that text.
                    if(resultectory.getProperty("Firma").toString().equals("anyType{}")){
                        firma="";
                    }else{
                        firma=resultectory.getProperty("Firma").toString();
                    }
                    if(resultectory.getProperty("Tarih").toString().equals("anyType{}")){
                        starih="";
                    }else {
                        starih = resultectory.getProperty("Tarih").toString();
                    }
                    if(resultectory.getProperty("Evrakno").toString().equals("anyType{}")){
                        evrakno="";
                    }else{
                        evrakno=resultectory.getProperty("Evrakno").toString();
                    }
                    // Date fields also treat "30/12/1899" as no date. Keeping them blank matters
                    // on save, because Guncelle sends a calendar date only for a non-empty field
                    // and "" otherwise.
                    if(resultectory.getProperty("Termintar").toString().equals("anyType{}") ||resultectory.getProperty("Termintar").toString().equals("30/12/1899")){
                        stermintar="";
                    }else{
                        stermintar=resultectory.getProperty("Termintar").toString();
                    }
                    if(resultectory.getProperty("Sevktar").toString().equals("anyType{}")||resultectory.getProperty("Sevktar").toString().equals("30/12/1899")){
                        sevktarihi="";
                    }else{
                        sevktarihi=resultectory.getProperty("Sevktar").toString();
                    }
                    if(resultectory.getProperty("Teslimtar").toString().equals("anyType{}")||resultectory.getProperty("Teslimtar").toString().equals("30/12/1899")){
                        teslimtarihi="";
                    }else{
                        teslimtarihi=resultectory.getProperty("Teslimtar").toString();
                    }
                    if(resultectory.getProperty("Sevkyeri").toString().equals("anyType{}")){
                        sevkyeri="";
                    }else{
                        sevkyeri=resultectory.getProperty("Sevkyeri").toString();
                    }
                    if(resultectory.getProperty("Odemesekli").toString().equals("anyType{}")){
                        odemesekli="";
                    }else{
                        odemesekli=resultectory.getProperty("Odemesekli").toString();
                    }
                    if(resultectory.getProperty("Sipveren").toString().equals("anyType{}")){
                        sipveren="";
                    }else{
                        sipveren=resultectory.getProperty("Sipveren").toString();
                    }
                    if(resultectory.getProperty("Sipalan").toString().equals("anyType{}")){
                        sipalan="";
                    }else{
                        sipalan=resultectory.getProperty("Sipalan").toString();
                    }
                    // Amounts have any comma turned into "." before Double.valueOf and are then
                    // formatted with two decimals, so "1234,5" becomes "1234.50"; an absent amount
                    // becomes "0.00".
                    if(resultectory.getProperty("Toptutar").toString().equals("anyType{}")){
                        toptutar="0.00";
                    }else{
                        toptutar=String.format("%.2f", Double.valueOf(resultectory.getProperty("Toptutar").toString().replace(",",".")));
                    }
                    if(resultectory.getProperty("Fiskonto").toString().equals("anyType{}")){
                        fiskonto="";
                    }else{
                        fiskonto=resultectory.getProperty("Fiskonto").toString();
                    }
                    if(resultectory.getProperty("Iskyuzde").toString().equals("anyType{}")){
                        iskyuzde="";
                    }else{
                        iskyuzde=resultectory.getProperty("Iskyuzde").toString();
                    }
                    if(resultectory.getProperty("Siskonto").toString().equals("anyType{}")){
                        siskonto="";
                    }else{
                        siskonto=resultectory.getProperty("Siskonto").toString();
                    }
                    if(resultectory.getProperty("Satisktut").toString().equals("anyType{}")){
                        satisktut="";
                    }else{
                        satisktut=resultectory.getProperty("Satisktut").toString();
                    }
                    if(resultectory.getProperty("Isktutar").toString().equals("anyType{}")){
                        isktutar="0.00";
                    }else{
                        isktutar=String.format("%.2f", Double.valueOf(resultectory.getProperty("Isktutar").toString().replace(",",".")));
                    }
                    if(resultectory.getProperty("Aratutar").toString().equals("anyType{}")){
                        aratutar="0.00";
                    }else{
                        aratutar=String.format("%.2f", Double.valueOf(resultectory.getProperty("Aratutar").toString().replace(",",".")));
                    }
                    // An absent rate becomes "0", the value that marks a tax slot as free when
                    // lines are added.
                    if(resultectory.getProperty("Kdv1").toString().equals("anyType{}")){
                        kdv1="0";
                    }else{
                        kdv1=resultectory.getProperty("Kdv1").toString();
                    }
                    if(resultectory.getProperty("Kdv1top").toString().equals("anyType{}")){
                        kdv1top="0.00";
                    }else{
                        kdv1top=String.format("%.2f", Double.valueOf(resultectory.getProperty("Kdv1top").toString().replace(",",".")));
                    }
                    if(resultectory.getProperty("Kdv2").toString().equals("anyType{}")){
                        kdv2="0";
                    }else{
                        kdv2=resultectory.getProperty("Kdv2").toString();
                    }
                    if(resultectory.getProperty("Kdv2top").toString().equals("anyType{}")){
                        kdv2top="0.00";
                    }else{
                        kdv2top=String.format("%.2f", Double.valueOf(resultectory.getProperty("Kdv2top").toString().replace(",",".")));
                    }
                    if(resultectory.getProperty("Gentop").toString().equals("anyType{}")){
                        gentop="0.00";
                    }else{
                        gentop=String.format("%.2f", Double.valueOf(resultectory.getProperty("Gentop").toString().replace(",",".")));
                    }
                }
            }

            return kodu;
        }catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Order date. Both save methods send its time as "tarih", so it must hold the loaded or picked
     * date before saving.
     */
    Calendar takvim=Calendar.getInstance();
    /**
     * One formatter serves both for showing dates and for parsing the loaded ones, so every date
     * field uses day/month/year.
     */
    SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * A picked date goes into takvim and into the field in the same call, keeping what is shown
     * and what is saved in step.
     */
    DatePickerDialog.OnDateSetListener tarih=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            takvim.set(Calendar.YEAR, year);
            takvim.set(Calendar.MONTH, monthOfYear);
            takvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sipmtarih.setText(fmtDateAndTime.format(takvim.getTime()));
        }
    };
    Calendar takvim1=Calendar.getInstance();
    /**
     * Termin date listener; takvim1 is what Guncelle sends when the termin field is not empty.
     */
    DatePickerDialog.OnDateSetListener termintar=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            takvim1.set(Calendar.YEAR, year);
            takvim1.set(Calendar.MONTH, monthOfYear);
            takvim1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sipmtermintar.setText(fmtDateAndTime.format(takvim1.getTime()));
        }
    };

    Calendar takvim2=Calendar.getInstance();
    /**
     * Sevk date listener; takvim2 is what Guncelle sends when the sevk field is not empty.
     */
    DatePickerDialog.OnDateSetListener sevktar=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            takvim2.set(Calendar.YEAR, year);
            takvim2.set(Calendar.MONTH, monthOfYear);
            takvim2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sipmsevktarihi.setText(fmtDateAndTime.format(takvim2.getTime()));
        }
    };
    Calendar takvim3=Calendar.getInstance();
    /**
     * Teslim date listener; takvim3 is what Guncelle sends when the teslim field is not empty.
     */
    DatePickerDialog.OnDateSetListener teslimtar=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            takvim3.set(Calendar.YEAR, year);
            takvim3.set(Calendar.MONTH, monthOfYear);
            takvim3.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sipmteslimtarihi.setText(fmtDateAndTime.format(takvim3.getTime()));
        }
    };
    /**
     * Posts each line in list order with its own SOAP call and sends the total line count as size.
     * siphsonuc is reassigned on every pass and ends as the final line's reply. It is "" when any
     * call threw or any reply was not the exact success text.
     */
    public String SiphKaydet() {
        // Stays true once any line fails, so a later successful line cannot turn the overall
        // result back into success.
        boolean kalemHatasi = false;
        for (int a = 0; a < kullanilan_malzemeler.size(); a++) {
            // Lines are read by index through the adapter, which is built over
            // kullanilan_malzemeler, so the loop bound and the rows come from the same list.
            KullanilanMalzemeModel stok=(KullanilanMalzemeModel)lv1.getItemAtPosition(a);
            siphstokkod=stok.getStokkod().toString();
            siphmiktar=stok.getCounter().toString();
            siphbirim=stok.getBirim().toString();
            siphfiyat=stok.getSatfiyat().toString();
            siphdovkod=stok.getSatpcns().toString();
            siphdovkur=stok.getKur().toString();
            siphtutar=stok.getTutar().toString();
            siphtutartl=stok.getTutartl().toString();
            siphkdv=stok.getKdv().toString();
            siphisk1=stok.getIskonto().toString();
            siphisk2=stok.getIskonto2().toString();
            siphisk3=stok.getIskonto3().toString();
            siphnettutar=stok.getNettutar().toString();
            siphrezerve=stok.getRezerve();
            try {
                new MarshalBase64();
                new MarshalDouble();
                final String SOAP_ACTION = "http://service.orders.example/" + "SiparisKalemiEkle";
                final String METHOD_NAME = "SiparisKalemiEkle";
                final String NAMESPACE = "http://service.orders.example/";
                final String URL=this.NAMESPACE+"mservice.asmx";

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("sipno", sipno);
                // kodu is the header value loaded by Yazdirma; if it is still null, toString
                // throws and the line counts as failed.
                request.addProperty("kodu", kodu.toString());
                request.addProperty("tarih", new Date(takvim.getTimeInMillis()));
                request.addProperty("stokkod", siphstokkod.toString());
                request.addProperty("miktar", siphmiktar.toString());
                request.addProperty("birim", siphbirim.toString());
                // Prices and amounts go as Double. Text that Double cannot parse throws, and the
                // catch below marks that line as failed.
                request.addProperty("fiyat", new Double( siphfiyat.toString()));
                request.addProperty("dovkod", siphdovkod.toString());
                request.addProperty("dovkur", new Double( siphdovkur.toString()));
                request.addProperty("tutar", new Double( siphtutar.toString()));
                request.addProperty("tutartl", new Double(siphtutartl.toString()));
                request.addProperty("kdv", siphkdv.toString());
                request.addProperty("iskonto1", new Double(siphisk1.toString()));
                request.addProperty("iskonto2", new Double( siphisk2.toString()));
                request.addProperty("iskonto3",new Double( siphisk3.toString()));
                request.addProperty("nettutar", new Double( siphnettutar.toString()));
                request.addProperty("rezerve", siphrezerve.toString());
                // Every call carries the total number of lines, so each request reports the same
                // size.
                request.addProperty("size", String.valueOf(kullanilan_malzemeler.size()));
                request.addProperty("firmakodu", lisans);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // Both marshals are registered on this envelope before the request is attached,
                // since it carries the Date and Double values above.
                new MarshalDate().register(envelope);
                new MarshalDouble().register(envelope);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                androidHttpTransport.debug = true;
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Only the exact success text counts. Any other reply is logged and marks the line
                // as failed.
                if (result.getProperty(0).toString().equals("Sipariş Kaydedildi")) {
                    siphsonuc = result.getProperty(0).toString();
                } else {
                    Log.d("Servis Hatası Kalemler", result.getProperty(0).toString());
                    siphsonuc = "";
                    kalemHatasi = true;
                }
            } catch (Exception e) {
                // Network and parse failures also mark the line failed, and the loop goes on with
                // the next line.
                siphsonuc = "";
                kalemHatasi = true;
            }
        }
        if (kalemHatasi) {
            siphsonuc = "";
        }

        return siphsonuc;
    }

    String siphsonuc="";
    String siphstokkod,siphmiktar,siphbirim,siphfiyat,siphdovkod,siphdovkur,siphtutar,siphtutartl,siphkdv,siphisk1,siphisk2,siphisk3,siphnettutar,siphrezerve;
    /**
     * Sends the order header with the totals as shown on screen. A reply containing the failure
     * text, or any exception, makes the method return "0" and leaves sipno as it was. Otherwise
     * sipno is replaced by the reply's first property.
     */
    public String Guncelle() {
        try {
            new MarshalBase64();
            new MarshalDouble();
            final String SOAP_ACTION = "http://service.orders.example/" + "SiparisGuncelle";
            final String METHOD_NAME = "SiparisGuncelle";
            final String NAMESPACE = "http://service.orders.example/";
            final String URL=this.NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
// Propertyies Bölümü
            request.addProperty("sipno", sipno.toString());
            // kodu is the header value from the load, not the text of sipmkodu.
            request.addProperty("kodu", kodu.toString());
            request.addProperty("evrakno", sipmevrakno.getText().toString());
            request.addProperty("tarih", new Date(takvim.getTimeInMillis()));
            // Currency, closed flag, islah and approval status are sent as fixed values for every
            // update.
            request.addProperty("dovkod", "L");
            request.addProperty("sipalan", sipmsipalan.getText().toString());
            request.addProperty("sipveren", sipmsipveren.getText().toString());

            // An empty date field sends "" instead of its calendar, so a blank date stays blank on
            // the service.
            if(sipmsevktarihi.getText().toString().length()>0)
            {   request.addProperty("sevktar", new Date(takvim2.getTimeInMillis()));}
            else{  request.addProperty("sevktar","");}
            if(sipmtermintar.getText().toString().length()>0)
            {   request.addProperty("termintar", new Date(takvim1.getTimeInMillis()));}
            else{  request.addProperty("termintar","");}
            if(sipmteslimtarihi.getText().toString().length()>0)
            {   request.addProperty("teslimtar", new Date(takvim3.getTimeInMillis()));}
            else{  request.addProperty("teslimtar","");}
            request.addProperty("kapali", "H");
            // Totals come straight from the EditTexts. A field that is not a number makes new
            // Double throw, and the catch returns "0".
            request.addProperty("toptutar", new Double(sipmtoptutar.getText().toString()));
            // kdvtoplam is the sum of both tax totals, e.g. 64.8 + 4 = 68.8; gentop and gentopc
            // both carry the shown grand total.
            request.addProperty("kdvtoplam", new Double(sipmkdvtop1.getText().toString())+new Double(sipmkdvtop2.getText().toString()));
            request.addProperty("kdvtop1", new Double(sipmkdvtop1.getText().toString()));
            request.addProperty("kdvtop2", new Double(sipmkdvtop2.getText().toString()));
            request.addProperty("gentop", new Double(sipmgentop.getText().toString()));
            request.addProperty("gentopc", new Double(sipmgentop.getText().toString()));
            request.addProperty("fkdv", new Double(sipmfkdv.getText().toString()));
            request.addProperty("kkdv", new Double(sipmkkdv.getText().toString()));
            request.addProperty("aratutar", new Double(sipmaratutar.getText().toString()));
            request.addProperty("isktutar", new Double(sipmtoplamiskonto.getText().toString()));
            request.addProperty("islah", "A");
            // adreskod carries the delivery field text, which the address picker fills with a
            // code.
            request.addProperty("adreskod", sipmsevkyeri.getText().toString());
            request.addProperty("siponay", "Sevkedilebilir");
            request.addProperty("odemesekli", sipmodemesekli.getText().toString());
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;
            SoapObject result = (SoapObject) envelope.bodyIn;
            // contains is used, so any reply with the failure text anywhere inside counts as
            // failure.
            if (result.getProperty(0).toString().contains("Sipariş Güncellenemedi")) {
                Log.d("Servis Hatası", result.getProperty(0).toString());
                return "0";
            } else {

                sipno = result.getProperty(0).toString();
                if (sipno != "0") {
                    return sipno;
                }
            }
        } catch (Exception e) {
            return "0";
        }
        return sipno;
    }

    /**
     * Builds one line from the scratch fields, turning commas into "." in the price and amount
     * fields. It appends to results and returns that same list, so every call grows it by one and
     * callers that assign the return keep pointing at results.
     */
    private ArrayList<KullanilanMalzemeModel> GetSearchResults()
    {
        KullanilanMalzemeModel item = new KullanilanMalzemeModel();
        item.setStokkod(stokkod);
        item.setStokadi(stokadi);
        item.setBirim(birim);
        item.setCounter(miktar);
        item.setKdv(kdv);
        item.setKur(dovkur);
        item.setSatfiyat(fiyat.replace(",","."));
        item.setSatpcns(dovkod);
        item.setTutar(tutar.replace(",","."));
        item.setTutartl(tutartl.replace(",","."));
        item.setIskonto(iskonto1);
        item.setIskonto2(iskonto2);
        item.setIskonto3(iskonto3);
        item.setNettutar(nettutar.replace(",","."));
        item.setRezerve(rezerve);

        results.add(item);
        return results;
    }

    int pozisyon;
    String kdvsi;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the child screens: 1 address code, 2 contact, 3 a new line, 4 an
        // edited line. A null Intent, as when a child closes without a result, changes nothing.
        if (requestCode == 1) {
            if(data!=null) {
                String adres_kod = data.getStringExtra("ADRESKOD");
                sipmsevkyeri.setText(adres_kod);
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                String adres_ilgilikisi = data.getStringExtra("SIPVEREN");
                sipmsipveren.setText(adres_ilgilikisi);
            }
        }
        if (requestCode == 3) {

            if (data != null) {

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

                // The new line is appended to the shared list and shown before its tax and amounts
                // are added to the totals.
                kullanilan_malzemeler=GetSearchResults();
                lv1.setAdapter(new KullanilanMalzemeAdapter(this, kullanilan_malzemeler));
                ffiyat=Float.parseFloat(nettutar.toString());

                 // The line's rate goes into the first slot when that is "0" or already holds the
                 // same rate, else into the second slot under the same rule; a third distinct rate
                 // only shows a toast and adds no tax. For slots "18" and "0" and a line at rate
                 // "8" with net 50, the second slot becomes "8" and kdvtop2 rises by 4.
                 if(sipmfkdv.getText().toString().equals("0")||sipmfkdv.getText().toString().equals(kdv)) {
                     sipmfkdv.setText(kdv.toString().replace(",","."));
                     fkdv=Float.parseFloat(sipmfkdv.getText().toString());
                     fkdvtop1=Float.parseFloat(sipmkdvtop1.getText().toString());
                     fkdvtop1=fkdvtop1+(ffiyat*fkdv/100);
                     sipmkdvtop1.setText(fkdvtop1.toString().replace(",","."));

                }else   if(sipmkkdv.getText().toString().equals("0")||sipmkkdv.getText().toString().equals(kdv)) {
                     sipmkkdv.setText(kdv.toString().replace(",","."));
                     fkkdv=Float.parseFloat(sipmkkdv.getText().toString());
                     fkdvtop2=Float.parseFloat(sipmkdvtop2.getText().toString());
                     fkdvtop2=fkdvtop2+(ffiyat*fkkdv/100);
                     sipmkdvtop2.setText(fkdvtop2.toString().replace(",","."));
                }else{
                     Toast.makeText(this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                 }

                // Gross and net are added and the discount total recomputed as their gap;
                // sipmtoptutar is written last so the grand total watcher sees the new net.
                ftutartlsi=Float.parseFloat(tutartl.toString());
                fnettutarsi=Float.parseFloat(nettutar.toString());
                ftoptutar=Float.parseFloat(sipmtoptutar.getText().toString());
                faratutar=Float.parseFloat(sipmaratutar.getText().toString());
                fisktoplam=Float.parseFloat(sipmtoplamiskonto.getText().toString());
                ftoptutar=ftoptutar+ftutartlsi;
                faratutar=faratutar+fnettutarsi;
                fisktoplam=ftoptutar-faratutar;
                sipmaratutar.setText(faratutar.toString().replace(",","."));
                sipmtoplamiskonto.setText(fisktoplam.toString().replace(",","."));
                sipmtoptutar.setText(ftoptutar.toString().replace(",","."));
            }
        }
        // An edit is applied as remove-then-add: the row's stored amounts come off the totals, the
        // row is overwritten with the returned values, and the new amounts are added back under
        // the same slot rules as a new line.
        if (requestCode == 4) {
            if (data != null) {
                // pozisyon was set when the row was tapped, so this is the row the editor opened
                // with.
                KullanilanMalzemeModel stok=(KullanilanMalzemeModel)lv1.getItemAtPosition(pozisyon);
                ftutartlsi=Float.parseFloat(stok.getTutartl().toString());
                fnettutarsi=Float.parseFloat(stok.getNettutar().toString());
                ftoptutar=Float.parseFloat(sipmtoptutar.getText().toString());
                faratutar=Float.parseFloat(sipmaratutar.getText().toString());
                fkdvtop1=Float.parseFloat(sipmkdvtop1.getText().toString());
                fkdvtop2=Float.parseFloat(sipmkdvtop2.getText().toString());
                fkdvsi=Float.parseFloat(stok.getKdv().toString());
                // Old tax comes off the slot whose text equals the row's old rate; for example an
                // old net of 90 at rate 18 lowers kdvtop1 by 16.2.
                if(sipmfkdv.getText().toString().equals(stok.getKdv().toString())) {
                    fkdvtop1=fkdvtop1-(fnettutarsi*fkdvsi/100);
                }else   if(sipmkkdv.getText().toString().equals(stok.getKdv().toString())) {
                    fkdvtop2=fkdvtop2-(fnettutarsi*fkdvsi/100);
                }else{
                    Toast.makeText(this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                }
                ftoptutar=ftoptutar-ftutartlsi;
                faratutar=faratutar-fnettutarsi;
                // These intermediate totals are written before the row changes because the add
                // step below parses them back from the fields.
                sipmkdvtop1.setText(fkdvtop1.toString().replace(",","."));
                sipmkdvtop2.setText(fkdvtop2.toString().replace(",","."));
                sipmaratutar.setText(faratutar.toString().replace(",","."));
                sipmtoptutar.setText(ftoptutar.toString().replace(",","."));

                // The model is changed in place, so the list entry shows the new values without a
                // second add.
                stok.setStokkod(data.getStringExtra("stokkod"));
                stok.setStokadi(data.getStringExtra("stokadi"));
                stok.setCounter(data.getStringExtra("stokmiktar"));
                stok.setBirim(data.getStringExtra("stokbirim"));
                stok.setKdv(data.getStringExtra("stokkdv"));
                stok.setKur(data.getStringExtra("stokdovkur"));
                stok.setSatfiyat(data.getStringExtra("stokfiyat"));
                stok.setSatpcns(data.getStringExtra("stokpcinsi"));
                stok.setTutar(data.getStringExtra("stoktutar"));
                stok.setTutartl(data.getStringExtra("stoktutartl"));
                stok.setIskonto(data.getStringExtra("iskonto1"));
                stok.setIskonto2(data.getStringExtra("iskonto2"));
                stok.setIskonto3(data.getStringExtra("iskonto3"));
                stok.setNettutar(data.getStringExtra("nettutar"));
                stok.setRezerve(data.getStringExtra("rezerve"));
                lv1.setAdapter(new KullanilanMalzemeAdapter(this, kullanilan_malzemeler));

                // ffiyat is the new net amount, used for the tax added back.
                ffiyat=Float.parseFloat(stok.getNettutar().toString());
                kdv=stok.getKdv().toString();
                if(sipmfkdv.getText().toString().equals("0")||sipmfkdv.getText().toString().equals(kdv)) {
                    sipmfkdv.setText(kdv.toString().replace(",","."));
                    fkdv=Float.parseFloat(sipmfkdv.getText().toString());
                    fkdvtop1=Float.parseFloat(sipmkdvtop1.getText().toString());
                    fkdvtop1=fkdvtop1+(ffiyat*fkdv/100);
                    sipmkdvtop1.setText(fkdvtop1.toString().replace(",","."));

                }else   if(sipmkkdv.getText().toString().equals("0")||sipmkkdv.getText().toString().equals(kdv)) {
                    sipmkkdv.setText(kdv.toString().replace(",","."));
                    fkkdv=Float.parseFloat(sipmkkdv.getText().toString());
                    fkdvtop2=Float.parseFloat(sipmkdvtop2.getText().toString());
                    fkdvtop2=fkdvtop2+(ffiyat*fkkdv/100);
                    sipmkdvtop2.setText(fkdvtop2.toString().replace(",","."));
                }else{
                    Toast.makeText(this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                }
                ftutartlsi=Float.parseFloat(stok.getTutartl().toString());
                fnettutarsi=Float.parseFloat(stok.getNettutar().toString());
                ftoptutar=Float.parseFloat(sipmtoptutar.getText().toString());
                faratutar=Float.parseFloat(sipmaratutar.getText().toString());
                fisktoplam=Float.parseFloat(sipmtoplamiskonto.getText().toString());
                ftoptutar=ftoptutar+ftutartlsi;
                faratutar=faratutar+fnettutarsi;
                fisktoplam=ftoptutar-faratutar;
                sipmaratutar.setText(faratutar.toString().replace(",","."));
                sipmtoplamiskonto.setText(fisktoplam.toString().replace(",","."));
                sipmtoptutar.setText(ftoptutar.toString().replace(",","."));

            }
        }


    }
    /**
     * Saves every line through SiphKaydet behind a progress dialog that cannot be cancelled, then
     * reports whether all lines were accepted.
     */
    private class SiparisKalemiKaydet extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return SiphKaydet();
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            // Reads the field siphsonuc, which SiphKaydet also returns as result, so both give the
            // same outcome.
            if (siphsonuc.length() > 0) {
                SnackBar.make(coordinatorLayout, getString(R.string.siparisguncellendi), Snackbar.LENGTH_LONG).show();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.siparisguncellenemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Runs the header save first; its onPostExecute chains the line save.
     */
    private class SiparisGuncelle extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Guncelle();
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            // Lines are sent only after the header update. Guncelle returns "0" on failure, and
            // then no lines are sent.
            if (!"0".equals(result)) {
                new SiparisKalemiKaydet().execute();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.siparisguncellenemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads the header off the main thread and copies it into the views on the main thread.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... strings) {
            return Yazdirma();
        }

        protected void onPostExecute(String result) {
            // A null result means the header call failed; the fields keep the zeros and values set
            // in onCreate.
            if (result == null) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            sipmkodu.setText(kodu);
            sipmfirma.setText(firma);
            sipmevrakno.setText(evrakno);
            sipmtarih.setText(starih);
            sipmtermintar.setText(stermintar);
            sipmsevktarihi.setText(sevktarihi);
            sipmteslimtarihi.setText(teslimtarihi);
            sipmsevkyeri.setText(sevkyeri);
            sipmodemesekli.setText(odemesekli);
            sipmsipveren.setText(sipveren);
            sipmsipalan.setText(sipalan);
            // Writing sipmtoptutar fires its watcher while the net and tax fields still hold
            // earlier values, so gentop briefly holds a mixed sum until the loaded grand total is
            // written last. Commas are replaced because String.format in Yazdirma may use the
            // locale's decimal comma.
            sipmtoptutar.setText(toptutar.toString().replace(",","."));
            sipmtoplamiskonto.setText(isktutar.toString().replace(",","."));
            sipmaratutar.setText(aratutar.toString().replace(",","."));
            sipmfkdv.setText(kdv1.toString().replace(",","."));
            sipmkdvtop1.setText(kdv1top.toString().replace(",","."));
            sipmkkdv.setText(kdv2.toString().replace(",","."));
            sipmkdvtop2.setText(kdv2top.toString().replace(",","."));
            sipmgentop.setText(gentop.toString().replace(",","."));
            // Saving sends the Calendars, so they start from the loaded dates.
            try {
                // Optional dates are parsed only when non-empty. A ParseException is only logged
                // and ends this block, so calendars after the failing date keep their earlier
                // values.
                takvim.setTime(fmtDateAndTime.parse(starih));
                if (stermintar.length() > 0) takvim1.setTime(fmtDateAndTime.parse(stermintar));
                if (sevktarihi.length() > 0) takvim2.setTime(fmtDateAndTime.parse(sevktarihi));
                if (teslimtarihi.length() > 0) takvim3.setTime(fmtDateAndTime.parse(teslimtarihi));
            } catch (java.text.ParseException e) {
                Log.d("HATA", e.toString());
            }
            pd.dismiss();
        }
    }

    /**
     * Loads order lines page by page: each run asks for son lines and appends only those past
     * yuklenen to the shared list.
     */
    class SiparisKalemleri extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses its own dialog pd2, so the header task's pd and this one can be shown and
            // dismissed independently.
            pd2 = new ProgressDialog(context);
            pd2.setTitle("");
            pd2.setMessage(getString(R.string.lutfenbekleyiniz));
            pd2.setCancelable(false);
            pd2.setIndeterminate(false);
            pd2.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<KullanilanMalzemeModel> temp = new ArrayList<KullanilanMalzemeModel>();
            KullanilanMalzemeModel malzeme_veri = new KullanilanMalzemeModel();
            final String SOAP_ACTION = "http://service.orders.example/" + "SiparisKalemleriListele";
            final String METHOD_NAME = "SiparisKalemleriListele";
            final String NAMESPACE = "http://service.orders.example/";
            // The outer field is named explicitly because the local NAMESPACE constant hides it.
            final String URL = Aciksiparislerimdetayi.this.NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("son", son);
            request.addProperty("sipno", sipno);
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject result = (SoapObject) envelope.getResponse();
                // Each reply holds every line up to son, so only the lines past yuklenen are
                // appended.
                for (int i = yuklenen; i < result.getPropertyCount(); i++) {
                    Object resultbol;
                    resultbol = result.getProperty(i);
                    if (resultbol instanceof SoapObject) {
                        SoapObject resultectory = (SoapObject) resultbol;
                        sayi = Integer.parseInt(resultectory.getProperty("Sayi").toString());
                        malzeme_veri.setRefno(Integer.parseInt(resultectory.getProperty("Siphno").toString()));
                        stokkod = resultectory.getProperty("Stokkod").toString();

                        if (resultectory.getProperty("Cinsi").toString().equals("anyType{}")) {
                            stokadi = "";
                        } else {
                            stokadi = resultectory.getProperty("Cinsi").toString();
                        }
                        if (resultectory.getProperty("Miktar").toString().equals("anyType{}")) {
                            miktar = "0";
                        } else {
                            miktar = resultectory.getProperty("Miktar").toString();
                        }

                        if (resultectory.getProperty("Birim").toString().equals("anyType{}")) {
                            // Absent unit, currency, rate and reserve flag get defaults: "ADET",
                            // the ₺ label with the turklirasi string, "1" and "H"; absent amounts
                            // become "0" or "0.00".
                            birim = "ADET";
                        } else {
                            birim = resultectory.getProperty("Birim").toString();
                        }

                        if (resultectory.getProperty("Fiyat").toString().equals("anyType{}")) {
                            fiyat = "0";
                        } else {
                            fiyat = resultectory.getProperty("Fiyat").toString().replace(",",".");
                        }

                        if (resultectory.getProperty("Tutar").toString().equals("anyType{}")) {
                            tutar = "0.00";
                        } else {
                            tutar = resultectory.getProperty("Tutar").toString().replace(",",".");
                        }
                        if (resultectory.getProperty("Pcinsi").toString().equals("anyType{}")) {
                            dovkod = "₺ - "+ getString(R.string.turklirasi);
                        } else {
                            dovkod = resultectory.getProperty("Pcinsi").toString();
                        }


                        if (resultectory.getProperty("Kurbilgisi").toString().equals("anyType{}")) {
                            dovkur = "1";
                        } else {
                            dovkur = resultectory.getProperty("Kurbilgisi").toString();
                        }

                        if (resultectory.getProperty("Tutartl").toString().equals("anyType{}")) {
                            tutartl = "0.00";
                        } else {
                            tutartl = resultectory.getProperty("Tutartl").toString().replace(",",".");
                        }
                        if (resultectory.getProperty("Nettutar").toString().equals("anyType{}")) {
                            nettutar = "0.00";
                        } else {
                            // nettutar is rounded to two decimals, so "90,456" becomes "90.46"; a
                            // locale comma from String.format is turned back into "." by
                            // GetSearchResults.
                            nettutar=String.format("%.2f", Double.valueOf(Double.parseDouble(resultectory.getProperty("Nettutar").toString().replace(",","."))));
                        }
                        if (resultectory.getProperty("Kdv").toString().equals("anyType{}")) {
                            kdv = "";
                        } else {
                            kdv = resultectory.getProperty("Kdv").toString().replace(",",".");
                        }

                        if (resultectory.getProperty("Iskonto1").toString().equals("anyType{}")) {
                            iskonto1 = "";
                        } else {
                            iskonto1 = resultectory.getProperty("Iskonto1").toString().replace(",",".");
                        }

                        if (resultectory.getProperty("Iskonto2").toString().equals("anyType{}")) {
                            iskonto2 = "";
                        } else {
                            iskonto2 = resultectory.getProperty("Iskonto2").toString().replace(",",".");
                        }

                        if (resultectory.getProperty("Iskonto3").toString().equals("anyType{}")) {
                            iskonto3 = "";
                        } else {
                            iskonto3 = resultectory.getProperty("Iskonto3").toString().replace(",",".");
                        }

                        if (resultectory.getProperty("Rezerve").toString().equals("anyType{}")) {
                            rezerve = "H";
                        } else {
                            rezerve = resultectory.getProperty("Rezerve").toString();
                        }
                        // GetSearchResults appends to the shared results list, so every new row
                        // lands in the same list the adapter shows.
                        kullanilan_malzemeler = GetSearchResults();
                        // yuklenen moves after each appended row, so if parsing stops partway the
                        // next page resumes right after the last row that made it in.
                        yuklenen = i + 1;

                    }
                }
            } catch (Exception ex) {
                // Any failure ends this page; rows already appended stay in the list.
                Log.d("HATAAAAAAAAAAAAAA", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The visible position is kept across the adapter rebuild so the list does not jump to
            // the top when a page is appended.
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            // Still null if no row has ever been read; falling back to the empty results list lets
            // the size checks below run.
            if (kullanilan_malzemeler == null) {
                kullanilan_malzemeler = results;
            }
            lv1.setAdapter(new KullanilanMalzemeAdapter(Aciksiparislerimdetayi.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(lastVisiblePosition, 0);
            pd2.dismiss();

            // For son 50 and 37 lines, 50 > 37, so loadingMore becomes true and no further page is
            // requested.
            if(son>kullanilan_malzemeler.size()) {
                loadingMore =true;
            }

            if(kullanilan_malzemeler.size()>0) {
                // Set anew after each page, replacing the previous listener; with no lines no
                // listener is attached.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        // load the next page once the list has been scrolled to its end
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // With threshold 1 a load starts when the last row is visible: with 50
                            // rows, last visible index 49 >= 49, so son goes to 100. It also waits
                            // while pd is showing; pd is set by then because DetayYazdirma's
                            // onPreExecute ran when onCreate queued it.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new SiparisKalemleri().execute();
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadingMore.booleanValue();
                        }
                    }
                });
            }


        }
    }


    /**
     * Fetches a new document number and shows it only when a non-empty number is available.
     */
    private class EvrakNoGetir extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            return EvrakNo();
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            // Reads evrakno rather than result; EvrakNo returns that same field, so both agree.
            if(evrakno.length()>0) {
                sipmevrakno.setText(evrakno.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the open-orders list and finishes this screen, so it is not left on the back
        // stack.
        Intent intent = new Intent(Aciksiparislerimdetayi.this, Aciksiparislerimlistesi.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Dismissing both dialogs here keeps them from outliving the activity's window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (pd2 != null && pd2.isShowing()) {
            pd2.dismiss();
        }
        super.onDestroy();
    }
}
