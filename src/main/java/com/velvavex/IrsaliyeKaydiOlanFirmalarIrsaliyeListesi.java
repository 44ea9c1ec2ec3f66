/*
 * Shows the delivery-note list for one firm, whose code arrives in the "kodu2" extra, and lets the
 * user page through it, refresh it and open one entry. Yenile and Sonucal each send the same SOAP
 * request built from stored preferences and the current son value, turn each returned row into a
 * FaturaDetayAlanlari, and replace image_details and the list adapter as a whole. They differ in
 * placement afterward: Yenile jumps to the top, while Sonucal keeps the reader's place. Both share
 * pd, son and loadingMore with the scroll listener, which starts the next Sonucal only while no
 * dialog is showing and paging has not ended.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IrsaliyeKaydiOlanFirmalarIrsaliyeListesi extends AnaMenu {
    /**
     * One dialog field shared by both tasks: each onPreExecute overwrites it with a new dialog,
     * the scroll listener reads it to block a new page request while a load is running, and
     * onDestroy dismisses it.
     */
    private ProgressDialog pd;


    private Context context;

    /**
     * Paging window, moved forward by 50 at a time by the scroll listener. Only son goes into the
     * request, and onPostExecute compares it with the number of rows returned.
     */
    int ilk=1;
    int son=50;

    ArrayList<FaturaDetayAlanlari> image_details = null;
    ListView lv1 ;
    CoordinatorLayout coordinatorLayout;

    /**
     * Becomes true once a response holds fewer rows than son, which stops further paging. Paging
     * ends until a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;

    String password;
    String url;
    String userName;
    String sisno;
    String driver;
    String selectquery;
    String activityadi;





    int sayi=0;

    String kodu; // bulundugumuz firmanin kodu
    String lisans;
    String NAMESPACE;
    String KNO;
    String pkodu;

    ImageButton menuyedon;
    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    String kullaniciadi;

    String gonderilenkodu;
    String gonderilenfirma;
    String gonderilensemt;
    String gonderilensehir;





    ArrayList<String> satir = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context=this;



        // These stored values go into every request; a missing key gives an empty string rather
        // than null.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans=preferences.getString("lisans","");
        NAMESPACE=preferences.getString("NAMESPACE","");
        KNO=preferences.getString("KNO","");
        pkodu =preferences.getString("kullaniciadi","");


        Bundle b = new Bundle();
        Intent intent = getIntent();

        // The activity must be started with an extras bundle; without one, getExtras() returns
        // null and the next line throws before the list is ever loaded.
        Bundle extras = intent.getExtras();
        kodu = extras.getString("kodu2");

        setTitle(getString(R.string.irsaliyelistesi));

        lv1=findViewById(R.id.musterilistesi);
        coordinatorLayout=findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        // A pull-to-refresh sets loadingMore back to false so paging can resume, and reloads with
        // the current son, so rows already paged in stay in the list.
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadingMore = false;
                        new Yenile().execute();
                        // The spinner is stopped at once because the modal ProgressDialog from
                        // Yenile shows the progress instead.
                        yenile.setRefreshing(false);
                    }
                }
        );

        // The first load runs as a Sonucal. With an empty list, the last visible position it keeps
        // is -1 before the adapter exists.
        new Sonucal().execute();
    }

    /**
     * Reloads the list for a pull-to-refresh and then scrolls back to the first row.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot touch the list until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<FaturaDetayAlanlari> list = new ArrayList<FaturaDetayAlanlari>();
            FaturaDetayAlanlari fatura = new FaturaDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/" + "FirmaIrsaliyeListesi";
            // The stored NAMESPACE value is used as the base address, and the service file name is
            // appended to it.
            String URL = NAMESPACE + "mservice.asmx";

            //irsaliye listesi
            SoapObject Request = new SoapObject("http://service.vendor.example/","FirmaIrsaliyeListesi");
            // The firm code from the intent, the paging bound son, the user name saved as
            // "kullaniciadi", the licence and KNO are the only request parameters.
            Request.addProperty("kodu",kodu);

            Request.addProperty("son",son);
            Request.addProperty("pkodu", pkodu);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno",KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 qualify parameters with the namespace in the form an ASP.NET
            // service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                // The response is cast to a SoapObject; any other response type throws a
                // ClassCastException, which the catch below reports as a failed load.
                SoapObject sonuc = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < sonuc.getPropertyCount(); i++) {
                    Object tablo = sonuc.getProperty(i);
                    // Each row is itself a SoapObject. Other children of the response are skipped,
                    // so they add nothing to the list.
                    if (tablo instanceof SoapObject) {
                        SoapObject table = (SoapObject) tablo;
                        // A row without "Sayi", or with non-numeric text there, throws and ends
                        // the loop; the load then counts as failed.
                        sayi = Integer.parseInt(table.getProperty("Sayi").toString());

                        fatura = new FaturaDetayAlanlari();
                        // The icon depends on the row type: "Satış" gets the sales drawable, and
                        // any other value, including an empty one, gets the other drawable.
                        if (table.getProperty("Fisturu").toString().equals("Satış"))
                        {
                            fatura.setResim(ContextCompat.getDrawable(context,R.drawable.satisfaturasi));
                        }else
                        {
                            fatura.setResim(ContextCompat.getDrawable(context,R.drawable.alisfaturasi));
                        }

                        fatura.setFisno(table.getProperty("Fisno").toString());
                        fatura.setKodu(table.getProperty("Kodu").toString());
                        // ksoap2 turns an empty element into the text "anyType{}", so each
                        // optional field is checked for it before its value is shown.
                        if (table.getProperty("Firma").toString().equals("anyType{}"))
                        {
                            fatura.setFirma("");
                        }
                        else
                        {
                            fatura.setFirma(table.getProperty("Firma").toString());
                        }

                        // The date is always shown. The representative part is added after " - "
                        // only when Pkodu has a value.
                        if (table.getProperty("Pkodu").toString().equals("anyType{}"))
                        {
                            fatura.setTarihmustems(getString(R.string.tarih)+" :"+table.getProperty("Tarih").toString());
                        }
                        else
                        {
                            fatura.setTarihmustems(getString(R.string.tarih)+" :"+table.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+table.getProperty("Pkodu").toString());
                        }

                        if (table.getProperty("Aciklama").toString().equals("anyType{}"))
                        {
                            fatura.setAciklama("");
                        }
                        else
                        {
                            fatura.setAciklama(getString(R.string.aciklama)+" :"+table.getProperty("Aciklama").toString());
                        }

                        // An empty amount is shown as ":0" without decimals, so its format differs
                        // from that of a filled amount.
                        if (table.getProperty("Toptutar").toString().equals("anyType{}"))
                        {
                            fatura.setToptutar(getString(R.string.top)+" :0");
                        }
                        else
                        {
                            // The comma is replaced so Double.valueOf can parse a decimal comma.
                            // For example, "1234,5" becomes "1234.5", and "%.2f" renders it as
                            // "1234.50" or "1234,50", depending on the device's default locale.
                            fatura.setToptutar(getString(R.string.top)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Toptutar").toString().replace(",","."))));
                        }

                        if (table.getProperty("Isktutar").toString().equals("anyType{}"))
                        {
                            fatura.setIsktutar(getString(R.string.isk)+" :0");
                        }
                        else
                        {
                            fatura.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Isktutar").toString().replace(",","."))));
                        }
                        if (table.getProperty("Aratutar").toString().equals("anyType{}"))
                        {
                            fatura.setAratutar(getString(R.string.aratut)+" :0");
                        }
                        else
                        {
                            fatura.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Aratutar").toString().replace(",","."))));
                        }


                        // An empty currency code is replaced with "L"; any other code is kept as
                        // sent.
                        if (table.getProperty("Dovkod").toString().equals("anyType{}"))
                        {
                            fatura.setDovkod("L");
                        }
                        else
                        { fatura.setDovkod(table.getProperty("Dovkod").toString());
                        }


                        if (table.getProperty("Kdvtop").toString().equals("anyType{}"))
                        {
                            fatura.setKdvtop(getString(R.string.kdv)+" :0");
                        }
                        else
                        {
                            fatura.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Kdvtop").toString().replace(",","."))));
                        }

                        if (table.getProperty("Gentop").toString().equals("anyType{}"))
                        {
                            fatura.setGentop(getString(R.string.gentop)+" :0");
                        }
                        else
                        {
                            fatura.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Gentop").toString().replace(",","."))));
                        }



                        list.add(fatura);
                    }
                }
                } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // The new list replaces the old one rather than extending it, so each response must
            // contain every row the user should see.
            image_details=list;


            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {

            // On failure the adapter and listeners are left as they were, and only the error
            // message is shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new FaturaAdapter(IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.this, image_details));

            // Position 0 with zero offset puts the first row at the top after a refresh.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();
            // A response shorter than son means the server has no more rows. For example, with son
            // at 100 and 73 rows back, paging ends, while exactly 100 rows leaves it open.
            if(son > image_details.size())
            {
                loadingMore = true;
            }

            // Listeners are attached again after every successful load and capture the current
            // state of the activity. When the list is empty they are not set, and the "not found"
            // message appears instead.
            if (image_details.size() > 0) {
                // lv1 elemanina tiklama yapilmasi durumunda...
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The clicked item is read from the list's adapter, so it is the
                        // FaturaDetayAlanlari built for that row.
                        FaturaDetayAlanlari secili = (FaturaDetayAlanlari) lv1
                                .getItemAtPosition(position);

                        try{

                            view.startAnimation(AnimationUtils.loadAnimation(
                                    IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.this,
                                    R.anim.fade_out));

                            Intent anaekran = new Intent(
                                    IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.this,
                                    IrsaliyeDetayi.class);

                            // The detail screen receives the note number, the firm code, this
                            // activity's class name and the licence.
                            anaekran.putExtra("fisno", secili.getFisno().toString()); // fisno degiskenini yolladik

                            anaekran.putExtra("kodu", kodu); // musterinin kodu

                            anaekran.putExtra("activity", "com.velvavex.IrsaliyeKaydiOlanFirmalarIrsaliyeListesi");

                            anaekran.putExtra("lisans", lisans);

                            startActivity(anaekran);
                            // Finishing removes this list from the back stack after the detail
                            // screen starts, and discards any rows paged in.
                            finish();

                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {


                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With a threshold of 1, a load starts when the last row is visible. For
                        // example, with 50 rows the last visible position 49 is at least 50 − 1.
                        int threshold = 1;

                        int count = lv1.getCount();


                        if (scrollState == SCROLL_STATE_IDLE) {

                            // Checking the shared dialog keeps a second request from starting
                            // while one is still running, because the dialog is up from
                            // onPreExecute until onPostExecute.
                            if (pd.isShowing() == false) {

                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold) {

                                    // sonraki 50 kaydi yukle
                                    if (loadingMore == false) {


                                        // Both bounds advance together, so the second page asks
                                        // with son at 100, the third with 150, and so on.
                                        ilk=ilk+50;
                                        son=son+50;

                                        // Sonucal is used here, not Yenile, so the reader's
                                        // position is kept when the larger list replaces the old
                                        // one.
                                        new Sonucal().execute();


                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadingMore.booleanValue();
                        }

                    }
                });
            }else
            {
                // No rows came back, so no click or scroll listener is attached by this load.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Loads the first page and every later page. Its request and row parsing match Yenile, and
     * after the reload it keeps the reader's place instead of returning to the top.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<FaturaDetayAlanlari> list = new ArrayList<FaturaDetayAlanlari>();
            FaturaDetayAlanlari fatura = new FaturaDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/" + "FirmaIrsaliyeListesi";
            String URL = NAMESPACE + "mservice.asmx";

            //irsaliye listesi
            SoapObject Request = new SoapObject("http://service.vendor.example/","FirmaIrsaliyeListesi");
            // Sends the same parameters as Yenile, with son already advanced by the scroll
            // listener when this is a page request.
            Request.addProperty("kodu",kodu);

            Request.addProperty("son",son);
            Request.addProperty("pkodu", pkodu);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno",KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, soapEnvelope);
                SoapObject sonuc = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < sonuc.getPropertyCount(); i++) {
                    Object tablo = sonuc.getProperty(i);
                    if (tablo instanceof SoapObject) {
                        SoapObject table = (SoapObject) tablo;
                        // A row without "Sayi", or with non-numeric text there, throws and ends
                        // the loop; the load then counts as failed.
                        sayi = Integer.parseInt(table.getProperty("Sayi").toString());

                        fatura = new FaturaDetayAlanlari();
                        if (table.getProperty("Fisturu").toString().equals("Satış"))
                        {
                            fatura.setResim(ContextCompat.getDrawable(context,R.drawable.satisfaturasi));
                        }else
                        {
                            fatura.setResim(ContextCompat.getDrawable(context,R.drawable.alisfaturasi));
                        }

                        fatura.setFisno(table.getProperty("Fisno").toString());
                        fatura.setKodu(table.getProperty("Kodu").toString());
                        if (table.getProperty("Firma").toString().equals("anyType{}"))
                        {
                            fatura.setFirma("");
                        }
                        else
                        {
                            fatura.setFirma(table.getProperty("Firma").toString());
                        }

                        if (table.getProperty("Pkodu").toString().equals("anyType{}"))
                        {
                            fatura.setTarihmustems(getString(R.string.tarih)+" :"+table.getProperty("Tarih").toString());
                        }
                        else
                        {
                            fatura.setTarihmustems(getString(R.string.tarih)+" :"+table.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+table.getProperty("Pkodu").toString());
                        }

                        if (table.getProperty("Aciklama").toString().equals("anyType{}"))
                        {
                            fatura.setAciklama("");
                        }
                        else
                        {
                            fatura.setAciklama(getString(R.string.aciklama)+" :"+table.getProperty("Aciklama").toString());
                        }

                        if (table.getProperty("Toptutar").toString().equals("anyType{}"))
                        {
                            fatura.setToptutar(getString(R.string.top)+" :0");
                        }
                        else
                        {
                            fatura.setToptutar(getString(R.string.top)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Toptutar").toString().replace(",","."))));
                        }

                        if (table.getProperty("Isktutar").toString().equals("anyType{}"))
                        {
                            fatura.setIsktutar(getString(R.string.isk)+" :0");
                        }
                        else
                        {
                            fatura.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Isktutar").toString().replace(",","."))));
                        }
                        if (table.getProperty("Aratutar").toString().equals("anyType{}"))
                        {
                            fatura.setAratutar(getString(R.string.aratut)+" :0");
                        }
                        else
                        {
                            fatura.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Aratutar").toString().replace(",","."))));
                        }
                        if (table.getProperty("Dovkod").toString().equals("anyType{}"))
                        {
                            fatura.setDovkod("L");
                        }
                        else
                        { fatura.setDovkod(table.getProperty("Dovkod").toString());
                        }

                        if (table.getProperty("Kdvtop").toString().equals("anyType{}"))
                        {
                            fatura.setKdvtop(getString(R.string.kdv)+" :0");
                        }
                        else
                        {
                            fatura.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Kdvtop").toString().replace(",","."))));
                        }

                        if (table.getProperty("Gentop").toString().equals("anyType{}"))
                        {
                            fatura.setGentop(getString(R.string.gentop)+" :0");
                        }
                        else
                        {
                            fatura.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f",Double.valueOf(table.getProperty("Gentop").toString().replace(",","."))));
                        }


                        list.add(fatura);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // As in Yenile, the whole list is replaced; the adapter below is rebuilt from it.
            image_details=list;


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The last visible position is read before the adapter is replaced, because setAdapter
            // resets the list to the top.
            final int index = lv1.getLastVisiblePosition() ;

            lv1.setAdapter(new FaturaAdapter(IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.this, image_details));

            // The row that was last visible becomes the top row. For example, if row 49 was at the
            // bottom of the screen, it is now at the top, with the new rows from 50 below it.
            lv1.setSelectionFromTop(index, 0);

            pd.dismiss();
            // Same end-of-data rule as in Yenile: once fewer rows than son come back, loadingMore
            // stays true until a pull-to-refresh.
            if(son > image_details.size())
            {
                loadingMore = true;
            }
            // This branch sets up the same click and scroll handling as Yenile, so both tasks
            // leave the list behaving alike.
            if (image_details.size() > 0) {

                // lv1 elemanina tiklama yapilmasi durumunda...
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        FaturaDetayAlanlari secili = (FaturaDetayAlanlari) lv1
                                .getItemAtPosition(position);

                        try{

                            view.startAnimation(AnimationUtils.loadAnimation(
                                    IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.this,
                                    R.anim.fade_out));

                            Intent anaekran = new Intent(
                                    IrsaliyeKaydiOlanFirmalarIrsaliyeListesi.this,
                                    IrsaliyeDetayi.class);

                            anaekran.putExtra("fisno", secili.getFisno().toString()); // fisno degiskenini yolladik

                            anaekran.putExtra("kodu", kodu); // musterinin kodu

                            anaekran.putExtra("activity", "com.velvavex.IrsaliyeKaydiOlanFirmalarIrsaliyeListesi");

                            anaekran.putExtra("lisans", lisans);

                            startActivity(anaekran);
                            finish();

                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {


                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;

                        int count = lv1.getCount();


                        if (scrollState == SCROLL_STATE_IDLE) {

                            // The shared dialog field holds the dialog of the most recent task, so
                            // this check follows whichever load ran last.
                            if (pd.isShowing() == false) {

                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold) {

                                    // sonraki 50 kaydi yukle
                                    if (loadingMore == false) {


                                        // Page step of 50, matching the first son value of 50.
                                        ilk=ilk+50;
                                        son=son+50;

                                        new Sonucal().execute();


                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            loadingMore.booleanValue();
                        }

                    }
                });

            }else
            {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    /**
     * A dialog still showing when the activity goes away would leak its window, so it is dismissed
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

}
