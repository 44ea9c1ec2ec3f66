/*
 * Shows the people that match search criteria handed over in the intent, fetched from a SOAP
 * KisiListele service in pages that grow by 50 rows. onCreate reads the criteria and the stored
 * connection settings, then runs Sonucal; a pull-to-refresh runs Yenile instead. Both tasks build
 * the same request in the background and replace image_details with the whole result list. Then,
 * on the UI thread, they install a new adapter and set up the row-click and scroll listeners. The
 * shared fields son and loadingMore carry paging state between runs. pd is reassigned by every
 * task, and the scroll listener uses it to tell whether a fetch is still running.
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

public class BulunanKisiler extends AnaMenu {

    Context context;
    ListView lv1;
    SharedPreferences preferences;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    String adsoyad,firma,semt,sehir,activityadi,ulke,ilce;
    /**
     * Read from default shared preferences in onCreate; a missing key becomes an empty string.
     */
    String lisans,KNO,NAMESPACE;
    /**
     * son is the row count asked of the service: it starts at 50 and grows by 50 on each
     * scroll-triggered fetch, with ilk moving in step; sayi holds the Sayi value of the last
     * parsed row.
     */
    Integer ilk=1,son=50,sayi=0;
    /**
     * Stays true from the moment a response has fewer rows than son, which stops scroll loading
     * until a refresh clears it.
     */
    Boolean loadingMore = false;

    /**
     * Current full result list; each successful fetch replaces it as a whole and hands it to a new
     * adapter, and it is null before the first one.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        // Kept for the tasks, which need it for their ProgressDialog and drawable lookups.
        context=this;
        Bundle dataBundle = new Bundle();
        dataBundle = getIntent().getExtras();
        // getString without a default gives null when the key is absent, which holds for the four
        // criteria here.
        adsoyad = dataBundle.getString("adsoyad");
        firma = dataBundle.getString("firma");
        semt = dataBundle.getString("semt");
        sehir= dataBundle.getString("sehir");
        // ulke and ilce fall back to an empty string when the extra is absent.
        ulke = dataBundle.getString("ulke","");
        ilce = dataBundle.getString("ilce","");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The endpoint is this value with mservice.asmx appended directly, so the stored base
        // needs its trailing separator.
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        lisans = preferences.getString("lisans","");
        setTitle(getString(R.string.bulunankisiler));
        lv1=(ListView)findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the flag lets scrolling load again after the refresh; son keeps
                        // its current value, so the refresh reloads the same number of rows.
                        loadingMore=false;
                        new Yenile().execute();
                        // The swipe spinner stops at once, and Yenile's progress dialog shows the
                        // wait instead.
                        yenile.setRefreshing(false);
                    }
                }
        );
        // First load, asking for son = 50 rows.
        new Sonucal().execute();
    }

    /**
     * Reload task for pull-to-refresh; it sends the same request and parses the same way as
     * Sonucal, but it scrolls back to the top and its row click forwards the tapped row's own
     * firma value.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground on any exception and read in onPostExecute, which AsyncTask runs
         * after the background step ends.
         */
        boolean basarisiz = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input during the fetch, and the scroll listener
            // checks whether it is showing before it starts another fetch.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        protected Void doInBackground(Void... unused) {
            ArrayList<BulunanKisilerDetayAlanlari> image_details1 = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari movieObj = new BulunanKisilerDetayAlanlari();
            final String SOAP_ACTION1 = "http://ws.example/" + "KisiListele";
            final String OPERATION_NAME1 = "KisiListele";
            final String WSDL_TARGET_NAMESPACE1 = "http://ws.example/";
            final String SOAP_ADDRESS1 = NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE1, OPERATION_NAME1);
            // No start offset is sent, only son as a size, and the answer replaces the whole list;
            // the firma parameter carries adsoyad and ustkodu carries firma.
            request.addProperty("ckp","Y");
            request.addProperty("son",son);
            request.addProperty("firma",adsoyad);
            request.addProperty("ustkodu",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("ilce",ilce);
            request.addProperty("semt",semt);
            request.addProperty("firmakodu",lisans);
            request.addProperty("kno",KNO);
            SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // ksoap2's dotNet flag shapes the request for an ASMX-style service, and implicitTypes
            // leaves out xsi:type attributes on the parameters.
            envelope1.dotNet = true;
            envelope1.implicitTypes = true;
            envelope1.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport1 = new HttpTransportSE(
                    SOAP_ADDRESS1);
            try {
                androidHttpTransport1.call(SOAP_ACTION1,
                        envelope1);
                // Each child that is itself a SoapObject becomes one row; any other child is
                // skipped.
                SoapObject resultsString1 = (SoapObject) envelope1.getResponse();
                for (int i = 0; i < resultsString1.getPropertyCount(); i++) {
                    Object property1 = resultsString1.getProperty(i);
                    if (property1 instanceof SoapObject) {
                        SoapObject category = (SoapObject) property1;
                        // A non-numeric Sayi throws NumberFormatException, which the catch below
                        // turns into a failed run.
                        sayi = Integer.parseInt(category.getProperty("Sayi").toString());
                        BulunanKisilerDetayAlanlari map = new BulunanKisilerDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(context,R.drawable.kisiler));
                        // ksoap2 shows an empty element as the text anyType{}, so each field maps
                        // that to "". Service fields Firma, UstKodu, Telefon and Ceptel fill kodu,
                        // firma, adres and telefon in that order.
                        if(category.getProperty("Firma").toString().equals("anyType{}")){
                            map.setKodu("");}
                        else{
                            map.setKodu(category.getProperty("Firma").toString());}
                        if(category.getProperty("UstKodu").toString().equals("anyType{}")){
                            map.setFirma("");}
                        else{
                            map.setFirma(category.getProperty("UstKodu").toString());}
                        if(category.getProperty("Telefon").toString().equals("anyType{}")){
                            map.setAdres("");}
                        else{
                            map.setAdres(category.getProperty("Telefon").toString());}
                        if(category.getProperty("Ceptel").toString().equals("anyType{}")){
                            map.setTelefon("");}
                        else{
                            map.setTelefon(category.getProperty("Ceptel").toString());}
                        image_details1.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                basarisiz = true;
                return null;
            }
            // Assigned only after the loop ends, so onPostExecute sees either the complete new
            // list or the previous one.
            image_details = image_details1;
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            // On failure, the earlier adapter and listeners stay in place and only an error
            // snackbar is shown.
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter over the new list replaces the old one, and the list goes back to its
            // first row.
            lv1.setAdapter(new BulunanKisilerAdapter(BulunanKisiler.this, image_details));
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
            // Fewer rows than asked for means the server has no more, so scroll loading stops. For
            // example, son 100 with 73 rows stops it. A pull-to-refresh sets the flag back to
            // false.
            if(son>image_details.size()) {
                loadingMore=true;}
            // An empty result still gets an adapter, with an empty list, and shows the no-records
            // snackbar instead of setting listeners.
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        BulunanKisilerDetayAlanlari selecteditem = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(BulunanKisiler.this, R.anim.fade_out));
                            Intent intent=new Intent(BulunanKisiler.this,Kisiler3.class);
                            // Sends the row's kodu, which comes from the service's Firma field,
                            // together with the search criteria to Kisiler3.
                            intent.putExtra("kodu", selecteditem.getKodu().toString());
                            intent.putExtra("lisans", lisans);
                            intent.putExtra("adsoyad", adsoyad);
                            intent.putExtra("firma",selecteditem.getFirma().toString());
                            intent.putExtra("sehir",sehir);
                            intent.putExtra("semt",semt);
                            intent.putExtra("activityadi","Kişi Bilgileri");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Liste sonuna gelindiğinde sonraki 50 kayıt yüklenir
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With threshold 1, loading starts once the last row is visible: for 50
                        // rows, last visible position 49 meets 49 >= 50 - 1.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // While the dialog is showing, a fetch is between onPreExecute and
                            // onPostExecute, so no second one starts.
                            if (!pd.isShowing()){
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if(!loadingMore) {
                                        // Both counters grow before the fetch; only son goes into
                                        // the request, so the next answer holds up to 50 more rows
                                        // than this one.
                                        ilk=ilk+50;
                                        son=son+50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (((firstVisibleItem + visibleItemCount) == totalItemCount)){

                        }
                    }});}else
                {SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();}}
    }

    /**
     * Initial and scroll-triggered load. After it swaps the list, it keeps the row that was last
     * visible in view, and its row click forwards the activity's own firma criterion rather than
     * the row's.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean basarisiz = false;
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
        protected Void doInBackground(Void... unused) {
            ArrayList<BulunanKisilerDetayAlanlari> image_details1 = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari movieObj = new BulunanKisilerDetayAlanlari();
            final String SOAP_ACTION1 = "http://ws.example/" + "KisiListele";
            final String OPERATION_NAME1 = "KisiListele";
            final String WSDL_TARGET_NAMESPACE1 = "http://ws.example/";
            final String SOAP_ADDRESS1 = NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE1, OPERATION_NAME1);
            request.addProperty("ckp","Y");
            // son is read when the task runs, so a scroll-triggered fetch sends the value the
            // listener has already raised.
            request.addProperty("son",son);
            request.addProperty("firma",adsoyad);
            request.addProperty("ustkodu",firma);

            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("ilce",ilce);
            request.addProperty("semt",semt);

            request.addProperty("firmakodu",lisans);
            request.addProperty("kno",KNO);
            SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope1.dotNet = true;
            envelope1.implicitTypes = true;
            envelope1.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport1 = new HttpTransportSE(
                    SOAP_ADDRESS1);
            try {
                androidHttpTransport1.call(SOAP_ACTION1,
                        envelope1);
                SoapObject resultsString1 = (SoapObject) envelope1.getResponse();
                for (int i = 0; i < resultsString1.getPropertyCount(); i++) {
                    Object property1 = resultsString1.getProperty(i);
                    if (property1 instanceof SoapObject) {
                        SoapObject category = (SoapObject) property1;
                        sayi = Integer.parseInt(category.getProperty("Sayi").toString());
                        BulunanKisilerDetayAlanlari map = new BulunanKisilerDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(context,R.drawable.kisiler));
                        if(category.getProperty("Firma").toString().equals("anyType{}")){
                            map.setKodu("");}
                        else{
                            map.setKodu(category.getProperty("Firma").toString());}
                        if(category.getProperty("UstKodu").toString().equals("anyType{}")){
                            map.setFirma("");}
                        else{
                            map.setFirma(category.getProperty("UstKodu").toString());}
                        if(category.getProperty("Telefon").toString().equals("anyType{}")){
                            map.setAdres("");}
                        else{
                            map.setAdres(category.getProperty("Telefon").toString());}
                        if(category.getProperty("Ceptel").toString().equals("anyType{}")){
                            map.setTelefon("");}
                        else{
                            map.setTelefon(category.getProperty("Ceptel").toString());}
                        image_details1.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                basarisiz = true;
                return null;
            }
            // Set only after the whole response is parsed, as in Yenile.
            image_details = image_details1;
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Captured before the adapter swap, which resets the list. With rows 0 to 49 shown and
            // 49 last visible, the 100-row list reopens with row 49 at the top.
            int li = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanKisilerAdapter(BulunanKisiler.this, image_details));
            lv1.setSelectionFromTop(li,0);
            pd.dismiss();
            // Same end-of-data test as in Yenile.
            if(son>image_details.size()) {loadingMore=true;}
            // ***************************** LİSTE ÜZERİNE TIKLAMA İŞLEMLERİ *************************//
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        BulunanKisilerDetayAlanlari selecteditem = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(BulunanKisiler.this, R.anim.fade_out));
                            Intent intent=new Intent(BulunanKisiler.this,Kisiler3.class);
                            intent.putExtra("kodu", selecteditem.getKodu().toString());
                            intent.putExtra("lisans", lisans);
                            intent.putExtra("adsoyad",adsoyad);
                            // Unlike Yenile, this passes the firma search criterion, not the
                            // tapped row's firma value.
                            intent.putExtra("firma",firma);
                            intent.putExtra("sehir",sehir);
                            intent.putExtra("semt",semt);
                            intent.putExtra("activityadi","Kişi Bilgileri");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Liste sonuna gelindiğinde sonraki 50 kayıt yüklenir
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The same guard as in Yenile keeps one fetch at a time.
                            if (!pd.isShowing()){
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if(!loadingMore) {
                                        ilk=ilk+50;
                                        son=son+50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (((firstVisibleItem + visibleItemCount) == totalItemCount)){

                        }
                    }});}else
                {SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();}}}



    @Override
    public void onBackPressed() {
        // Back opens Kisiler2 explicitly and then finishes this screen.
        startActivity(new Intent(BulunanKisiler.this, Kisiler2.class));
        BulunanKisiler.this.finish();}

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing if the activity is destroyed mid-fetch, so its
        // window does not outlive the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
