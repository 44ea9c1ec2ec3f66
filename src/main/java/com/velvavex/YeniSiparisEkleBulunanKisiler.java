/*
 * Shows a list of contacts for the company passed in by the caller, fetched from a SOAP service,
 * and hands the tapped contact's code back to the caller. onCreate reads the company and code
 * extras, plus the service base address and account values from default shared preferences, then
 * starts Sonucal for the first load. Yenile (pull-to-refresh) and Sonucal (first load and scroll
 * paging) send the same KisiListele request with the row limit son. Each rebuilds the whole list
 * from the response on a background thread, then installs a fresh adapter with click and scroll
 * listeners. The fields son, loadingMore, image_details and pd are shared by both tasks and the
 * listeners, and they decide when another load may start.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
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

public class YeniSiparisEkleBulunanKisiler  extends AnaMenu {

    /**
     * Holds the dialog of the most recent task. The scroll listeners check pd.isShowing() so that
     * no new load starts while one is in flight, and onDestroy dismisses it.
     */
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * NAMESPACE is the base address that "mservice.asmx" is appended to. KNO and lisans are sent
     * with each request as kno and firmakodu.
     */
    String NAMESPACE,KNO,lisans,adsoyad,activityadi,firma,kodu,sehir,semt;
    Context context;
    ListView lv1;
    Integer ilk = 1;
    /**
     * Row limit sent as the son parameter; each paging step raises it by 50, so the second load
     * asks for 100.
     */
    Integer son = 50;
    /**
     * True once a load returned fewer rows than son; while true, scrolling to the bottom starts no
     * further load.
     */
    Boolean loadingMore=false;
    Integer sayi=0;
    /**
     * Replaced as a whole by each task's doInBackground, never appended to; the adapter is rebuilt
     * from it in onPostExecute.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    CoordinatorLayout coordinatorLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        // Kept so the tasks can build their ProgressDialog and load row drawables against this
        // activity.
        context = this;
        Bundle bundle = new Bundle();
        // The starting intent must carry extras, because kodu and firma are read from this bundle
        // without a null check.
        bundle=getIntent().getExtras();
        kodu = bundle.getString("kodu"); 
        firma = bundle.getString("firma");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing preferences fall back to empty strings, so an empty NAMESPACE leaves a request
        // URL of just "mservice.asmx".
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        lisans = preferences.getString("lisans","");

        setTitle(getString(R.string.bulunankisiler));
        lv1 = (ListView) findViewById(R.id.musterilistesi);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables paging after a load that ended it. son is not reset, so the refresh
                // reloads as many rows as are currently allowed.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once; Yenile's own ProgressDialog shows the
                // progress instead.
                yenile.setRefreshing(false);
            }
        });

        // First load with son at 50.
        new Sonucal().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gorusme_ekle_bulunan_kisiler_kisi_ekle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add-contact item is handled, but the method returns true for every item, which
        // marks each one as consumed.
        if (id == R.id.kisiekle) {

            try{
                Intent intent = new Intent(this, YeniKisiEkle.class);
                // firma.toString() throws if the company extra was absent; the catch below then
                // only prints the trace and no screen opens.
                intent.putExtra("firmaunvan",firma.toString());
                intent.putExtra("kodu",kodu);
                startActivity(intent);
                // This screen closes after YeniKisiEkle opens, so no result is set from here on
                // that path.
                finish();

            }
            catch(Exception ex)
            {
               ex.printStackTrace();
            }

        }

        return true;
    }

    /**
     * Reload task started by pull-to-refresh. It differs from Sonucal only in that it scrolls back
     * to the top instead of keeping the scroll position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Set from the background thread when the call or parsing throws, and read in
         * onPostExecute on the UI thread.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared pd, so the scroll listeners' isShowing check now tracks this
            // task's dialog.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        /**
         * Runs on a worker thread: it calls KisiListele, turns each complex row of the response
         * into a BulunanKisilerDetayAlanlari, and stores the list in image_details for
         * onPostExecute.
         */
        protected Void doInBackground(Void... unused) {

            ArrayList<BulunanKisilerDetayAlanlari> results = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari image_info = new BulunanKisilerDetayAlanlari();



            String NAMESPACE2 = "http://soap.example/";
            String METHOD_NAME = "KisiListele";
            String SOAP_ACTION = NAMESPACE2 + METHOD_NAME;
            // The service address comes from preferences, while NAMESPACE2 only names the SOAP
            // namespace and action.
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME);

            request.addProperty("ckp", "Y");
            // Only the limit son is sent, with no start offset, so each load fetches the full list
            // again up to that limit.
            request.addProperty("son", son);
            request.addProperty("sehir", "Tüm Şehirler");
            request.addProperty("semt", "Tüm Semtler");
            // The caller's company extra is sent as ustkodu, and lisans as firmakodu.
            request.addProperty("ustkodu", firma);
            request.addProperty("firma", "");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 qualify the request in the .NET style that an .asmx service
            // expects; implicitTypes leaves out xsi:type attributes on the parameters.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Elde edilen SoapObject bodyObject şeklinde olmalı
                SoapObject response = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response.getPropertyCount(); i++) { //For Loop to go through all of your items
                    Object diObject = response.getProperty(i);
                    if(diObject instanceof SoapObject){ // skip entries that are a String or some primitive type
                        SoapObject item = (SoapObject) diObject;

                        // This is overwritten on every row, so after the loop it holds the value
                        // from the last row parsed. If it fails to parse, the catch below ends the
                        // loop and the load fails, keeping the rows already shown.
                        sayi = Integer.parseInt(item.getProperty("Sayi").toString());
                        // A new object for each row, because results keeps a reference to every
                        // one added.
                        image_info = new BulunanKisilerDetayAlanlari();
                        image_info.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        // The row's Firma value becomes its code, and that code is what a tap
                        // returns as SIPVEREN.
                        image_info.setKodu(item.getProperty("Firma").toString());

                        // Elements that come back as "anyType{}" are stored as empty strings so
                        // the list shows nothing for them.
                        if (item.getProperty("UstKodu").toString().equals("anyType{}"))
                        {
                            image_info.setFirma("");
                        }   else
                        {
                            image_info.setFirma(item.getProperty("UstKodu").toString());
                        }

                        // Telefon goes into the adres field and Ceptel into the telefon field, as
                        // the adapter reads them.
                        if (item.getProperty("Telefon").toString().equals("anyType{}"))
                        {
                            image_info.setAdres("");
                        }   else
                        {
                            image_info.setAdres(item.getProperty("Telefon").toString());
                        }

                        if (item.getProperty("Ceptel").toString().equals("anyType{}"))
                        {
                            image_info.setTelefon("");
                        }   else
                        {
                            image_info.setTelefon(item.getProperty("Ceptel").toString());
                        }
                        results.add(image_info);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }

            // Assigned even after a failure, so image_details can hold a partial list. The adapter
            // built earlier keeps its own list, so the rows on screen do not change.
            image_details = results;

            return null;

        }

        protected void onPostExecute(Void unused) {
            // On failure the earlier adapter and listeners stay in place and only the error
            // message is shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A new adapter replaces the old one, so the list shows exactly the rows of this load.
            lv1.setAdapter(new BulunanKisilerAdapter(YeniSiparisEkleBulunanKisiler.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // Once a load returns fewer rows than son, loadingMore stays true and scrolling no longer
            // asks for more. For example, son 100 with 73 rows returned stops paging. A
            // pull-to-refresh sets it back to false.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // Listeners are installed only when rows exist; with none, only the "no records"
            // message is shown.
            if(image_details.size()>0){
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {

                        // The item comes from the list's own adapter, so the position maps
                        // straight to the row object.
                        final BulunanKisilerDetayAlanlari gridValue = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try{
                            view.startAnimation(AnimationUtils.loadAnimation(YeniSiparisEkleBulunanKisiler.this, R.anim.fade_out));

                            Intent intent = new Intent(YeniSiparisEkleBulunanKisiler.this, YeniSiparisEkleBulunanKisiler.class);
                            intent.putExtra("SIPVEREN",gridValue.getKodu().toString());
                            // Result code 2 with the row code under SIPVEREN. The calling activity
                            // must read this extra in onActivityResult; the intent's target class
                            // does not matter for a result.
                            setResult(2,intent);
                            // Closes this screen, which delivers the result set just above.
                            onBackPressed();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }



                    }
                });


                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Index of the last loaded row; when 50 rows are shown, this is 49.
                        int lastIndexInScreen = lv1.getCount() - 1;
                        // Checked only when scrolling stops. The dialog check stops a second load
                        // while one is still running.
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()) {
                            // Fires when the last row is visible. With 50 rows shown and
                            // loadingMore false, son becomes 100 and Sonucal refetches.
                            if (lv1.getLastVisiblePosition() >= lastIndexInScreen && !loadingMore) {


                                {
                                    // ilk moves along with son; the request itself sends only son.
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }


                            }

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        int loadedItems = firstVisibleItem + visibleItemCount;
                        // Has no body, so this callback has no effect; paging is driven only by
                        // onScrollStateChanged.
                        if((loadedItems == totalItemCount) && loadingMore) {
                        }


                    }
                });

            } else
                {

                    SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Load task for the first request and for each scroll paging step. It keeps the reader near
     * the row they were viewing after the list is rebuilt.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Same dialog setup as Yenile; this pd becomes the one the scroll check watches.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        /**
         * Same request and row mapping as Yenile.doInBackground, using the son value that the
         * scroll listener has just raised.
         */
        protected Void doInBackground(Void... unused) {

            ArrayList<BulunanKisilerDetayAlanlari> results = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari image_info = new BulunanKisilerDetayAlanlari();



            String NAMESPACE2 = "http://soap.example/";
            String METHOD_NAME = "KisiListele";
            String SOAP_ACTION = NAMESPACE2 + METHOD_NAME;
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME);

            request.addProperty("ckp", "Y");
            request.addProperty("son", son);
            request.addProperty("sehir", "Tüm Şehirler");
            request.addProperty("semt", "Tüm Semtler");
            request.addProperty("ustkodu", firma);
            request.addProperty("firma", "");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Elde edilen SoapObject bodyObject şeklinde olmalı
                SoapObject response = (SoapObject) envelope.getResponse();


                for (int i = 0; i < response.getPropertyCount(); i++) { //For Loop to go through all of your items
                    Object diObject = response.getProperty(i);
                    if(diObject instanceof SoapObject){ // skip entries that are a String or some primitive type
                        SoapObject item = (SoapObject) diObject;

                        sayi = Integer.parseInt(item.getProperty("Sayi").toString());
                        image_info = new BulunanKisilerDetayAlanlari();
                        image_info.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        image_info.setKodu(item.getProperty("Firma").toString());
                        if (item.getProperty("UstKodu").toString().equals("anyType{}"))
                        {
                            image_info.setFirma("");
                        }   else
                        {
                            image_info.setFirma(item.getProperty("UstKodu").toString());
                        }

                        if (item.getProperty("Telefon").toString().equals("anyType{}"))
                        {
                            image_info.setAdres("");
                        }   else
                        {
                            image_info.setAdres(item.getProperty("Telefon").toString());
                        }

                        if (item.getProperty("Ceptel").toString().equals("anyType{}"))
                        {
                            image_info.setTelefon("");
                        }   else
                        {
                            image_info.setTelefon(item.getProperty("Ceptel").toString());
                        }
                        results.add(image_info);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }

            // As in Yenile, the list is assigned even after an error, while the rows on screen
            // stay unchanged.
            image_details = results;

            return null;

        }

        /**
         * Error handling, the stop rule for paging and the listener setup work the same way as in
         * Yenile.onPostExecute.
         */
        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the new adapter is set, because setting it resets the position.
            int position = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanKisilerAdapter(YeniSiparisEkleBulunanKisiler.this, image_details));

            // The row that was last visible is placed at the top. When row 49 was at the bottom of
            // the screen, row 49 is now at the top, with the newly loaded rows below it.
            lv1.setSelectionFromTop(position, 0);
            pd.dismiss();

            // Ends paging when the response is shorter than the requested limit, for example 73
            // rows for son 100.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if(image_details.size()>0){
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {

                        final BulunanKisilerDetayAlanlari gridValue = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);

                        try{
                            view.startAnimation(AnimationUtils.loadAnimation(YeniSiparisEkleBulunanKisiler.this, R.anim.fade_out));

                            Intent intent = new Intent(YeniSiparisEkleBulunanKisiler.this, YeniSiparisEkleBulunanKisiler.class);
                            intent.putExtra("SIPVEREN",gridValue.getKodu().toString());
                            setResult(2,intent);
                            onBackPressed();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }



                    }
                });


                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int lastIndexInScreen = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()) {
                            // Same trigger as in Yenile: the last row is visible, paging is still
                            // open and no dialog is showing.
                            if (lv1.getLastVisiblePosition() >= lastIndexInScreen && !loadingMore) {


                                {
                                    ilk = ilk + 50;
                                    // Each step adds 50 to the limit, so the next request fetches
                                    // the whole list up to the new son.
                                    son = son + 50;
                                    new Sonucal().execute();
                                }


                            }

                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        int loadedItems = firstVisibleItem + visibleItemCount;
                        if((loadedItems == totalItemCount) && loadingMore) {
                        }


                    }
                });

            } else
            {

                // Also shown when a paging load returns no rows. The listeners installed by the
                // earlier load stay attached to the now empty list.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog can still be showing if the activity is destroyed while a task runs, so it is
        // dismissed here to keep its window from outliving the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
