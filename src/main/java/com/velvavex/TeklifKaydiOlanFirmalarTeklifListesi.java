/*
 * Fetches a list of offers from a SOAP web service for the code passed in the launching intent,
 * shows them in a list and opens a detail screen when a row is tapped. onCreate reads the license,
 * service base address and KNO from default shared preferences and starts Sonucal, while a
 * pull-to-refresh starts Yenile instead. Both tasks send the same FirmaTeklifleriListesi request
 * with the current son as the row count, swap in the parsed rows on success and rebuild the list
 * adapter. Scrolling to the last row raises son by 50 and runs Sonucal again, until a reply holds
 * fewer rows than son. Whichever task runs shows the shared pd dialog, and new page loads wait
 * while it is showing.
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
 * Holds the paging state and the shared dialog that both fetch tasks and the scroll listeners they
 * install read and change.
 */
public class TeklifKaydiOlanFirmalarTeklifListesi extends AnaMenu {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ImageButton menuyedon;

    String activityadi;

    String  kodu;
    String  gonderilenkodu;


    String gonderilenfirma;
    String gonderilensehir;
    String gonderilensemt;
    String KNO;
    String lisans;

    String userName;
    String password;
    String url;
    String driver;
    String NAMESPACE;
    String selectquery;

    /**
     * Set to true once a reply holds fewer rows than son, which stops further scroll paging; only
     * a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Each task's onPreExecute replaces this, so it always points to the dialog of the most
     * recently started task, which onDestroy and the scroll guard check.
     */
    private ProgressDialog pd;
    int sayi = 0;
    /**
     * ilk and son both advance by 50 per page. Only son is sent to the service as the row count,
     * so it is 50 on the first load, 100 after one page and 150 after two.
     */
    int ilk = 1;
    int son = 50;
    ListView lv1;

    String kullaniciadi;
    /**
     * Stays null until the first successful fetch. Each success replaces it with a new list, and
     * the adapter is always rebuilt from this whole list.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    String sisno;
    ArrayList<String> satir = new ArrayList<String>();
    private Context context;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        // A missing key reads as an empty string. NAMESPACE is the prefix of the endpoint URL, and
        // lisans and KNO are sent with every request.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");

        // getExtras returns null when the intent carries no extras, so the caller must supply
        // them. The value under kodu2 becomes kodu, which is sent with every request.
        Bundle extras = new Bundle();
        extras = getIntent().getExtras();
        kodu = extras.getString("kodu2");

        setTitle(getString(R.string.verilenteklifler));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        // The swipe spinner is hidden right after the task starts, and the task's progress dialog
        // shows the load instead.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                // Clearing loadingMore lets scroll paging resume after the refreshed list arrives.
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // The first load goes through Sonucal with son at its starting value of 50.
        new Sonucal().execute();
    }

    /**
     * Fetches the list again with the current son, so it reloads everything paged in so far, and
     * then scrolls back to the top.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        boolean hata = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot touch the screen until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString((R.string.lutfenbekleyiniz)));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }


        @Override
        protected Void doInBackground(Void... params) {

            // This local list hides the field. It is filled on the background thread and copied to
            // the field only when no exception occurred.
            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari sp=new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.example/" + "FirmaTeklifleriListesi";
            String METHOD_NAME = "FirmaTeklifleriListesi";
            String URL = NAMESPACE + "mservice.asmx";

            // The request carries the intent's kodu, the row count son, the license as firmakodu
            // and KNO as kno.
            SoapObject Request = new SoapObject("http://service.example/", METHOD_NAME);
            Request.addProperty("kodu", kodu);
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way an ASP.NET .asmx service expects, and
            // implicitTypes leaves out xsi type attributes.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                // A response that is not a SoapObject throws ClassCastException, which the catch
                // below records as a failure.
                SoapObject Response = (SoapObject) soapEnvelope.getResponse();

                // Only SoapObject children are treated as rows, and any other child property is
                // skipped.
                for (int cnt = 0; cnt < Response.getPropertyCount(); cnt++) {
                    Object property = Response.getProperty(cnt);
                    if (property instanceof SoapObject) {
                        SoapObject parent = (SoapObject) property;
                        // Sayi is overwritten for every row, so only the last row's value remains.
                        // A non-numeric value throws here and ends the loop through the catch
                        // below, and the rows parsed so far are discarded.
                        sayi = Integer.parseInt(parent.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari map = new FirmaServisleriDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(TeklifKaydiOlanFirmalarTeklifListesi.this, R.drawable.teklifgecmisi));
                        map.setAfis(parent.getProperty("Fisno").toString());
                        map.setKodu(parent.getProperty("Kodu").toString());
                        // ksoap2 turns an empty element into the text "anyType{}", which is stored
                        // as an empty string here. Firma goes to setFirma.
                        if (parent.getProperty("Firma").toString().equals("anyType{}")) {map.setFirma("");} else {map.setFirma(parent.getProperty("Firma").toString());}
                        // Without Hazirlayan the text is the date label, " :" and Tarih. With it,
                        // " - ", the representative label, " :" and Hazirlayan follow, so Tarih X
                        // and Hazirlayan Y give "<date label> :X - <rep label> :Y".
                        if (parent.getProperty("Hazirlayan").toString().equals("anyType{}")){map.setAdres(getString(R.string.tarih)+" :"+parent.getProperty("Tarih").toString());}
                        else{map.setAdres(getString(R.string.tarih)+" :"+parent.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+ parent.getProperty("Hazirlayan").toString());}
                        // The offer subject Teklifkonu is stored through setTelefon, which the
                        // adapter then displays.
                        if (parent.getProperty("Teklifkonu").toString().equals("anyType{}")) {map.setTelefon("");} else {map.setTelefon(parent.getProperty("Teklifkonu").toString());}
                        image_details.add(map);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // A failed call keeps the previous list, so a network or parse error does not wipe it.
            // An empty result then shows the no-record snackbar.
            if (!hata) TeklifKaydiOlanFirmalarTeklifListesi.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure only the dialog is closed and an error snackbar is shown. The adapter and
            // listeners from the last good load stay in place.
            if (hata) { pd.dismiss(); SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show(); return; }
            // A new adapter is built from the field, which now holds the rows just fetched.
            lv1.setAdapter(new FirmaServisleriAdapter(TeklifKaydiOlanFirmalarTeklifListesi.this, image_details));

            // A refresh always jumps back to the first row.
            lv1.setSelectionFromTop(0, 0);

            pd.dismiss();
            // Fewer rows than requested means the server has no more. For example, son=100 with 73
            // rows returned sets loadingMore, which stops scroll paging. A pull-to-refresh sets it
            // back to false.
            if (son > (image_details.size())) {
                loadingMore = true;
            }
            // Listeners are installed only when there are rows. On an empty result any listeners
            // from an earlier load stay attached.
            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        // The tapped row's Afis value, which came from Fisno, is what the detail
                        // screen receives.
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try {

                            v.startAnimation(AnimationUtils.loadAnimation(TeklifKaydiOlanFirmalarTeklifListesi.this, R.anim.fade_out));

                            Intent intent = new Intent(TeklifKaydiOlanFirmalarTeklifListesi.this, TeklifKaydiOlanFirmalarTeklifDetayi.class);
                            intent.putExtra("fisno",  o.getAfis().toString());
                            // The detail screen receives this class's full name under "activity".
                            // finish() then removes this list from the back stack.
                            intent.putExtra("activity",  "com.velvavex.TeklifKaydiOlanFirmalarTeklifListesi");
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With 50 rows lastItem is 49, so the check below passes once row 49 is
                        // visible.
                        final int lastItem = lv1.getCount() - 1;
                        // Paging is checked only after scrolling stops.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // While a task's dialog is showing, no second fetch is started, so two
                            // page loads never overlap.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= (lastItem)) {
                                    if (!loadingMore) {
                                        // For example, son goes from 50 to 100, and the next
                                        // Sonucal requests 100 rows.
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // This callback performs no work, and all paging happens in
                        // onScrollStateChanged.
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            } else {

                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Handles the first load and every later page. It works like Yenile but keeps the user's
     * scroll position instead of jumping to the top.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        boolean hata = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString((R.string.lutfenbekleyiniz)));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }


        @Override
        protected Void doInBackground(Void... params) {

            // Filled on the background thread and copied to the field only if nothing threw, just
            // as in Yenile.
            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari sp=new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.example/" +"FirmaTeklifleriListesi";
            String METHOD_NAME = "FirmaTeklifleriListesi";
            String URL =  NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.example/", METHOD_NAME);
            Request.addProperty("kodu", kodu);
            // son already includes the 50 added by the scroll listener before this task was
            // started.
            Request.addProperty("son", son);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);

            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject Response = (SoapObject) soapEnvelope.getResponse();

                for (int cnt = 0; cnt < Response.getPropertyCount(); cnt++) {
                    Object property = Response.getProperty(cnt);
                    if (property instanceof SoapObject) {
                        SoapObject parent = (SoapObject) property;
                        // Each row is parsed the same way as in Yenile, and an empty element read
                        // as "anyType{}" becomes an empty string.
                        sayi = Integer.parseInt(parent.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari map = new FirmaServisleriDetayAlanlari();
                        map.setResim(ContextCompat.getDrawable(TeklifKaydiOlanFirmalarTeklifListesi.this, R.drawable.teklifgecmisi));
                        map.setAfis(parent.getProperty("Fisno").toString());
                        map.setKodu(parent.getProperty("Kodu").toString());
                        if (parent.getProperty("Firma").toString().equals("anyType{}")) {map.setFirma("");} else {map.setFirma(parent.getProperty("Firma").toString());}
                        if (parent.getProperty("Hazirlayan").toString().equals("anyType{}")){map.setAdres(getString(R.string.tarih)+" :"+parent.getProperty("Tarih").toString());}
                        else{map.setAdres(getString(R.string.tarih)+" :"+parent.getProperty("Tarih").toString()+" - "+getString(R.string.musteritemsilcisi)+" :"+ parent.getProperty("Hazirlayan").toString());}
                        if (parent.getProperty("Teklifkonu").toString().equals("anyType{}")) {map.setTelefon("");} else {map.setTelefon(parent.getProperty("Teklifkonu").toString());}
                        image_details.add(map);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // A failure keeps the previous list; otherwise the parsed rows, which may be none,
            // replace it.
            if (!hata) TeklifKaydiOlanFirmalarTeklifListesi.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) { pd.dismiss(); SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show(); return; }
            // The last visible row is captured before the adapter is replaced. For example, after
            // paging from 50 to 100 rows, pos is 49, and row 49 moves to the top.
            int pos = lv1.getLastVisiblePosition();
            lv1.setAdapter(new FirmaServisleriAdapter(TeklifKaydiOlanFirmalarTeklifListesi.this, image_details));

            lv1.setSelectionFromTop(pos, 0);

            pd.dismiss();
            // A reply shorter than son means the service has no more rows, so paging stops.
            if (son > (image_details.size())) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                // Tapping opens the detail screen for that row's Fisno and closes this screen.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        FirmaServisleriDetayAlanlari o = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try {

                            v.startAnimation(AnimationUtils.loadAnimation(TeklifKaydiOlanFirmalarTeklifListesi.this, R.anim.fade_out));

                            Intent intent = new Intent(TeklifKaydiOlanFirmalarTeklifListesi.this, TeklifKaydiOlanFirmalarTeklifDetayi.class);
                            intent.putExtra("fisno",  o.getAfis().toString());
                            intent.putExtra("activity",  "com.velvavex.TeklifKaydiOlanFirmalarTeklifListesi");
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                // This listener replaces the one installed by the previous load, and it uses the
                // same idle, dialog, last-row and loadingMore checks.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        final int lastItem = lv1.getCount() - 1;
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= (lastItem)) {
                                    if (!loadingMore) {
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        new Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // If a task is still running when the activity goes away, its dialog is closed here, so it
        // does not outlive its window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
