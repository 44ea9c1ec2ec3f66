/*
 * Runs a stock count for one depot against a SOAP web service. On start it asks whether shelf
 * codes are used and whether a count is already open. The user then picks a depot, enters, scans
 * or searches a barcode to fetch that item's balance, types the counted quantity and saves the
 * line; a second tab lists the saved lines with paging and long-press deletion. Each network step
 * is an AsyncTask whose background method writes into shared fields (stokkod, cinsi, bakiye,
 * birim, fisno, tarih, depokod, rafkodukontrol, kullanilan_malzemeler), which onPostExecute then
 * copies into views, and all tasks share the one ProgressDialog in pd. fisno links the steps:
 * SayimKontrol loads it, each save replaces it with the server's reply, the list requests send it,
 * and a cancelled count sets it back to 0.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen state lives in fields rather than being passed between tasks, so a task's onPostExecute
 * reads whatever its doInBackground, or a later task, last wrote. The depot box is disabled while
 * a count is open, so every line of one count goes to the same depot.
 */
public class StokSayim extends AnaMenu {

    /**
     * txtbakiye shows the server balance, txtsayilan takes the typed count, and txtfark shows the
     * count minus the balance; txtrafkodu is hidden when the service reports that shelf codes are
     * not used.
     */
    EditText txtbarkod, txtstokkod, txtcinsi, txtsayilan, txtfark,txtdepokod,txtbakiye,txtrafkodu;
    CoordinatorLayout coordinatorLayout;
    /**
     * Working values for the count watcher only; they are rebuilt from the text boxes on every
     * edit of the count.
     */
    Float fbakiye,fsayilan,ffark;
    /**
     * Yazdirma fills stokkod, cinsi, bakiye and birim, and Sayim fills tarih and depokod. Every
     * request URL is NAMESPACE followed by "mservice.asmx", so NAMESPACE must already end with the
     * path separator, and lisans goes out as firmakodu on every call.
     */
    String stokkod,cinsi,bakiye,barkod,birim,NAMESPACE,tarih,depokod,lisans,pkodu;
    /**
     * son is the number of list rows sent with each list request and starts at 50. fisno 0 means
     * no open count. refno carries the row picked for deletion from the long-press handler into
     * the dialog's button. rafkodukontrol 0 hides the shelf code box.
     */
    int ilk = 1,son = 50,sayi = 0,refno = 0,fisno = 0,rafkodukontrol = 0;
    /**
     * True once a reply has held fewer rows than son, meaning there is nothing more to page in;
     * while it is true, scrolling to the bottom does not load more.
     */
    Boolean loadingMore = false;
    /**
     * One dialog object is shared by every task; RafKoduKontrolExecute replaces it, and the others
     * reuse it when it is not null.
     */
    ProgressDialog pd;
    /**
     * Stays null until a list request succeeds, and is then replaced as a whole by each successful
     * request.
     */
    ArrayList<StokSecimiModel> kullanilan_malzemeler = null;
    Context context;

    /**
     * Set by the barcode key listener so that one Enter press starts only one lookup instead of
     * two.
     */
    Boolean kontrol = false;
    /**
     * When true, each successful barcode lookup saves that item at once with a count of 1.
     */
    Boolean otomatiksayim = false;
    SharedPreferences preferences;

    ListView lv1;
    TabHost tabhost;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.stoksayim);
        // A missing preference gives "", so the URL would be just "mservice.asmx" and the licence
        // code would be sent empty.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        pkodu = preferences.getString("kullaniciadi", "");

        txtdepokod =  findViewById(R.id.edittext_sayim_depokod);
        txtbarkod =  findViewById(R.id.edittext_sayim_barkod);
        txtstokkod =  findViewById(R.id.edittext_sayim_stokkod);
        txtcinsi =  findViewById(R.id.edittext_sayim_cinsi);
        txtbakiye =  findViewById(R.id.edittext_sayim_bakiye);
        txtsayilan =  findViewById(R.id.edittext_sayim_sayilan);
        txtfark =  findViewById(R.id.edittext_sayim_fark);
        txtrafkodu =  findViewById(R.id.edittext_sayim_rafkodu);

        this.setTitle(getString(R.string.stoksayim));

        // Runs first and creates the shared progress dialog that later tasks reuse. It shows or
        // hides the shelf code box from the server's answer.
        RafKoduKontrolExecute rafKontrol = new RafKoduKontrolExecute();
        rafKontrol.execute();

        lv1 = findViewById(R.id.listview);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tabhost =  findViewById(R.id.tabhost);
        // A TabHost found by id must have setup() called before any tab is added.
        tabhost.setup();

        // "tag1" is the entry tab; the save menu switches back to it when a required field is
        // empty.
        TabHost.TabSpec girisSpec = tabhost.newTabSpec("tag1");
        girisSpec.setContent(R.id.tab1);
        girisSpec.setIndicator(getString(R.string.sayimgirisi));
        tabhost.addTab(girisSpec);
        TabHost.TabSpec sayilanlarSpec = tabhost.newTabSpec("tag2");
        sayilanlarSpec.setContent(R.id.tab2);
        sayilanlarSpec.setIndicator(getString(R.string.sayilanlar));
        tabhost.addTab(sayilanlarSpec);

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        // A pull resets loadingMore so that paging can resume, and reloads the list from the top.
        // The spinner is stopped at once because the shared progress dialog shows the load
        // instead.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                Yenile yenilemesayfasi = new Yenile();
                yenilemesayfasi.execute();
                yenile.setRefreshing(false);
            }
        });

        // Restores an open count, if the server reports one: its fisno, its date and its depot,
        // which is then locked.
        SayimKontrol sayimkontrol = new SayimKontrol();
        sayimkontrol.execute();

        // The balance is looked up per depot, so scanning only starts once a depot code is
        // present. The scanner's result comes back with request code 0. Returning true consumes
        // the long press.
        txtbarkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(txtdepokod.getText().toString().length() > 0){
                    Intent intent = new Intent(StokSayim.this,BarcodeScanner.class);
                    startActivityForResult(intent,0);
                }else{
                    SnackBar.make(coordinatorLayout, getString(R.string.deposeciniz), Snackbar.LENGTH_LONG).show();
                }

                return true;
            }
        });
        // Enter delivers both a key-down and a key-up event. The first sets kontrol, starts
        // DetayYazdirma and returns true. The second finds kontrol already set, falls through,
        // clears it and returns false, so each press runs one lookup.
        txtbarkod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(txtdepokod.getText().toString().length() > 0){
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (!kontrol)){
                        kontrol = true;
                        DetayYazdirma detay = new DetayYazdirma();
                        detay.execute();
                        return true;
                    }

                }else{
                    SnackBar.make(coordinatorLayout, getString(R.string.deposeciniz), Snackbar.LENGTH_LONG).show();
                }

                // Reached by every key event that did not start a lookup, which resets the guard
                // for the next Enter.
                kontrol = false;
                return false;
            }

        });

        // A tap released over the right-hand compound drawable, index 2 of getCompoundDrawables,
        // opens the stock search with the typed text. For example, with a right edge of 400 and a
        // drawable 48 wide, any tap at x 352 or beyond counts. The result comes back with request
        // code 1.
        txtbarkod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("X", String.valueOf(event.getRawX()));
                    Log.d("BARKODRIGHT", String.valueOf(txtbarkod.getRight()));
                    if(event.getX() >= (txtbarkod.getRight() - txtbarkod.getCompoundDrawables()[2].getBounds().width())) {
                        // your action for drawable click event
                        Intent intent = new Intent(StokSayim.this,ServisBulunanStoklar.class);
                        intent.putExtra("stokkod", txtbarkod.getText().toString());
                        startActivityForResult(intent,1);
                        return true;
                    }
                }
                return false;
            }
        });

        txtsayilan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when both fields have text. fark is counted minus balance, so a
                // balance of 12 and a count of 10 give -2.0. Text that is not yet a number, such
                // as a lone "." or "-", leaves fark empty.
                if ((s.length() == 0) || (txtbakiye.getText().toString().length()<=0)) {
                } else {
                    try {
                    fbakiye =Float.valueOf(txtbakiye.getText().toString());
                    fsayilan = Float.valueOf(txtsayilan.getText().toString());
                    ffark = fsayilan - fbakiye;
                    txtfark.setText(ffark.toString());
                    } catch (NumberFormatException e) {
                        txtfark.setText("");
                    }
                }
            }
        });

        // The depot picker returns with request code 3 and is given lisans. It can only be opened
        // while the box is enabled, which is not the case while a count is open.
        txtdepokod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent intent = new Intent(StokSayim.this,IlgiliDepoListesi.class);
                intent.putExtra("lisans",lisans);
                startActivityForResult(intent,3);
                return true;
            }
        });

        // The shelf code picker returns with request code 4. The code it returns is sent with
        // every saved line.
        txtrafkodu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent intent = new Intent(StokSayim.this,RafKoduListesi.class);
                intent.putExtra("lisans",lisans);
                startActivityForResult(intent,4);
                return true;
            }
        });


        }

    /**
     * Runs on a background thread from DetayYazdirma.doInBackground. It sends the barcode, the
     * depot and the licence, and stores the item's code, name, balance and unit in fields. The
     * caller reads those fields and not the returned value.
     */
    public String Yazdirma() {

        //SOAP Service
        String SOAP_ACTION = "http://ws.soapvendor.example/" + "StokBakiye";
        String URL = NAMESPACE + "mservice.asmx";
        String METHOD_NAME = "StokBakiye";
        //Create instance
        SoapObject Request = new SoapObject("http://ws.soapvendor.example/",METHOD_NAME);

        //Input parameters
        Request.addProperty("stbarkod", txtbarkod.getText().toString());
        Request.addProperty("depokod", txtdepokod.getText().toString());
        Request.addProperty("firmakodu", lisans);

        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet makes ksoap2 format the request the way a .NET ASMX service expects;
        // implicitTypes leaves out xsi:type attributes on the parameters.
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        //Set output SOAP object
        envelope.setOutputSoapObject(Request);
        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try
        {
            //Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            //Get the response
            SoapObject Stokbilgileri = (SoapObject) envelope.getResponse();
            // Only child objects are read, and when several come back the last one wins. With no
            // children the four fields keep their earlier values, which Temizle sets to "".
            for (int i = 0; i < Stokbilgileri.getPropertyCount(); i++) {
                Object ic = Stokbilgileri.getProperty(i);
                if (ic instanceof SoapObject) {
                    SoapObject StokInfo = (SoapObject) ic;

                    stokkod = StokInfo.getProperty("Stokkod").toString();
                    cinsi = StokInfo.getProperty("Stokadi").toString();
                    bakiye = StokInfo.getProperty("Bakiye").toString();
                    birim = StokInfo.getProperty("Birim").toString();

                }
            }
            // On success this returns the balance text. On a network or XML parse failure it
            // returns null without touching the fields.
            return bakiye;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks whether the licence has an open count. If it does, the last child in the reply gives
     * fisno, tarih and depokod; an empty reply sets fisno to 0.
     */
    public Integer Sayim() {

        //SOAP Service
        String SOAP_ACTION = "http://ws.soapvendor.example/" + "SayimKontrol";
        String URL = NAMESPACE + "mservice.asmx";
        String METHOD_NAME = "SayimKontrol";
        //Create instance
        SoapObject Request = new SoapObject("http://ws.soapvendor.example/",METHOD_NAME);

        //Input parameters
        Request.addProperty("firmakodu", lisans);

        //Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        //Set output SOAP object
        envelope.setOutputSoapObject(Request);
        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try
        {
            //Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            //Get the response
            SoapObject Sayim = (SoapObject) envelope.getResponse();
            // An empty reply means no open count, so fisno is reset to 0. On an exception this
            // method returns null and leaves fisno as it was, which is 0 at startup, so
            // SayimKontrol does nothing.
            if(Sayim.getPropertyCount()>0){
                for (int i = 0; i < Sayim.getPropertyCount(); i++) {
                    Object ic = Sayim.getProperty(i);
                    if (ic instanceof SoapObject) {
                        SoapObject StokInfo = (SoapObject) ic;
                        fisno = Integer.parseInt(StokInfo.getProperty("Fisno").toString());
                        tarih = StokInfo.getProperty("Tarih").toString();
                        depokod = StokInfo.getProperty("Depokod").toString();
                    }
                }
            }else{
                fisno = 0;
            }
            // The result is also kept in the fisno field; SayimKontrol reads that field rather
            // than this return value.
            return fisno;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==3) {
            if (data != null) {
                txtdepokod.setText(data.getStringExtra("DEPO_KODU"));
                // The form is cleared because a balance already shown belongs to the previous
                // depot.
                Temizle();
            }
        }

        if(requestCode==4) {
            if (data != null) {
                txtrafkodu.setText(data.getStringExtra("RAF_KODU"));
            }
        }

        if (requestCode == 0) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanner hands back a Barcode parcelable under "barcode". Its display
                    // text goes into the barcode box, and the lookup starts without waiting for
                    // Enter.
                    Barcode barcode = data.getParcelableExtra("barcode");
                    txtbarkod.setText(barcode.displayValue);
                    DetayYazdirma detay = new DetayYazdirma();
                    detay.execute();
                }
            }
        }

        if(requestCode==1) {
            if (data != null) {
                String stok_kodu = data.getStringExtra("STOK_KODU");
                // The search screen returns a stock code, which is put into the barcode box and
                // looked up the same way as a typed barcode.
                txtbarkod.setText(stok_kodu);

                DetayYazdirma detay = new DetayYazdirma();
                detay.execute();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stok_sayim_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Clears only the item fields; the depot, the shelf code and the open count stay.
            case R.id.sayim_temizle:
                try
                {
                    Temizle();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            // Manual mode: after a lookup the count box is left empty for the user to type into.
            case R.id.manuelsayim:
                try
                {
                    otomatiksayim = false;

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            // Automatic mode: each later lookup fills in 1 and saves straight away, as
            // DetayYazdirma shows.
            case R.id.otomatiksayim:
                try
                {
                    otomatiksayim = true;

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            // The checks run in order: barcode first, then count, then whether a lookup has filled
            // in the stock code and balance. The first failing check stops the save.
            case R.id.sayim_ekle:
                try
                {
                    // These locals hold the barcode text and the count text.
                    String girilenbarkod = txtbarkod.getText().toString().trim();
                    String ffsayilan = txtsayilan.getText().toString().trim();

                    if (TextUtils.isEmpty(girilenbarkod)) {
                        tabhost.setCurrentTabByTag("tag1");
                        txtbarkod.setError(getString(R.string.error_field_required));
                        txtbarkod.requestFocus();
                    } else if(TextUtils.isEmpty(ffsayilan)) {
                        tabhost.setCurrentTabByTag("tag1");
                        txtsayilan.setError(getString(R.string.error_field_required));
                        txtsayilan.requestFocus();
                    } else {
                        // The stock code and balance boxes are filled only by a successful lookup.
                        // A barcode typed without pressing Enter therefore gives the not-found
                        // message and a cleared form instead of a save.
                        if((txtstokkod.getText().toString().length() > 0)&&(txtbakiye.getText().toString().length() > 0)) {
                            StokSayimEkle StokSayim = new StokSayimEkle();
                            StokSayim.execute();
                        }else {
                            SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
                            Temizle();
                        }
                    }

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            case R.id.stok_ekle:
                try
                {
                    Intent intent = new Intent(StokSayim.this, StokEkle.class);
                    startActivity(intent);

                }
                catch(Exception e)
                {
                    Log.d("HATA",e.toString());
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Resets the per-item fields and values, but not the depot, shelf code, fisno or unit. It
     * re-enables the barcode box, which a successful lookup disables, and puts focus back there
     * for the next item.
     */
    public void Temizle() {
        txtbarkod.setText("");
        txtstokkod.setText("");
        txtcinsi.setText("");
        txtbakiye.setText("");
        txtsayilan.setText("");
        txtfark.setText("");
        txtbarkod.setEnabled(true);
        txtbarkod.requestFocus();
        stokkod = "";
        cinsi = "";
        bakiye = "";
    }

    /**
     * Runs on a background thread from StokSayimEkle. It sends fisno, which is 0 when no count is
     * open yet, along with the date from Sayim, the unit from the last lookup and the texts of the
     * depot, balance, count, difference and shelf boxes. If no lookup has set birim,
     * birim.toString() throws and the catch returns 0.
     */
    public Integer SayimEkle() {
        try {
            //SOAP Service
            String SOAP_ACTION = "http://ws.soapvendor.example/" + "SayimStokEkle";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "SayimStokEkle";
            //Create instance
            SoapObject Request = new SoapObject("http://ws.soapvendor.example/", METHOD_NAME);

            //Input parameters
            Request.addProperty("fisno", fisno);
            Request.addProperty("tarih", tarih);
            Request.addProperty("birim", birim.toString());
            Request.addProperty("stokkod", txtstokkod.getText().toString());
            Request.addProperty("depokod", txtdepokod.getText().toString());
            Request.addProperty("depomik", txtbakiye.getText().toString());
            Request.addProperty("deposay", txtsayilan.getText().toString());
            Request.addProperty("depofark", txtfark.getText().toString());
            Request.addProperty("rafkodu", txtrafkodu.getText().toString());
            Request.addProperty("firmakodu", lisans);

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;

            //Get the response
            envelope.getResponse();
            SoapObject sonuc = (SoapObject)envelope.bodyIn;

            // Property 0 of the reply is the count number. A positive value becomes fisno so later
            // lines join the same count; zero or a negative value resets it to 0.
            final int result =Integer.parseInt(sonuc.getProperty(0).toString());

            if (result > 0) {

                fisno =Integer.parseInt(sonuc.getProperty(0).toString());

            } else {
                fisno = 0;
            }
            }catch (Exception e){
            Log.d("STOKSAYIM",e.toString());
            return 0;
        }
        return fisno;
    }

    /**
     * Saves the current line. The result is the new fisno, or 0 when the save failed.
     */
    private class StokSayimEkle extends AsyncTask<Integer, Integer, Integer > {

        @Override
        protected void onPreExecute() {

            // The dialog is reused when it exists, so only one progress dialog object is ever
            // shown by these tasks.
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            return SayimEkle();
        }
        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();

            // Success is judged by result; SayimEkle returns 0 but leaves fisno unchanged when
            // the call throws. Locking the depot after a save keeps every line of one count on a
            // single depot.
            if (result > 0 ) {
                SnackBar.make(coordinatorLayout, getString(R.string.sayimeklendi), Snackbar.LENGTH_SHORT).show();
                // The list is reloaded and the form cleared after both success and failure, so the
                // second tab matches the server either way.
                Sonucal sayim = new Sonucal();
                sayim.execute();
                Temizle();
                txtdepokod.setEnabled(false);
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_SHORT).show();
                Sonucal sayim = new Sonucal();
                sayim.execute();
                Temizle();
            }


        }
    }

    /**
     * Startup check for an open count. It has no progress dialog of its own and runs after the
     * shelf-code check, because tasks started with execute() run one at a time.
     */
    private class SayimKontrol extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            return Sayim();
        }

        @Override
        protected void onPostExecute(Integer result) {

            // A positive fisno means Sayim found an open count. Its depot is shown and locked, and
            // its saved lines are loaded into the list.
            if (fisno > 0 ) {
                txtdepokod.setText(depokod);
                txtdepokod.setEnabled(false);
                txtbarkod.requestFocus();

                Sonucal sayim = new Sonucal();
                sayim.execute();
            }

        }
    }

    /**
     * Unlike the other tasks, this one always makes a new dialog, because it is the first to run
     * in onCreate.
     */
    private class RafKoduKontrolExecute extends AsyncTask<Integer, Integer, Integer> {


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
        protected Integer doInBackground(Integer... params) {

            return RafKoduControl();
        }

        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();

            // Reads the field set by RafKoduControl. 0, which includes any failed call, hides the
            // shelf code box, and any other number shows it.
            if (rafkodukontrol == 0) {
                txtrafkodu.setVisibility(View.GONE);
            }else{
                txtrafkodu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes property 0 of the reply as a number and stores it in rafkodukontrol. Any exception,
     * including text that is not a number, sets it to 0.
     */
    public Integer RafKoduControl() {
        try {
            //SOAP Service
            String SOAP_ACTION = "http://ws.soapvendor.example/" + "RafKoduVarmi";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "RafKoduVarmi";
            //Create instance
            SoapObject Request = new SoapObject("http://ws.soapvendor.example/", METHOD_NAME);

            //Input parameters
            Request.addProperty("firmakodu", lisans);

            //Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;

            //Get the response
            envelope.getResponse();
            SoapObject sonuc = (SoapObject)envelope.bodyIn;

            rafkodukontrol =Integer.parseInt(sonuc.getProperty(0).toString());
        }catch (Exception e){
            Log.d("HATABARKOD",e.toString());
            rafkodukontrol = 0;
        }

        return rafkodukontrol;
    }

    /**
     * Looks up the barcode in the chosen depot and shows the result. It decides from the fields
     * and boxes, not from the returned balance.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            return Yazdirma();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

                // An item that was not found leaves bakiye at "" after Temizle, so the balance box
                // ends up empty and the branch below treats the lookup as a miss.
                txtbakiye.setText(bakiye);
                txtstokkod.setText(stokkod);


            // A miss clears the item fields and unlocks the barcode box. The stock code box is not
            // cleared here; it keeps the value just written from stokkod.
            if ((txtbarkod.getText().toString().length() <= 0)||(txtbakiye.getText().toString().length() <= 0)) {
                txtbakiye.setText("");
                txtcinsi.setText("");
                txtbarkod.setEnabled(true);
                txtbarkod.setText("");
                txtsayilan.setText("");
                txtfark.setText("");
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            } else {
                txtcinsi.setText(cinsi);
                // The barcode box is locked so that the shown item stays tied to the form until it
                // is saved or cleared.
                txtbarkod.setEnabled(false);

                if (otomatiksayim){
                    // setText runs the count watcher at once. With a balance of 12, txtfark
                    // becomes -11.0 before the save reads it.
                    txtsayilan.setText("1");
                    try {
                        StokSayimEkle StokSayimkaydet = new StokSayimEkle();
                        StokSayimkaydet.execute();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    txtsayilan.setText("");
                }
            }

        }
    }



    /**
     * Pull-to-refresh load of the saved lines. It makes the same request as Sonucal, but jumps
     * back to the top of the list.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // A fresh list is built on every load, so each page request fetches every row up to
            // son again instead of appending.
            ArrayList<StokSecimiModel> Kullanilan = new ArrayList<>();
            StokSecimiModel kullanilan_model = new StokSecimiModel();

            String SOAP_ACTION = "http://ws.soapvendor.example/" + "Sayilanlar";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "Sayilanlar";

            SoapObject Request = new SoapObject("http://ws.soapvendor.example/",METHOD_NAME);
            //Input parameters
            Request.addProperty("son", son);
            // fisno 0 asks for the lines of no open count, for example after the count is
            // cancelled.
            Request.addProperty("fisno", fisno);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            //Set output SOAP object
            envelope.setOutputSoapObject(Request);
            //Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                //Get the response
                SoapObject satir = (SoapObject) envelope.getResponse();

                for (int i = 0; i < satir.getPropertyCount(); i++) {
                    Object ic = satir.getProperty(i);
                    if (ic instanceof SoapObject) {
                        SoapObject satinfo = (SoapObject) ic;
                        // sayi is overwritten by every row, so after the loop it holds the last
                        // row's value.
                        sayi = Integer.parseInt(satinfo.getProperty("Sayi").toString());
                        kullanilan_model = new StokSecimiModel();

                        // A field that is not a number throws here, the catch sets hata, and the
                        // list already shown stays.
                        kullanilan_model.setFisno(Integer.parseInt(satinfo.getProperty("Fisno").toString()));
                        kullanilan_model.setRefno(Integer.parseInt(satinfo.getProperty("Refno").toString()));
                        kullanilan_model.setStokkod(satinfo.getProperty("Stokkod").toString());
                        // The text anyType{} marks an empty element in the reply; a missing name
                        // becomes "" and a missing count becomes "0".
                        if(satinfo.getProperty("Stokadi").toString().equals("anyType{}")){
                            kullanilan_model.setStokadi("");
                        }else{
                            kullanilan_model.setStokadi(satinfo.getProperty("Stokadi").toString());
                        }

                        if(satinfo.getProperty("Sayilan").toString().equals("anyType{}")){
                            kullanilan_model.setCounter("0");
                        }else{
                            kullanilan_model.setCounter(satinfo.getProperty("Sayilan").toString());
                        }
                        Kullanilan.add(kullanilan_model);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Assigned only after a whole reply, so a failed call keeps the list already shown.
            kullanilan_malzemeler = Kullanilan;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter replaces the old one on each load, which resets the scroll position;
            // setSelectionFromTop then puts the first row at the top.
            lv1.setAdapter(new StokSecimiAdapter( StokSayim.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();
            // A reply shorter than son means the server has no more rows, and the flag blocks
            // page loads from the scroll listener. A full page, as once more lines are counted,
            // clears it again.
            if(son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }

            // The listeners are attached only when rows exist. Each load attaches them again,
            // replacing the previous ones.
            if(kullanilan_malzemeler.size() > 0) {

                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                        StokSecimiModel verisec = (StokSecimiModel) lv1.getItemAtPosition(position);
                        // refno is kept in a field because the dialog's button, which reads it,
                        // runs later.
                        refno = verisec.getRefno();

                        AlertDialog.Builder builder = new AlertDialog.Builder(StokSayim.this);
                        builder.setMessage(getString(R.string.sayilanstoksilinecek)).setCancelable(false).setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    final MarshalBase64 marshal = new MarshalBase64();
                                    final  MarshalDouble md = new MarshalDouble();

                                    String SOAP_ACTION = "http://ws.soapvendor.example/" + "SayilanStokSil";
                                    String URL = NAMESPACE + "mservice.asmx";
                                    String METHOD_NAME = "SayilanStokSil";
                                    //Create instance
                                    SoapObject Request = new SoapObject("http://ws.soapvendor.example/",METHOD_NAME);

                                    //Input parameters
                                    Request.addProperty("fisno", fisno);
                                    // The server finds the line to delete by the open count number
                                    // together with the line's refno.
                                    Request.addProperty("refno", refno);
                                    Request.addProperty("firmakodu", lisans);


                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                            SoapEnvelope.VER11);
                                    envelope.dotNet = true;
                                    new  MarshalDate().register(envelope);
                                    new  MarshalDouble().register(envelope);
                                    envelope.setOutputSoapObject(Request);
                                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                                    androidHttpTransport.call(SOAP_ACTION, envelope);
                                    androidHttpTransport.debug = true;
                                    SoapObject sonuc = (SoapObject)envelope.bodyIn;

                                    // The reply is one of two fixed texts. The first means the
                                    // line was removed, and the list is reloaded. The second means
                                    // the whole count is gone: fisno drops to 0, the list is
                                    // reloaded empty and the depot is unlocked for a new count.
                                    // Any other reply shows an error.
                                    if (sonuc.getProperty(0).toString().equals("Sayım Silindi")) {

                                        SnackBar.make(coordinatorLayout, getString(R.string.sayimsilindi), Snackbar.LENGTH_LONG).show();
                                        Sonucal sayim = new Sonucal();
                                        sayim.execute();

                                    }else  if (sonuc.getProperty(0).toString().equals("Sayım İptal Edildi")) {

                                        SnackBar.make(coordinatorLayout, getString(R.string.sayimiptaledildi), Snackbar.LENGTH_LONG).show();
                                        fisno = 0;
                                        Sonucal sayim = new Sonucal();
                                        sayim.execute();
                                        txtdepokod.setText("");
                                        txtdepokod.setEnabled(true);

                                    } else {

                                        SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }).setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });

                // Paging happens when scrolling stops with the last row visible, no load is
                // showing its dialog, and loadingMore is false. For example, with son at 50 and a
                // full page of 50 rows, son becomes 100 and the list is fetched again; a reply of
                // 73 rows then sets loadingMore and stops further loads.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {


                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // --count turns the row count into the index of the last row, so 50
                            // rows need position 49 visible.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= (--count)) {
                                // Reached the end of the list: load the next page
                                if (!loadingMore){
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    Sonucal sayim = new Sonucal();
                                    sayim.execute();
                                }


                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore)
                        {

                        }

                    }

                });
            }
        }

    }

    /**
     * Reloads the saved lines after a save, a delete, an open count found at startup or a page
     * step. Unlike Yenile, it keeps the reader near the row they were on.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // A whole new list replaces kullanilan_malzemeler only when every row has parsed,
            // because an exception returns before the assignment.
            ArrayList<StokSecimiModel> Kullanilan = new ArrayList<>();
            StokSecimiModel kullanilan_model = new StokSecimiModel();

            String SOAP_ACTION = "http://ws.soapvendor.example/" + "Sayilanlar";
            String URL = NAMESPACE + "mservice.asmx";
            String METHOD_NAME = "Sayilanlar";

            SoapObject Request = new SoapObject("http://ws.soapvendor.example/",METHOD_NAME);
            //Input parameters
            Request.addProperty("son", son);
            Request.addProperty("fisno", fisno);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            //Set output SOAP object
            envelope.setOutputSoapObject(Request);
            //Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                //Get the response
                SoapObject satir = (SoapObject) envelope.getResponse();

                for (int i = 0; i < satir.getPropertyCount(); i++) {
                    Object ic = satir.getProperty(i);
                    if (ic instanceof SoapObject) {
                        SoapObject satinfo = (SoapObject) ic;
                        // Each row also overwrites the shared sayi field, so only the last row's
                        // value is left.
                        sayi = Integer.parseInt(satinfo.getProperty("Sayi").toString());
                        kullanilan_model = new StokSecimiModel();

                        kullanilan_model.setFisno(Integer.parseInt(satinfo.getProperty("Fisno").toString()));
                        kullanilan_model.setRefno(Integer.parseInt(satinfo.getProperty("Refno").toString()));
                        kullanilan_model.setStokkod(satinfo.getProperty("Stokkod").toString());
                        if(satinfo.getProperty("Stokadi").toString().equals("anyType{}")){
                            kullanilan_model.setStokadi("");
                        }else{
                            kullanilan_model.setStokadi(satinfo.getProperty("Stokadi").toString());
                        }

                        if(satinfo.getProperty("Sayilan").toString().equals("anyType{}")){
                            kullanilan_model.setCounter("0");
                        }else{
                            kullanilan_model.setCounter(satinfo.getProperty("Sayilan").toString());
                        }
                        Kullanilan.add(kullanilan_model);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            kullanilan_malzemeler = Kullanilan;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The position is taken before setAdapter resets the scroll. After paging, the rows
            // that were at the bottom therefore stay in view instead of the list jumping to the
            // top.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new StokSecimiAdapter( StokSayim.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(currentPosition, 0);

            pd.dismiss();
            // A reply shorter than son means the server has no more rows, and the flag blocks
            // page loads from the scroll listener. A full page, as once more lines are counted,
            // clears it again.
            if(son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }

            // An empty reply leaves the listeners from an earlier load in place, but they act on
            // an empty list.
            if(kullanilan_malzemeler.size() > 0) {

                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                        StokSecimiModel verisec = (StokSecimiModel) lv1.getItemAtPosition(position);
                        // The chosen row's refno is put in the shared field; the delete button
                        // reads it together with the current fisno.
                        refno = verisec.getRefno();

                        AlertDialog.Builder builder = new AlertDialog.Builder(StokSayim.this);
                        builder.setMessage(getString(R.string.sayilanstoksilinecek)).setCancelable(false).setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    final MarshalBase64 marshal = new MarshalBase64();
                                    final  MarshalDouble md = new MarshalDouble();

                                    String SOAP_ACTION = "http://ws.soapvendor.example/" + "SayilanStokSil";
                                    String URL = NAMESPACE + "mservice.asmx";
                                    String METHOD_NAME = "SayilanStokSil";
                                    //Create instance
                                    SoapObject Request = new SoapObject("http://ws.soapvendor.example/",METHOD_NAME);

                                    //Input parameters
                                    Request.addProperty("fisno", fisno);
                                    Request.addProperty("refno", refno);
                                    Request.addProperty("firmakodu", lisans);


                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                            SoapEnvelope.VER11);
                                    envelope.dotNet = true;
                                    new  MarshalDate().register(envelope);
                                    new  MarshalDouble().register(envelope);
                                    envelope.setOutputSoapObject(Request);
                                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                                    androidHttpTransport.call(SOAP_ACTION, envelope);
                                    androidHttpTransport.debug = true;
                                    SoapObject sonuc = (SoapObject)envelope.bodyIn;

                                    // The same two reply texts are compared here. Only the second
                                    // resets fisno and unlocks the depot box, so a new count can
                                    // be started on another depot.
                                    if (sonuc.getProperty(0).toString().equals("Sayım Silindi")) {

                                        SnackBar.make(coordinatorLayout, getString(R.string.sayimsilindi), Snackbar.LENGTH_LONG).show();
                                        Sonucal sayim = new Sonucal();
                                        sayim.execute();

                                    }else  if (sonuc.getProperty(0).toString().equals("Sayım İptal Edildi")) {

                                        SnackBar.make(coordinatorLayout, getString(R.string.sayimiptaledildi), Snackbar.LENGTH_LONG).show();
                                        fisno = 0;
                                        Sonucal sayim = new Sonucal();
                                        sayim.execute();
                                        txtdepokod.setText("");
                                        txtdepokod.setEnabled(true);

                                    } else {

                                        SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }).setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });

                // This scroll listener replaces the one Yenile attached. It grows son by 50 and
                // reloads through Sonucal, which keeps the scroll position.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {


                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The check on pd stops a second load from starting while one is still
                            // showing its dialog.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= (--count)) {
                                // Reached the end of the list: load the next page
                                if (!loadingMore){
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    Sonucal sayim = new Sonucal();
                                    sayim.execute();
                                }


                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore)
                        {

                        }

                    }

                });
            }
        }

    }



    @Override
    public void onBackPressed() {
        Intent geri = new Intent(this,Depo_Menu.class);
        startActivity(geri);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy().
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
