/*
 * Shows a paged list of sales invoices fetched from a SOAP service, and opens the detail screen
 * for the row the user taps. Settings from the default shared preferences give the service base
 * address and the request parameters. The two AsyncTasks, Sonucal and Yenile, send the same
 * FaturaListesi request, turn each returned row into a FaturaDetayAlanlari and swap the whole list
 * into a new FaturaAdapter. Sonucal runs at start and whenever an idle scroll reaches the last
 * row, after son grows by 50; Yenile runs on pull-to-refresh and jumps back to the top. The tasks
 * share son, loadingMore, image_details and the progress dialog pd, which the scroll listener
 * checks so that no load starts while another dialog is showing.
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

public class TumSatisFaturalari extends AnaMenu {

    ImageButton menuyedon;
    private Context context;
    /**
     * Set to true once a response holds fewer rows than son, which stops scroll paging; only
     * onRefresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Overwritten by every parsed row, so after a load it holds the Sayi value of the last row.
     */
    int sayi = 0;
    /**
     * Starts at 1 and moves up by 50 together with son, but it is not put into the request.
     */
    int ilk = 1;
    /**
     * Row limit sent to the service as "son", and the size a full response is measured against; it
     * grows 50, 100, 150 as the user pages down.
     */
    int son = 50;

    String userName, password;
    String selectquery;
    /**
     * Shared by both tasks: each onPreExecute replaces it, so the scroll listener and onDestroy
     * always see the dialog of the latest load.
     */
    private ProgressDialog pd;

    /**
     * Stays null until the first successful load, then is replaced as a whole by each successful
     * response.
     */
    ArrayList<FaturaDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();

    String driver, url, kullaniciadi, sisno, lisans, pkodu, KNO, kodu, activityadi, NAMESPACE, gonderilenkodu, gonderilenfirma, gonderilensehir, gonderilensemt;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ListView lv1;

    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);

        context = this;

        // Base address of the service (NAMESPACE) and the request values are read once here;
        // changes to the settings take effect only when the activity is created again.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        // The value stored under "kullaniciadi" becomes the pkodu parameter of every request.
        pkodu = preferences.getString("kullaniciadi","");

        setTitle(getString(R.string.fatura_satis));

        lv1 = (ListView)findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the flag turns scroll paging back on; son is not reset, so the refresh
                // asks for the same number of rows that are already loaded.
                loadingMore = false;
                new Yenile().execute();
                // execute returns at once, so the swipe spinner is hidden right away and the
                // progress dialog shows the wait instead.
                yenile.setRefreshing(false);
            }
        });

        // First load, sent with son = 50.
        new Sonucal().execute();

    }

    @Override
    public void onBackPressed() {
        // Back always opens the invoice menu explicitly, and finish removes this screen instead of
        // leaving it under the menu.
        Intent donintent=new Intent(TumSatisFaturalari.this,Faturalar_Menu.class);
        startActivity(donintent);
        finish();
    }

    /**
     * Refresh task: same request and parsing as Sonucal, but after loading it scrolls back to the
     * first row instead of keeping the position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground ends.
         */
        boolean basarisiz = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, and while it shows, the scroll listener will not
            // start another page load.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Rows are gathered in a local list and published only at the end, so a failure
            // partway through leaves the shown list as it was.
            ArrayList<FaturaDetayAlanlari> image_details1 = new ArrayList<FaturaDetayAlanlari>();
            new FaturaDetayAlanlari();

            final String NAMESPACE1 = "http://invoices.example/";

            ////////// SOAP İŞLEMLERİ ////////////////////////////////

            SoapObject busmakbuzuCagir;

            // This local shadows the activity's NAMESPACE field, so the URL below must reach the
            // field through TumSatisFaturalari.this.
            final String NAMESPACE = "http://invoices.example/";
            String METHOD_NAME = "FaturaListesi";

            String SOAP_ACTION = NAMESPACE1 + METHOD_NAME;
            // the service address comes from the stored preference, not the SOAP namespace
            String URL = TumSatisFaturalari.this.NAMESPACE + "mservice.asmx";
            busmakbuzuCagir = new SoapObject(NAMESPACE, METHOD_NAME);

            // Only the row limit son goes into the request; each response therefore replaces the
            // whole list instead of adding to it.
            busmakbuzuCagir.addProperty("son", son);
            busmakbuzuCagir.addProperty("pkodu", pkodu);
            // The receipt type is fixed to sales, so this screen lists sales invoices only.
            busmakbuzuCagir.addProperty("fisturu", "Satış");
            busmakbuzuCagir.addProperty("firmakodu", lisans);
            busmakbuzuCagir.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // ksoap2 settings for an ASP.NET (.asmx) service: dotNet matches the parameter
            // encoding that .NET expects, and implicitTypes leaves the xsi:type attributes out of
            // the request.
            envelope1.dotNet = true;
            envelope1.implicitTypes = true;
            envelope1.setOutputSoapObject(busmakbuzuCagir);

            HttpTransportSE ht1 = new HttpTransportSE(URL);

            try {

                ht1.call(SOAP_ACTION, envelope1);
                // If the response is not a SoapObject, the cast throws and the catch below reports
                // the load as failed.
                SoapObject result1 = (SoapObject) envelope1.getResponse();

                for (int i = 0; i < result1.getPropertyCount(); i++){

                    Object property = result1.getProperty(i);
                    // Children that are not complex objects are skipped and produce no row.
                    if (property instanceof SoapObject){
                        SoapObject fatura = (SoapObject) property;

                        sayi = Integer.parseInt(fatura.getProperty("Sayi").toString());

                        FaturaDetayAlanlari dstfatura = new FaturaDetayAlanlari();

                        dstfatura.setResim(ContextCompat.getDrawable(context, R.drawable.satisfaturasi));
                        dstfatura.setFisno(fatura.getProperty("Fisno").toString());
                        dstfatura.setKodu(fatura.getProperty("Kodu").toString());

                        // ksoap2 gives the text anyType{} for an element with no content, so each
                        // field is checked for it and a default is used instead.
                        if (fatura.getProperty("Firma").toString().equals("anyType{}")) {
                            dstfatura.setFirma("");
                        } else {
                            dstfatura.setFirma(fatura.getProperty("Firma").toString());
                        }

                        // Without a representative code the line holds only the date; otherwise
                        // the date is followed by " - ", the representative label and the code.
                        if (fatura.getProperty("Pkodu").toString().equals("anyType{}")) {
                            dstfatura.setTarihmustems(getString(R.string.tarih)+" :"+fatura.getProperty("Tarih").toString());
                        } else {
                            dstfatura.setTarihmustems(getString(R.string.tarih)+" :"+fatura.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+fatura.getProperty("Pkodu").toString());
                        }

                        if (fatura.getProperty("Aciklama").toString().equals("anyType{}")) {
                            dstfatura.setAciklama("");
                        } else {
                            dstfatura.setAciklama(getString(R.string.aciklama)+" :"+fatura.getProperty("Aciklama").toString());
                        }

                        if (fatura.getProperty("Toptutar").toString().equals("anyType{}")) {
                            dstfatura.setToptutar(getString(R.string.top)+" :"+"0");
                        } else {
                            // A comma decimal is first turned into a point so Double.valueOf can
                            // parse it: "1234,5" becomes 1234.5 and is shown as 1234.50 in the
                            // device locale's format; any other text that cannot be parsed throws
                            // and fails the whole load.
                            dstfatura.setToptutar(getString(R.string.top)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Toptutar").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Isktutar").toString().equals("anyType{}")) {
                            dstfatura.setIsktutar(getString(R.string.isk)+" :"+"0");
                        } else {
                            dstfatura.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Isktutar").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Aratutar").toString().equals("anyType{}")) {
                            dstfatura.setAratutar(getString(R.string.aratut)+" :"+"0");
                        } else {
                            dstfatura.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Aratutar").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Dovkod").toString().equals("anyType{}")) {
                            // A currency code with no content falls back to "L".
                            dstfatura.setDovkod("L");
                        } else {
                            dstfatura.setDovkod(fatura.getProperty("Dovkod").toString());
                        }

                        if (fatura.getProperty("Kdvtop").toString().equals("anyType{}")) {
                            dstfatura.setKdvtop(getString(R.string.kdv)+" :"+"0");
                        } else {
                            dstfatura.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Kdvtop").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Gentop").toString().equals("anyType{}")) {
                            dstfatura.setGentop(getString(R.string.gentop)+" :"+"0");
                        } else {
                            dstfatura.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Gentop").toString().replace(",", "."))));
                        }

                        image_details1.add(dstfatura);
                    }

                }

            } catch (Exception e) {
                // Any network, cast or parse error ends the task here, before image_details is
                // replaced.
                e.printStackTrace();
                basarisiz = true;
                return null;
            }

            // The finished list is published only after every row has parsed.
            image_details = image_details1;

            return null;

        }

        @Override
        protected void onPostExecute(Void result){

            // On failure the old list, adapter and listeners stay as they were; only the dialog is
            // closed and an error message shown.
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter over the full list replaces the old one, because every response holds
            // all the rows.
            lv1.setAdapter(new FaturaAdapter(TumSatisFaturalari.this, image_details));
            // A refresh always returns to the first row.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();

            // Example: with son = 50 and 37 rows returned, 50 > 37, so paging stops; with 50 rows
            // returned it stays on.
            if (son>image_details.size()){
                loadingMore = true;
            }

            if (image_details.size() > 0) {

                // The listeners are set again after each load; they read the current lv1 items and
                // fields when they fire, so the latest settings are the ones used.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2,long arg3)
                    {

                        // The adapter returns FaturaDetayAlanlari items, so the cast matches what
                        // was loaded.
                        FaturaDetayAlanlari secilenfatura= (FaturaDetayAlanlari) lv1.getItemAtPosition(arg2);

                        try {

                            arg1.startAnimation(AnimationUtils.loadAnimation(TumSatisFaturalari.this, R.anim.fade_out));

                            Intent intent = new Intent(TumSatisFaturalari.this, FaturaDetayi.class );
                            intent.putExtra("fisno", secilenfatura.getFisno().toString());
                            intent.putExtra("kodu", secilenfatura.getKodu().toString());
                            // The detail screen gets this class's full name under "activity",
                            // along with the invoice number, code and license.
                            intent.putExtra("activity", "com.velvavex.TumSatisFaturalari");
                            intent.putExtra("lisans" , lisans);
                            startActivity(intent);
                            // This screen is finished, so the detail screen is the one left open.
                            finish();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // With a threshold of 1, a load starts only when the last row is visible:
                        // with 50 rows, getLastVisiblePosition must be 49 or more.
                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            // While any load's dialog is showing, no new page is requested, which
                            // keeps two loads from running at once.
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (loadingMore == false) {
                                        // Example: from ilk 1 and son 50 this gives 51 and 100,
                                        // and Sonucal then asks for up to 100 rows.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore == true) {
                        }
                    }
                });

            } else {

                // An empty result leaves an empty adapter in place and only shows the no-records
                // message; the item and scroll listeners from an earlier load stay on the list.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }

        }
    }

    /**
     * Load task used at start and for each further page; it keeps the list near the row the user
     * had reached instead of jumping to the top.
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

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<FaturaDetayAlanlari> image_details1 = new ArrayList<FaturaDetayAlanlari>();
            new FaturaDetayAlanlari();

            final String NAMESPACE1 = "http://invoices.example/";

            ////////// SOAP İŞLEMLERİ ////////////////////////////////

            SoapObject busmakbuzuCagir;

            final String NAMESPACE = "http://invoices.example/";
            String METHOD_NAME = "FaturaListesi";

            String SOAP_ACTION = NAMESPACE1 + METHOD_NAME;
            // the service address comes from the stored preference, not the SOAP namespace
            String URL = TumSatisFaturalari.this.NAMESPACE + "mservice.asmx";
            busmakbuzuCagir = new SoapObject(NAMESPACE, METHOD_NAME);

            // By the time a paging load runs, son has already been raised by the scroll listener,
            // so this asks for the larger total.
            busmakbuzuCagir.addProperty("son", son);
            busmakbuzuCagir.addProperty("pkodu", pkodu);
            busmakbuzuCagir.addProperty("fisturu", "Satış");
            busmakbuzuCagir.addProperty("firmakodu", lisans);
            busmakbuzuCagir.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope1.dotNet = true;
            envelope1.implicitTypes = true;
            envelope1.setOutputSoapObject(busmakbuzuCagir);

            HttpTransportSE ht1 = new HttpTransportSE(URL);

            try {

                ht1.call(SOAP_ACTION, envelope1);
                SoapObject result1 = (SoapObject) envelope1.getResponse();

                for (int i = 0; i < result1.getPropertyCount(); i++){

                    Object property = result1.getProperty(i);
                    if (property instanceof SoapObject){
                        SoapObject fatura = (SoapObject) property;

                        // A non-numeric Sayi throws here and ends the loop. The shown list then
                        // stays as it was.
                        sayi = Integer.parseInt(fatura.getProperty("Sayi").toString());

                        FaturaDetayAlanlari dstfatura = new FaturaDetayAlanlari();

                        dstfatura.setResim(ContextCompat.getDrawable(context, R.drawable.satisfaturasi));
                        dstfatura.setFisno(fatura.getProperty("Fisno").toString());
                        dstfatura.setKodu(fatura.getProperty("Kodu").toString());

                        if (fatura.getProperty("Firma").toString().equals("anyType{}")) {
                            dstfatura.setFirma("");
                        } else {
                            dstfatura.setFirma(fatura.getProperty("Firma").toString());
                        }

                        if (fatura.getProperty("Pkodu").toString().equals("anyType{}")) {
                            dstfatura.setTarihmustems(getString(R.string.tarih)+" :"+fatura.getProperty("Tarih").toString());
                        } else {
                            dstfatura.setTarihmustems(getString(R.string.tarih)+" :"+fatura.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+fatura.getProperty("Pkodu").toString());
                        }

                        if (fatura.getProperty("Aciklama").toString().equals("anyType{}")) {
                            dstfatura.setAciklama("");
                        } else {
                            dstfatura.setAciklama(getString(R.string.aciklama)+" :"+fatura.getProperty("Aciklama").toString());
                        }

                        if (fatura.getProperty("Toptutar").toString().equals("anyType{}")) {
                            dstfatura.setToptutar(getString(R.string.top)+" :"+"0");
                        } else {
                            dstfatura.setToptutar(getString(R.string.top)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Toptutar").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Isktutar").toString().equals("anyType{}")) {
                            dstfatura.setIsktutar(getString(R.string.isk)+" :"+"0");
                        } else {
                            dstfatura.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Isktutar").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Aratutar").toString().equals("anyType{}")) {
                            dstfatura.setAratutar(getString(R.string.aratut)+" :"+"0");
                        } else {
                            dstfatura.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Aratutar").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Dovkod").toString().equals("anyType{}")) {
                            dstfatura.setDovkod("L");
                        } else {
                            dstfatura.setDovkod(fatura.getProperty("Dovkod").toString());
                        }

                        if (fatura.getProperty("Kdvtop").toString().equals("anyType{}")) {
                            dstfatura.setKdvtop(getString(R.string.kdv)+" :"+"0");
                        } else {
                            dstfatura.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Kdvtop").toString().replace(",", "."))));
                        }

                        if (fatura.getProperty("Gentop").toString().equals("anyType{}")) {
                            dstfatura.setGentop(getString(R.string.gentop)+" :"+"0");
                        } else {
                            dstfatura.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f", Double.valueOf(fatura.getProperty("Gentop").toString().replace(",", "."))));
                        }

                        image_details1.add(dstfatura);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                basarisiz = true;
                return null;
            }

            image_details = image_details1;

            return null;

        }

        @Override
        protected void onPostExecute(Void result){

            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // Taken before the adapter is replaced, because setting a new adapter resets the list
            // position.
            int position = lv1.getLastVisiblePosition();

                lv1.setAdapter(new FaturaAdapter(TumSatisFaturalari.this, image_details));
                // Example: if rows 40 to 49 were visible, the new 100-row list opens with row 49
                // at the top, so the user keeps their place.
                lv1.setSelectionFromTop(position, 0);

            pd.dismiss();

            // A short page means the service has no more rows, so paging stops until a
            // pull-to-refresh sets loadingMore back to false.
            if (son>image_details.size()){
                loadingMore = true;
            }

            // The checks after this point match Yenile: tapping a row opens the detail screen, and
            // an idle scroll to the last row requests the next page.
            if (image_details.size() > 0) {

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2,long arg3)
                    {

                        FaturaDetayAlanlari secilenfatura= (FaturaDetayAlanlari) lv1.getItemAtPosition(arg2);

                        try {

                            arg1.startAnimation(AnimationUtils.loadAnimation(TumSatisFaturalari.this, R.anim.fade_out));

                            Intent intent = new Intent(TumSatisFaturalari.this, FaturaDetayi.class );
                            intent.putExtra("fisno", secilenfatura.getFisno().toString());
                            intent.putExtra("kodu", secilenfatura.getKodu().toString());
                            intent.putExtra("activity", "com.velvavex.TumSatisFaturalari");
                            intent.putExtra("lisans" , lisans);
                            startActivity(intent);
                            finish();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    // A new Sonucal replaces pd in its onPreExecute, so the dialog
                                    // check above stops any further page request until this load
                                    // ends.
                                    if (loadingMore == false) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore == true) {
                        }
                    }
                });

            } else {

                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }

        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
