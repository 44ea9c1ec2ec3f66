/*
 * Shows a list of devices that match criteria passed in the launching Intent, fetched from a SOAP
 * CihazListele call. onCreate reads the criteria and service settings, wires up pull-to-refresh
 * and the search box, then starts a Sonucal load. Yenile and Sonucal each post the same request in
 * the background and turn every child object of the reply into a BulunanCihazlarDetayAlanlari row.
 * On the UI thread they swap in a new BulunanCihazlarAdapter over the whole list. Both tasks share
 * son, filter, image_details, loadingMore and the pd dialog; scrolling to the end raises son by 50
 * and reloads, so each reply holds all rows up to son, not only the next page. Yenile jumps back
 * to the top, while Sonucal keeps the user's place.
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
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BulunanCihazlar extends AnaMenu {
    /**
     * Progress dialog of whichever load ran last. Each task's onPreExecute replaces it, and the
     * scroll listener reads isShowing to tell whether a load is still running.
     */
    private ProgressDialog pd;

    CoordinatorLayout coordinatorLayout;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Read from default shared preferences in onCreate: NAMESPACE is joined directly to
     * mservice.asmx to form the service address, lisans is sent as firmakodu and KNO as kno. Each
     * falls back to an empty string when absent.
     */
    String NAMESPACE,lisans,KNO;
    private Context context;

    /**
     * Search criteria taken from the launching Intent's extras. Every request sends them
     * unchanged, so only filter and son differ between loads.
     */
    String kodu, firma, sisno, serino, marka, model;

    ListView lv1;

    TableRow renkTableRow;
    TableLayout tl;
    ResultSetMetaData metaData;
    String userName;


    String password;
    String driver;
    String url;

    String activityadi;

    ResultSetMetaData metaData2;


    /**
     * Set to true when a reply has fewer rows than son asks for, and back to false when a reply
     * fills it. While true, scrolling to the end does not start another fetch.
     */
    Boolean loadingMore = false;

    String gonderilensisno;

    SearchView txtsearch ;
    /**
     * Free-text filter sent with each request. It is set when a search is submitted and reset to
     * empty when the search text is cleared.
     */
    String filter="";

    /**
     * Moves by 50 together with son whenever more rows are requested.
     */
    int ilk=1;
    /**
     * Row count asked of the service. It starts at 50 and grows by 50 each time the user reaches
     * the end of a full list, so the second request asks for 100 rows and its reply replaces the
     * whole list.
     */
    int son=50;

    /**
     * Holds the Sayi value of the last row parsed.
     */
    int sayi=0;

    ArrayList<String> satir = new ArrayList<String>();

    /**
     * Rows of the last successful load. Each task's doInBackground replaces it whole, and
     * onPostExecute reads it to build the adapter. It stays null until the first load succeeds.
     */
    ArrayList<BulunanCihazlarDetayAlanlari> image_details = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunancihazlar);

        context = this;
        Bundle bundle = new Bundle();
        Intent newint = getIntent();
        // The extras carry the search criteria; the Bundle made on the line above is replaced
        // here.
        bundle = newint.getExtras();

        kodu = bundle.getString("kodu");
        firma = bundle.getString("firma");
        sisno = bundle.getString("sisno");
        serino = bundle.getString("serino");
        marka = bundle.getString("marka");
        model = bundle.getString("model");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");


        setTitle(getString(R.string.bulunancihazlar));

        lv1 =  (ListView) findViewById(R.id.cihazlistesi);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);

        // Pull-to-refresh reloads with the current son and filter and scrolls back to the top.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Yenile().execute();
                // The swipe spinner stops at once because the modal progress dialog shows progress
                // for the reload.
                yenile.setRefreshing(false);
            }
        });

        
        txtsearch = (SearchView) findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A submitted query becomes the filter, and the list reloads with the current son.
                // Returning false lets the SearchView carry on with its default handling.
                filter=query;
                new Sonucal().execute();



                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {


                // Only clearing the box reloads, which drops the filter. Typing alone sends no
                // request until the query is submitted.
                if(newText.length()<=0)
                {
                    filter="";
                    new Sonucal().execute();
                }

                return false;

            }
        });

        // First load, with an empty filter and son at 50.
        new Sonucal().execute();


    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still shown when the activity goes away, so its window is not leaked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Background reload that shows a blocking dialog, fetches up to son rows and, on success,
     * rebuilds the list from the top. On failure it sets hata and leaves image_details as it was.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Set in doInBackground when the call or parsing throws; read by onPostExecute on the UI
         * thread.
         */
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
        protected Void doInBackground(Void... aVoid) {
            ArrayList<BulunanCihazlarDetayAlanlari> worldpopulationlist = new ArrayList<BulunanCihazlarDetayAlanlari>();

            BulunanCihazlarDetayAlanlari worldpoplist = new BulunanCihazlarDetayAlanlari();

            // The SOAP action is the namespace plus the method name, matching the request object
            // built below.
            String SOAP_ACTION = "http://service.example/" + "CihazListele";
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "CihazListele");

            request.addProperty("son",son);

            request.addProperty("kodu",kodu);

            request.addProperty("firma",firma);

            request.addProperty("sisno",sisno);

            request.addProperty("serino",serino);

            request.addProperty("marka",marka);

            request.addProperty("model",model);

            request.addProperty("filter",filter);

            request.addProperty("firmakodu",lisans);
            request.addProperty("kno",KNO);

            // SOAP 1.1 envelope. dotNet makes ksoap2 use the element namespaces an ASP.NET service
            // expects, and implicitTypes leaves type attributes off the parameters.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION,envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // Only children that are themselves SoapObjects become rows; primitive children
                // are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    Object childSoap = response.getProperty(i);
                    if (childSoap instanceof SoapObject) {

                        SoapObject soap = (SoapObject) childSoap;

                        // Throws if Sayi is not a number. The outer catch then ends the loop and
                        // the load fails, keeping the rows already shown.
                        sayi= Integer.parseInt(soap.getProperty("Sayi").toString());
                        BulunanCihazlarDetayAlanlari detayal = new BulunanCihazlarDetayAlanlari();

                        detayal.setResim(ContextCompat.getDrawable(context,R.drawable.cihazlar));


                        // A field that prints as anyType{} is stored as an empty string, so the
                        // adapter never shows that text.
                        if (soap.getProperty("Kodu").toString().equals("anyType{}")) {
                            detayal.setKodu("");
                        } else {
                            detayal.setKodu(soap.getProperty("Kodu").toString());
                        }

                        if (soap.getProperty("Firma").toString().equals("anyType{}")) {
                            detayal.setFirma("");
                        } else {
                            detayal.setFirma(soap.getProperty("Firma").toString());
                        }

                        if (soap.getProperty("Sisno").toString().equals("anyType{}")) {
                            detayal.setSisno("");
                        } else {
                            detayal.setSisno(soap.getProperty("Sisno").toString());
                        }


                        if (soap.getProperty("Serino").toString().equals("anyType{}")) {
                            detayal.setSerino("");
                        } else {
                            detayal.setSerino(soap.getProperty("Serino").toString());
                        }

                        // Builds the brand and model line. For Marka X and Model Y it ends as
                        // "Marka :X/ Model :Y"; with only Y it is "Model :Y"; with neither it is
                        // empty.
                        if (soap.getProperty("Marka").toString().equals("anyType{}")) {
                            detayal.setTelefon("");

                            if (soap.getProperty("Model").toString().equals("anyType{}")) {
                                detayal.setTelefon("");
                            } else {
                                detayal.setTelefon("Model :" + soap.getProperty("Model").toString());
                            }
                        } else {
                            detayal.setTelefon("Marka :" + soap.getProperty("Marka").toString());
                            if (soap.getProperty("Model").toString().equals("anyType{}")) {
                                detayal.setTelefon("Marka :" + soap.getProperty("Marka").toString());
                            } else {
                                detayal.setTelefon("Marka :" + soap.getProperty("Marka").toString() + "/ Model :" + soap.getProperty("Model").toString());
                            }
                        }


                        worldpopulationlist.add(detayal);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }

            // Not reached after a network or parse failure, so the previous list stays in place.
            image_details=worldpopulationlist;


            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //set the data in List
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // A fresh adapter over the whole list replaces the old one, and the list then jumps to
            // the first row.
            lv1.setAdapter(new BulunanCihazlarAdapter(BulunanCihazlar.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // With son 50 and 50 rows this is false, so reaching the end asks for more. With 37
            // rows it is true, and paging stops.
            loadingMore = son>image_details.size();

            // Click and scroll listeners are set only when there are rows. Each successful
            // non-empty load replaces the earlier ones.
            if(image_details.size()>0) {
                //adding click event to list view
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                            long arg3) {
                        // The adapter's getItem returns the row object itself, so this cast holds.
                        BulunanCihazlarDetayAlanlari objbean = (BulunanCihazlarDetayAlanlari)
                                lv1.getItemAtPosition(arg2);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(BulunanCihazlar.this, R.anim.fade_out));

                            // Opens the detail screen for the tapped device, passing its code and
                            // system number.
                            Intent intent = new Intent(BulunanCihazlar.this, CihazDetayi.class);
                            intent.putExtra("kodu", objbean.getKodu().toString());
                            intent.putExtra("sisno", objbean.getSisno().toString());
                            startActivity(intent);


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }


                });


                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    // Starts the next load only when all of these hold: scrolling has stopped, no
                    // dialog is showing (so no load is in flight), the last row is visible, and
                    // the previous reply filled son.
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        final int lastItem = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE && pd.isShowing() == false) {

                            if (lv1.getLastVisiblePosition() >= lastItem) {
                                if(loadingMore==false)
                                {
                                    // Raising son by 50 makes the next Sonucal ask for all rows so
                                    // far plus one more page, for example 50 becoming 100.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();

                                }
                            }
                        }
                    }

                    // Loads start only from onScrollStateChanged; this callback changes no state.
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }

                        }
                    }

                });

            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Sends the same request and does the same parsing as Yenile; used for the first load, for
     * searches and for paging. It differs in onPostExecute, which keeps the user's place in the
     * list.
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
        protected Void doInBackground(Void... aVoid) {
            ArrayList<BulunanCihazlarDetayAlanlari> worldpopulationlist = new ArrayList<BulunanCihazlarDetayAlanlari>();

            BulunanCihazlarDetayAlanlari worldpoplist = new BulunanCihazlarDetayAlanlari();

            String SOAP_ACTION = "http://service.example/" + "CihazListele";
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject("http://service.example/", "CihazListele");

            request.addProperty("son",son);

            request.addProperty("kodu",kodu);

            request.addProperty("firma",firma);

            request.addProperty("sisno",sisno);

            request.addProperty("serino",serino);

            request.addProperty("marka",marka);

            request.addProperty("model",model);

            request.addProperty("filter",filter);

            request.addProperty("firmakodu",lisans);
            request.addProperty("kno",KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION,envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {

                    Object childSoap = response.getProperty(i);
                    if (childSoap instanceof SoapObject) {

                        SoapObject soap = (SoapObject) childSoap;

                        sayi= Integer.parseInt(soap.getProperty("Sayi").toString());
                        BulunanCihazlarDetayAlanlari detayal = new BulunanCihazlarDetayAlanlari();

                        detayal.setResim(ContextCompat.getDrawable(context,R.drawable.cihazlar));


                        if (soap.getProperty("Kodu").toString().equals("anyType{}")) {
                            detayal.setKodu("");
                        } else {
                            detayal.setKodu(soap.getProperty("Kodu").toString());
                        }

                        if (soap.getProperty("Firma").toString().equals("anyType{}")) {
                            detayal.setFirma("");
                        } else {
                            detayal.setFirma(soap.getProperty("Firma").toString());
                        }

                        if (soap.getProperty("Sisno").toString().equals("anyType{}")) {
                            detayal.setSisno("");
                        } else {
                            detayal.setSisno(soap.getProperty("Sisno").toString());
                        }


                        if (soap.getProperty("Serino").toString().equals("anyType{}")) {
                            detayal.setSerino("");
                        } else {
                            detayal.setSerino(soap.getProperty("Serino").toString());
                        }

                        // Gives the same brand and model text as Yenile, using nested checks. For
                        // example, Marka X with an empty Model gives "Marka :X".
                        if (soap.getProperty("Marka").toString().equals("anyType{}")) {
                            if (soap.getProperty("Model").toString().equals("anyType{}")) {
                                detayal.setTelefon("");
                            } else {
                                detayal.setTelefon("Model :" + soap.getProperty("Model").toString());
                            }
                        } else {
                            if (soap.getProperty("Model").toString().equals("anyType{}")) {
                                detayal.setTelefon("Marka :" + soap.getProperty("Marka").toString());
                            } else {
                                detayal.setTelefon("Marka :" + soap.getProperty("Marka").toString() + "/ Model :" + soap.getProperty("Model").toString());
                            }
                        }

                        worldpopulationlist.add(detayal);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // The shared list is replaced only after the whole reply has been read.
            image_details=worldpopulationlist;


            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //set the data in List
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is read before the adapter is swapped. After paging it
            // points near the old end, so setSelectionFromTop puts that row at the top and the new
            // rows follow below it.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanCihazlarAdapter(BulunanCihazlar.this, image_details));

            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();

            // Same rule as in Yenile. For example, son 100 with 73 rows gives true, and paging
            // stops until a later reply fills son.
            loadingMore = son>image_details.size();

            if(image_details.size()>0) {
                //adding click event to list view
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                            long arg3) {
                        BulunanCihazlarDetayAlanlari objbean = (BulunanCihazlarDetayAlanlari)

                                lv1.getItemAtPosition(arg2);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(BulunanCihazlar.this, R.anim.fade_out));

                            Intent intent = new Intent(BulunanCihazlar.this, CihazDetayi.class);
                            intent.putExtra("kodu", objbean.getKodu().toString());
                            intent.putExtra("sisno", objbean.getSisno().toString());
                            startActivity(intent);


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }


                });


                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    // Same paging trigger as in Yenile's listener; the task that loaded last owns
                    // the listener.
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        final int lastItem = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE && pd.isShowing() == false) {

                            if (lv1.getLastVisiblePosition() >= lastItem) {
                                if(loadingMore==false)
                                {
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();

                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore) {

                            }

                        }
                    }

                });

            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }

    }



}
