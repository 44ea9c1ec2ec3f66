/*
 * Shows the materials used on one service record as a scrolling list, fetched from a SOAP web
 * service and extended 50 rows at a time. onCreate reads the record key "afis" from the launching
 * intent and the service base address and licence code from default shared preferences, then
 * starts Sonucal for the first load. Sonucal and Yenile send the same KullanilanMalzemeListele
 * request, turn each returned row into a KullanilanMalzemeModel, and rebuild the ListView adapter.
 * Both tasks share the fields pd, son, loadingMore and kullanilan_malzemeler with the scroll
 * listener they install, which is what drives paging.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServisGecmisiKullanilanMalzemeListesi extends AnaMenu{
    /**
     * Upper bound sent to the service as "son"; starts at 50 and grows by 50 each time the user
     * scrolls to the end of a full page.
     */
    int ilk = 1;
    int son = 50;
    String acikissayisi;
    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    ListView lv1;
    /**
     * Overwritten for every parsed row, so after a load it holds the "Sayi" value of the last row
     * returned.
     */
    int sayi = 0;
    /**
     * True once a load returns fewer rows than son, which stops the scroll listener from
     * requesting more; a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Replaced as a whole after each successful call; it stays null until the first load succeeds.
     */
    ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;
    String filtres = "";
    String afis,lisans;
    ImageButton imageButton_ekle,imageButton_acik_servisler;
    ImageButton imageButton_benim_acik_servislerim;
    ImageButton imageButton_tum_servisler;
    ImageButton imageButton_benim_tum_servislerim;
    String tekn;
    String NAMESPACE;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Kept so the background tasks can build their ProgressDialog from this activity.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle(getString(R.string.kullanilanmalzemeler));
        setContentView(R.layout.menulist);
        Bundle b = new Bundle();
        // The launching intent must carry extras with an "afis" entry, because b is used without a
        // null check.
        Intent i = getIntent();
        b = i.getExtras();
        afis = b.getString("afis");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // NAMESPACE is used as the base address of the service, with "mservice.asmx" appended in
        // each task.
        NAMESPACE = preferences.getString("NAMESPACE","");
        lisans = preferences.getString("lisans","");
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Pull-to-refresh clears loadingMore so paging can resume, and reloads up to the current
        // son rows through Yenile; the swipe spinner is stopped at once because the task shows its
        // own progress dialog.
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // The first load runs through Sonucal with son = 50.
        new Sonucal().execute();
    }
    /**
     * Reload used by pull-to-refresh; unlike Sonucal it returns the list to the top instead of
     * keeping the scroll position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground on any failure and read in onPostExecute on the UI thread to
         * choose between the error message and the list.
         */
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared field pd so the scroll listener can see whether a load is still
            // in progress.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<KullanilanMalzemeModel> myList = new ArrayList<KullanilanMalzemeModel>();
            KullanilanMalzemeModel sp = new KullanilanMalzemeModel();
            String SOAP_ACTION = "http://service.example/" + "KullanilanMalzemeListele";
            String link=NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.example/","KullanilanMalzemeListele");
            // Only son is sent, so each call asks for the rows up to the current bound and the
            // result replaces the whole list.
            Request.addProperty("son", son);
            Request.addProperty("afis", afis);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 format the request for a .NET ASMX service, and implicitTypes
            // leaves type attributes out of the properties sent.
            Envelope.dotNet = true;
            Envelope.setOutputSoapObject(Request);
            Envelope.implicitTypes = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(link);
            try {
                androidHttpTransport.call(SOAP_ACTION, Envelope);
                SoapObject response = null;
                response = (SoapObject) Envelope.getResponse();
                // Each property of the response is one material row; properties that are not
                // SoapObjects are skipped.
                int cnt = response.getPropertyCount();
                for (int i = 0; i < cnt; i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject ic_property = (SoapObject) property;
                        // A missing or non-numeric Sayi throws NumberFormatException, which sends
                        // the whole load to the catch block.
                        sayi = Integer.parseInt(ic_property.getProperty("Sayi").toString());
                        KullanilanMalzemeModel kullanilan_malzemeModel = new KullanilanMalzemeModel();
                        kullanilan_malzemeModel.setStokkod(ic_property.getProperty("Stokkod").toString());
                        // ksoap2 prints an empty element as "anyType{}", so each optional field
                        // checks for that text and stores a default instead: "" for the name, "0"
                        // for quantity, unit and total, "0.00" for the net amount.
                        if(ic_property.getProperty("Stokadi").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setStokadi("");
                        }else{
                            kullanilan_malzemeModel.setStokadi(ic_property.getProperty("Stokadi").toString());
                        }
                        if(ic_property.getProperty("Miktar").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setCounter("0");
                        }else{
                            kullanilan_malzemeModel.setCounter(ic_property.getProperty("Miktar").toString());
                        }
                        if(ic_property.getProperty("Birim").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setBirim("0");
                        }else{
                            kullanilan_malzemeModel.setBirim(ic_property.getProperty("Birim").toString());
                        }
                        if(ic_property.getProperty("Tutartl").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setTutartl("0");
                        }else{
                            kullanilan_malzemeModel.setTutartl(ic_property.getProperty("Tutartl").toString());
                        }
                        if(ic_property.getProperty("Nettutar").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setNettutar("0.00");
                        }else{
                            // The net amount is normalised to two decimals with a comma separator:
                            // "12,5" becomes "12.5", parses to 12.5, is formatted as "12.50" (in a
                            // locale that uses a dot) and then shown as "12,50".
                            kullanilan_malzemeModel.setNettutar(String.format("%.2f",Double.parseDouble(ic_property.getProperty("Nettutar").toString().replace(",","."))).toString().replace(".",","));
                        }
                        myList.add(kullanilan_malzemeModel);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from the network, the cast or parsing, ends the task without
                // touching kullanilan_malzemeler.
                hata = true;
                return null;
            }
            // Assigned only after a successful call, so a failure keeps the rows already shown.
            kullanilan_malzemeler = myList;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure only the dialog is closed and an error message is shown; the adapter and
            // scroll listener are left as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter is built on the fresh list each time rather than updating the old one.
            KullanilanMalzemeAdapter adapter = new KullanilanMalzemeAdapter(ServisGecmisiKullanilanMalzemeListesi.this, kullanilan_malzemeler);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Example: with son = 50 and 30 rows returned, 50 > 30 so loadingMore becomes true and
            // scrolling asks for nothing more; with 50 rows it stays false and the next scroll to
            // the end asks for 100.
            if(son>kullanilan_malzemeler.size()){
                loadingMore = true;
            }
            // The scroll listener is installed only when there are rows; an empty result shows a
            // "no records" message instead.
            if(kullanilan_malzemeler.size()>0){
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // A new page is requested only when scrolling has stopped, the last
                            // item is visible, no progress dialog is showing and the previous load
                            // filled its page; the dialog check keeps a second request from
                            // starting while one is running.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count-1 && !loadingMore) {
                                ilk = ilk+50;
                                // son is raised before Sonucal starts because the task reads the
                                // field when it builds its request.
                                son = son + 50;
                                new Sonucal().execute();
                            }

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            }else{
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Loads the first page and every later page from scrolling; it shares Yenile's request and
     * parsing and differs only in keeping the scroll position.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces pd, so the scroll listener checks whichever dialog was created last.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<KullanilanMalzemeModel> myList = new ArrayList<KullanilanMalzemeModel>();
            KullanilanMalzemeModel sp = new KullanilanMalzemeModel();
            String SOAP_ACTION = "http://service.example/" + "KullanilanMalzemeListele";
            String link=NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.example/","KullanilanMalzemeListele");
            Request.addProperty("son", son);
            Request.addProperty("afis", afis);
            Request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Envelope.dotNet = true;
            Envelope.setOutputSoapObject(Request);
            Envelope.implicitTypes = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(link);
            try {
                androidHttpTransport.call(SOAP_ACTION, Envelope);
                SoapObject response = null;
                response = (SoapObject) Envelope.getResponse();
                int cnt = response.getPropertyCount();
                for (int i = 0; i < cnt; i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject ic_property = (SoapObject) property;
                        sayi = Integer.parseInt(ic_property.getProperty("Sayi").toString());
                        KullanilanMalzemeModel kullanilan_malzemeModel = new KullanilanMalzemeModel();
                        kullanilan_malzemeModel.setStokkod(ic_property.getProperty("Stokkod").toString());
                        if(ic_property.getProperty("Stokadi").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setStokadi("");
                        }else{
                            kullanilan_malzemeModel.setStokadi(ic_property.getProperty("Stokadi").toString());
                        }
                        if(ic_property.getProperty("Miktar").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setCounter("0");
                        }else{
                            kullanilan_malzemeModel.setCounter(ic_property.getProperty("Miktar").toString());
                        }
                        if(ic_property.getProperty("Birim").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setBirim("0");
                        }else{
                            kullanilan_malzemeModel.setBirim(ic_property.getProperty("Birim").toString());
                        }
                        if(ic_property.getProperty("Tutartl").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setTutartl("0");
                        }else{
                            kullanilan_malzemeModel.setTutartl(ic_property.getProperty("Tutartl").toString());
                        }
                        if(ic_property.getProperty("Nettutar").toString().equals("anyType{}")){
                            kullanilan_malzemeModel.setNettutar("0.00");
                        }else{
                            kullanilan_malzemeModel.setNettutar(String.format("%.2f",Double.parseDouble(ic_property.getProperty("Nettutar").toString().replace(",","."))).toString().replace(".",","));
                        }
                        myList.add(kullanilan_malzemeModel);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Even when a later page fails, the list shown before the request is kept.
            kullanilan_malzemeler = myList;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is read before the adapter is swapped, so that after a
            // page is added the list reopens at the row the user had reached instead of jumping to
            // the top.
            int currentPosition = lv1.getLastVisiblePosition();
            KullanilanMalzemeAdapter adapter = new KullanilanMalzemeAdapter(ServisGecmisiKullanilanMalzemeListesi.this, kullanilan_malzemeler);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // The same end-of-data rule as in Yenile: fewer rows than son means no further page is
            // requested.
            if(son>kullanilan_malzemeler.size()){
                loadingMore = true;
            }

            if(kullanilan_malzemeler.size()>0){
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Each page load installs a new listener that replaces the previous
                            // one, using the same conditions and the same step of 50.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count-1 && !loadingMore) {
                                ilk = ilk+50;
                                son = son + 50;
                                new Sonucal().execute();
                            }

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            }else{
                // Shown when the service returned no rows, including after a later page that comes
                // back empty.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing when the activity is destroyed is dismissed first, so it
        // does not outlive its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
