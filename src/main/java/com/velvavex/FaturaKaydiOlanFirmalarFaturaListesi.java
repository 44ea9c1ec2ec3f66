/*
 * Shows a paged list of invoices for one firm code, fetched from a SOAP web service, and opens an
 * invoice's detail screen when a row is tapped. onCreate reads connection and user values from
 * shared preferences and the "kodu2" extra, then starts Sonucal; a pull-to-refresh runs Yenile
 * instead. Both tasks send the same FirmaFaturaListesi request with the current son and turn each
 * returned record element into a FaturaDetayAlanlari with ready-made labels. On success they
 * replace the whole adapter with the new list. The fields kodu, son, loadingMore, image_details
 * and the progress dialog pd are the state the tasks and listeners share: scrolling to the end
 * raises son by 50 and reruns Sonucal, unless loadingMore is set or a dialog is showing.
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

/**
 * Activity whose list is rebuilt from scratch after each successful load; its fields hold the
 * request parameters and the paging state that both background tasks and the listeners they
 * install read and change.
 */
public class FaturaKaydiOlanFirmalarFaturaListesi extends AnaMenu {


    /**
     * When true, the last response held fewer rows than son asked for, so the scroll listener
     * stops starting new loads; only the pull-to-refresh handler sets it back to false.
     */
    Boolean loadingMore=false;

    /**
     * Preference value used as the base of the service URL, with "mservice.asmx" appended in each
     * task; it is not the SOAP namespace, which each task declares locally.
     */
    String NAMESPACE="";
    String KNO="";
    String kullaniciadi;
    private Context context;
    SharedPreferences.Editor editor;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new non-cancelable dialog, the
     * scroll listener treats a showing dialog as a load in progress, and onDestroy dismisses it.
     */
    private ProgressDialog pd;
    ListView lv1;
     ImageButton menuyedon;

    String activityadi;
    String driver;
    String password;
    String sisno;
    String url;
    String userName;
    ArrayList<String> satir = new ArrayList<>();


String lisans="";
    String pkodu="";

    int sayi=0;
    String kodu;
    String gonderilenfirma,gonderilenkodu,gonderilensehir,gonderilensemt;

    /**
     * son is the row count sent with every request, starting at 50 and growing by 50 per
     * scroll-triggered load (50, 100, 150…); ilk moves in step with it but is not part of the
     * request.
     */
    int ilk=1,son=50;
    /**
     * Rows currently shown; it stays null until the first successful load and is then replaced as
     * a whole list, never appended to.
     */
    ArrayList<FaturaDetayAlanlari> image_details = null;

    String selectquery;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;

        // Preference keys read: "lisans" is sent as firmakodu, "NAMESPACE" forms the service URL,
        // "KNO" is sent as kno and "kullaniciadi" is sent as pkodu; a missing key falls back to an
        // empty string.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans=preferences.getString("lisans","");
        NAMESPACE=preferences.getString("NAMESPACE","");
        KNO=preferences.getString("KNO","");

        pkodu = preferences.getString("kullaniciadi","");

      new Bundle();

        // The activity must be started with extras holding "kodu2"; getExtras() returns null when
        // there are none, and this line would then throw. The value is sent as kodu in every
        // request and passed on to the detail screen.
        kodu=getIntent().getExtras().getString("kodu2");
       setTitle(getString(R.string.faturalistesi));

        lv1=(ListView)findViewById(R.id.musterilistesi);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile=(SwipeRefreshLayout)
                findViewById(R.id.yenile);

        // A refresh reloads with the current son, so every row already paged in is fetched again,
        // not only the first 50.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before reloading so that scrolling can page again after an earlier short
                // response had ended paging.
                loadingMore=false;
                new FaturaKaydiOlanFirmalarFaturaListesi.Yenile().execute();
                // The swipe spinner is hidden at once; the progress dialog from Yenile shows the
                // wait instead.
                yenile.setRefreshing(false);
            }
        });


        // Initial load, with son still at 50.
        new FaturaKaydiOlanFirmalarFaturaListesi.Sonucal().execute();

    }
    /**
     * Reload run by pull-to-refresh; it uses the same request and row mapping as Sonucal, but
     * afterwards the list is scrolled back to the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean basarisiz=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The new dialog replaces pd, so the scroll listener's pd.isShowing() check sees this
            // load as running until onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Bu Kısımda kayıtları çekiyoruz. Kayıtları image_details değişkenine atıyoruz.
            final ArrayList<FaturaDetayAlanlari> fatura_details = new ArrayList<FaturaDetayAlanlari>();

            FaturaDetayAlanlari item = new FaturaDetayAlanlari();
            final String SOAP_ACTION = "http://service.invoices.example/" + "FirmaFaturaListesi";
            // At this point the name NAMESPACE still means the activity field from preferences,
            // because the local NAMESPACE is declared only two lines below; the local one is the
            // XML namespace of the SOAP method.
            final String url = NAMESPACE + "mservice.asmx";
            final String METHOD_NAME ="FirmaFaturaListesi";
            final String NAMESPACE = "http://service.invoices.example/";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Only son is sent as the paging value, and onPostExecute replaces the whole list, so
            // each response has to carry all rows up to son, not only the newest page.
            request.addProperty("kodu", kodu);
            request.addProperty("son", son);
            request.addProperty("pkodu",pkodu );
            request.addProperty("firmakodu",lisans );
            request.addProperty("kno",KNO );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the call in the form .NET ASMX services expect, and
            // implicitTypes leaves out xsi:type attributes on the parameters.
            envelope.dotNet = true;
            envelope.implicitTypes=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(url);
            SoapObject user = null;
            try {
                transport.call(SOAP_ACTION, envelope);
                // A null response, or one that is not a SoapObject, throws here or at the loop
                // condition below; the catch turns either case into a failed load.
                user = (SoapObject) envelope.getResponse();

                for(int i=0; i < (user.getPropertyCount());i++) {

                    Object property =  user.getProperty(i);
                    // Only complex child elements become rows; plain values among the children are
                    // skipped.
                    if (property instanceof SoapObject) {

                        SoapObject SResultSoap = (SoapObject)  property;
                        sayi=Integer.parseInt(SResultSoap.getProperty("Sayi").toString());


                        FaturaDetayAlanlari map = new FaturaDetayAlanlari();


                        // An exact match on the sales type text picks the sales icon; any other
                        // value, including an empty element, gets the purchase icon.
                        if (SResultSoap.getProperty("Fisturu").toString().equals("Satış")) {

                            map.setResim(ContextCompat.getDrawable(context, R.drawable.satisfaturasi));
                        }
                        else {
                            map.setResim(ContextCompat.getDrawable(context, R.drawable.alisfaturasi));

                        }



                        map.setFisno(SResultSoap.getProperty("Fisno").toString());
                        map.setKodu(SResultSoap.getProperty("Kodu").toString());

                        // "anyType{}" is how ksoap2 renders an empty element as text, so it is
                        // mapped to an empty firm name instead of being shown literally.
                        if (SResultSoap.getProperty("Firma").toString().equals("anyType{}")) {

                            map.setFirma("");
                        }
                        else {
                            map.setFirma(SResultSoap.getProperty("Firma").toString());

                        }


                        // With no representative the label holds only the date; otherwise it reads
                        // the date, then " - ", then the representative label and code.
                        if (SResultSoap.getProperty("Pkodu").toString().equals("anyType{}")) {

                            map.setTarihmustems(getString(R.string.tarih)+" :"+SResultSoap.getProperty("Tarih").toString());
                        }
                        else {
                            map.setTarihmustems(getString(R.string.tarih)+" :"+SResultSoap.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+SResultSoap.getProperty("Pkodu").toString());

                        }



                        if (SResultSoap.getProperty("Aciklama").toString().equals("anyType{}")) {

                            map.setAciklama("");
                        }
                        else {
                            map.setAciklama(getString(R.string.aciklama)+" :"+SResultSoap.getProperty("Aciklama").toString());

                        }




                        if (SResultSoap.getProperty("Toptutar").toString().equals("anyType{}")) {

                            // An empty amount shows a plain "0", without the two decimals that a
                            // present value gets.
                            map.setToptutar(getString(R.string.top)+" :"+"0");
                        }
                        else {
                            // Comma decimals from the service are turned into dots so
                            // Double.valueOf can parse them, then printed with two decimals in the
                            // device's default locale; "1234,5" becomes 1234.5 and shows as
                            // 1234,50 or 1234.50 depending on that locale. A value that still
                            // cannot be parsed throws and fails the whole load.
                            map.setToptutar(getString(R.string.top)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Toptutar").toString().replace(",","."))));

                        }

                        if (SResultSoap.getProperty("Isktutar").toString().equals("anyType{}")) {

                            map.setIsktutar(getString(R.string.isk)+" :"+"0");
                        }
                        else {
                            map.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Isktutar").toString().replace(",","."))));

                        }


                        if (SResultSoap.getProperty("Aratutar").toString().equals("anyType{}")) {

                            map.setAratutar(getString(R.string.aratut)+" :"+"0");
                        }
                        else {
                            map.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Aratutar").toString().replace(",","."))));

                        }

                        if (SResultSoap.getProperty("Dovkod").toString().equals("anyType{}")) {

                            // An empty currency code defaults to "L"; a present code is stored as
                            // it comes, with no label prefix.
                            map.setDovkod("L");
                        }
                        else {
                            map.setDovkod(SResultSoap.getProperty("Dovkod").toString());

                        }

                        if (SResultSoap.getProperty("Kdvtop").toString().equals("anyType{}")) {

                            map.setKdvtop(getString(R.string.kdv)+" :"+"0");
                        }
                        else {
                            map.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Kdvtop").toString().replace(",","."))));

                        }

                        if (SResultSoap.getProperty("Gentop").toString().equals("anyType{}")) {

                            map.setGentop(getString(R.string.gentop)+" :"+"0");
                        }
                        else {
                            map.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Gentop").toString().replace(",","."))));

                        }



                        fatura_details.add(map); // Doldurulan map listeye ekleniyor.
                    }

                }



            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from the network call or from parsing a single row, fails the
                // whole load, and the rows parsed before it are dropped.
                basarisiz=true;
                return null;
            }

            // Assigned only after a whole response, so a failure keeps the rows already shown.
            image_details = fatura_details;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // On failure the adapter and loadingMore are left as they were; only the dialog is
            // closed and an error snackbar is shown.
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new FaturaAdapter(FaturaKaydiOlanFirmalarFaturaListesi.this, image_details));
            // A refresh always returns the view to the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Example: a refresh with son 100 that gets 100 rows leaves loadingMore false, so
            // paging continues; 73 rows would set it and stop further scroll loads.
            if(son>image_details.size())
            {
                loadingMore=true;
            }

            // Click and scroll listeners are set only when rows came back; an empty result shows
            // the no-records snackbar instead.
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        FaturaDetayAlanlari obj_itemDetails = (FaturaDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(FaturaKaydiOlanFirmalarFaturaListesi.this,
                                    R.anim.fade_out));
                            // The detail screen gets the invoice number of the tapped row, the
                            // firm code, this class's name under "activity" and the license value.
                            Intent in = new Intent(FaturaKaydiOlanFirmalarFaturaListesi.this, FaturaDetayi.class);
                            in.putExtra("fisno", (obj_itemDetails.getFisno().toString()));
                            in.putExtra("kodu", kodu);
                            in.putExtra("activity", "com.velvavex.FaturaKaydiOlanFirmalarFaturaListesi");
                            in.putExtra("lisans", lisans);
                            startActivity(in);
                            // This screen is finished after starting the detail, so it does not
                            // stay on the back stack and its paging state is lost.
                            finish();

                        } catch (Exception e) {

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
                        // With threshold 1, a load starts once the last row is visible: for count
                        // 50, a last visible position of 49 qualifies. A showing dialog means a
                        // load is running, which keeps a second one from starting on top of it.
                        if (lv1.getLastVisiblePosition() >= count - threshold && pd.isShowing()==false) {
                            // Listenin sonuna gelindiyse sonraki 50 kayıt yükleniyor
                            if(loadingMore==false) {

                                // Both counters move before the task starts, so the request it
                                // builds already carries the larger son, e.g. 100 after the first
                                // page.
                                ilk = ilk + 50;
                                son = son + 50;

                                new FaturaKaydiOlanFirmalarFaturaListesi.Sonucal().execute();

                            }
                        }




                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    final int lastItem = firstVisibleItem + visibleItemCount;
                    if(lastItem == totalItemCount)
                    {
                        if(loadingMore==true);
                    }
                }
            });
        }
        else {
                // Reached when the service answered without error but returned no record elements.
                com.google.android.material.snackbar.Snackbar snackfordelete=SnackBar.make(coordinatorLayout,
                        getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackfordelete.show();
            }

        }


    }
    /**
     * Initial and scroll-triggered load; unlike Yenile it keeps the reader's place after the list
     * is replaced.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean basarisiz=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             // Each run creates its own dialog and stores it in pd, the field that the scroll
             // check and onDestroy read.
             pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Bu Kısımda kayıtları çekiyoruz. Kayıtları image_details değişkenine atıyoruz.
            final ArrayList<FaturaDetayAlanlari> fatura_details = new ArrayList<FaturaDetayAlanlari>();

            FaturaDetayAlanlari item = new FaturaDetayAlanlari();
            final String SOAP_ACTION = "http://service.invoices.example/" + "FirmaFaturaListesi";
            // As in Yenile, NAMESPACE here is still the preference field; the local declared below
            // is the SOAP namespace.
            final String url = NAMESPACE + "mservice.asmx";
            final String METHOD_NAME ="FirmaFaturaListesi";
            final String NAMESPACE = "http://service.invoices.example/";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("kodu", kodu);
            // son already includes any +50 the scroll listener added before starting this task,
            // for example 100 on the second load.
            request.addProperty("son", son);
            request.addProperty("pkodu",pkodu );
            request.addProperty("firmakodu",lisans );
            request.addProperty("kno",KNO );


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes=true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transport = new HttpTransportSE(url);
            SoapObject user = null;
            try {
                transport.call(SOAP_ACTION, envelope);

                user = (SoapObject) envelope.getResponse();

                for(int i=0; i < (user.getPropertyCount());i++) {

                    Object property =  user.getProperty(i);
                    if (property instanceof SoapObject) {

                        SoapObject SResultSoap = (SoapObject)  property;

                        // A non-numeric or missing Sayi throws here and ends the whole loop. The
                        // catch below then marks the load as failed. Only the last row's
                        // value stays in sayi.
                        sayi=Integer.parseInt(SResultSoap.getProperty("Sayi").toString());

                        FaturaDetayAlanlari map = new FaturaDetayAlanlari();


                        // Same icon choice as in Yenile: only the exact sales type text selects
                        // the sales icon.
                        if (SResultSoap.getProperty("Fisturu").toString().equals("Satış")) {

                            map.setResim(ContextCompat.getDrawable(context, R.drawable.satisfaturasi));
                        }
                        else {
                            map.setResim(ContextCompat.getDrawable(context, R.drawable.alisfaturasi));

                        }



                        map.setFisno(SResultSoap.getProperty("Fisno").toString());
                        map.setKodu(SResultSoap.getProperty("Kodu").toString());

                        if (SResultSoap.getProperty("Firma").toString().equals("anyType{}")) {

                            map.setFirma("");
                        }
                        else {
                            map.setFirma(SResultSoap.getProperty("Firma").toString());

                        }


                        if (SResultSoap.getProperty("Pkodu").toString().equals("anyType{}")) {

                            map.setTarihmustems(getString(R.string.tarih)+" :"+SResultSoap.getProperty("Tarih").toString());
                        }
                        else {
                            map.setTarihmustems(getString(R.string.tarih)+" :"+SResultSoap.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+SResultSoap.getProperty("Pkodu").toString());

                        }



                        if (SResultSoap.getProperty("Aciklama").toString().equals("anyType{}")) {

                            map.setAciklama("");
                        }
                        else {
                            map.setAciklama(getString(R.string.aciklama)+" :"+SResultSoap.getProperty("Aciklama").toString());

                        }




                        if (SResultSoap.getProperty("Toptutar").toString().equals("anyType{}")) {

                            // As with the other amounts, an empty element gives "0" while a
                            // present value is normalised and formatted with two decimals.
                            map.setToptutar(getString(R.string.top)+" :"+"0");
                        }
                        else {
                            map.setToptutar(getString(R.string.top)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Toptutar").toString().replace(",","."))));

                        }

                        if (SResultSoap.getProperty("Isktutar").toString().equals("anyType{}")) {

                            map.setIsktutar(getString(R.string.isk)+" :"+"0");
                        }
                        else {
                            map.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Isktutar").toString().replace(",","."))));

                        }


                        if (SResultSoap.getProperty("Aratutar").toString().equals("anyType{}")) {

                            map.setAratutar(getString(R.string.aratut)+" :"+"0");
                        }
                        else {
                            map.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Aratutar").toString().replace(",","."))));

                        }

                        if (SResultSoap.getProperty("Dovkod").toString().equals("anyType{}")) {

                            map.setDovkod("L");
                        }
                        else {
                            map.setDovkod(SResultSoap.getProperty("Dovkod").toString());

                        }

                        if (SResultSoap.getProperty("Kdvtop").toString().equals("anyType{}")) {

                            map.setKdvtop(getString(R.string.kdv)+" :"+"0");
                        }
                        else {
                            map.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Kdvtop").toString().replace(",","."))));

                        }

                        if (SResultSoap.getProperty("Gentop").toString().equals("anyType{}")) {

                            map.setGentop(getString(R.string.gentop)+" :"+"0");
                        }
                        else {
                            map.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f",Double.valueOf(SResultSoap.getProperty("Gentop").toString().replace(",","."))));

                        }



                        fatura_details.add(map); // Doldurulan map listeye ekleniyor.
                    }

                }



            } catch (Exception e) {
                e.printStackTrace();
                // son was already raised before this task started and is not lowered here, so the
                // next idle scroll at the end of the list asks for the same larger count again.
                basarisiz=true;
                return null;
            }

            // Assigned only after a whole response. On a failure onPostExecute keeps the list
            // already shown, so paging can be retried.
            image_details = fatura_details;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (basarisiz) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible row is read before the adapter is replaced; if rows up to 49 were
            // visible, row 49 is placed at the top edge after the reload, so the newly loaded rows
            // follow just below it.
            int index=lv1.getLastVisiblePosition();

            lv1.setAdapter(new FaturaAdapter(FaturaKaydiOlanFirmalarFaturaListesi.this, image_details));
            lv1.setSelectionFromTop(index, 0);
            pd.dismiss();
            // A response shorter than son means the server has no more rows, so further scroll
            // loads stop. For example, son 100 with 73 rows sets it. Only a pull-to-refresh clears
            // it again.
            if(son>image_details.size())
            {
                loadingMore=true;
            }
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        FaturaDetayAlanlari obj_itemDetails = (FaturaDetayAlanlari) lv1.getItemAtPosition(position);

                        try {

                            view.startAnimation(AnimationUtils.loadAnimation(FaturaKaydiOlanFirmalarFaturaListesi.this,
                                    R.anim.fade_out));
                            Intent in = new Intent(FaturaKaydiOlanFirmalarFaturaListesi.this, FaturaDetayi.class);
                            in.putExtra("fisno", (obj_itemDetails.getFisno().toString()));
                            in.putExtra("kodu", kodu);
                            in.putExtra("activity", "com.velvavex.FaturaKaydiOlanFirmalarFaturaListesi");
                            in.putExtra("lisans", lisans);
                            startActivity(in);
                            finish();

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }
                });

                // The listener is set again after each successful load; it reads the current son,
                // loadingMore and pd fields when the scroll happens, not values captured at this
                // point.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        int threshold = 1;
                        int count = lv1.getCount();

                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (lv1.getLastVisiblePosition() >= count - threshold && pd.isShowing() == false) {
                                // Listenin sonuna gelindiyse sonraki 50 kayıt yükleniyor
                                if (loadingMore == false) {

                                    // Example: a second page raises son from 50 to 100 and ilk
                                    // from 1 to 51 before the new task runs.
                                    ilk = ilk + 50;
                                    son = son + 50;

                                    new FaturaKaydiOlanFirmalarFaturaListesi.Sonucal().execute();

                                }
                            }


                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (lastItem == totalItemCount) {
                            if (loadingMore == true) ;
                        }
                    }
                });
            }
            else {
                com.google.android.material.snackbar.Snackbar snackfordelete=SnackBar.make(coordinatorLayout,
                        getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG);
                snackfordelete.show();
            }

        }


    }




    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity goes away, for instance if it is
        // destroyed during a load, so the dialog's window is not left attached to a destroyed
        // activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
