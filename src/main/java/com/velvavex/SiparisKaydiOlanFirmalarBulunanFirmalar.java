/*
 * Lists the firms that the SiparisKaydiOlanFirmalariListele SOAP operation returns for the search
 * filters passed in by the previous screen. Sonucal runs the first load and runs again each time
 * the list is scrolled to its end. Yenile reloads on pull-to-refresh and jumps back to the top.
 * Both tasks send the same request with son as the row count, rebuild the whole list from the
 * reply and swap in a new adapter. They share son, loadingMore and the dialog pd, which together
 * decide whether a scroll may start another load; tapping a row opens that firm's order list.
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
import android.view.animation.Animation;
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

public class SiparisKaydiOlanFirmalarBulunanFirmalar extends AnaMenu {

    /**
     * ilk moves by 50 together with son on each scroll load; the request itself carries only son.
     */
    Integer ilk = 1;
    /**
     * Row count sent to the service and compared with the reply size to find the end; starts at 50
     * and grows by 50 per scroll load, e.g. 50, 100, 150.
     */
    Integer son = 50;
    /**
     * Shared by both tasks: each task replaces it with its own dialog, the scroll listener reads
     * isShowing to tell whether a fetch is still running, and onDestroy dismisses the current one.
     */
    ProgressDialog pd;
    /**
     * Overwritten with the Sayi value of every parsed row, so after a load it holds the last row's
     * value.
     */
    Integer sayi = 0;
    /**
     * Becomes true once a reply holds fewer rows than son, which stops scroll-triggered loads;
     * only Yenile sets it back to false.
     */
    Boolean loadingMore = false;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Read from the default preferences in onCreate: NAMESPACE is the base that mservice.asmx is
     * appended to, lisans is sent as firmakodu and KNO as kno.
     */
    String NAMESPACE, KNO, lisans;
    ListView lv1;
    String adres;
    String ulke;
    String sehir;
    String ilce;
    String semt;
    String firma;
    String kodu;
    /**
     * Rows currently shown; null until the first successful load, then replaced as a whole by each
     * successful reply.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    CoordinatorLayout coordinatorLayout;
    Context context;
    ArrayList<String> satir = new ArrayList<>();
    String activityadi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);

        context = this;
        Bundle extra = new Bundle();
        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // reads below would throw. Only ulke falls back to an empty string; any other missing key
        // leaves that filter null.
        extra = getIntent().getExtras();
        kodu = extra.getString("kodu");
        firma = extra.getString("firma");
        semt = extra.getString("semt");
        ulke = extra.getString("ulke","");
        sehir = extra.getString("sehir");
        ilce = extra.getString("ilce");
        adres = extra.getString("adres");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");

        setTitle(getString(R.string.bulunanfirmalar));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) this.findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new SiparisKaydiOlanFirmalarBulunanFirmalar.Yenile().execute();
                // The spinner stops at once because Yenile shows its own blocking progress dialog.
                yenile.setRefreshing(false);
            }
        });
        // First load, with son at 50.
        new SiparisKaydiOlanFirmalarBulunanFirmalar.Sonucal().execute();
}

    @Override
    public void onBackPressed() {
        // Back opens the search screen as a new activity and finishes this one, instead of
        // returning through the back stack.
        Intent siparisKaydiOlanFirmalar = new Intent(SiparisKaydiOlanFirmalarBulunanFirmalar.this, SiparisKaydiOlanFirmalar.class);
        startActivity(siparisKaydiOlanFirmalar);
        finish();
    }

    /**
     * Pull-to-refresh load: same request as Sonucal with the current son, but it clears
     * loadingMore and scrolls to the first row.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        boolean hata = false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Not cancelable, so it stays up until onPostExecute; the scroll listener treats a
            // showing dialog as a fetch in progress.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<BulunanMusterilerDetayAlanlari>image_details_temp = new ArrayList<>();
            BulunanMusterilerDetayAlanlari image_details_gecici = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://soap.ordertool.example/"+"SiparisKaydiOlanFirmalariListele";
            // The endpoint is NAMESPACE with mservice.asmx appended, and the action and request
            // element share one namespace.
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject Sonuc_request = new SoapObject("http://soap.ordertool.example/", "SiparisKaydiOlanFirmalariListele");
            // Only son is sent as the size; the filters come from the extras and the two
            // identifiers from preferences.
            Sonuc_request.addProperty("son", son);
            Sonuc_request.addProperty("kodu", kodu);
            Sonuc_request.addProperty("firma", firma);
            Sonuc_request.addProperty("ulke", ulke);
            Sonuc_request.addProperty("sehir", sehir);
            Sonuc_request.addProperty("semt", semt);
            Sonuc_request.addProperty("ilce", ilce);
            Sonuc_request.addProperty("adres", adres);
            Sonuc_request.addProperty("firmakodu", lisans);
            Sonuc_request.addProperty("kno", KNO);
            SoapSerializationEnvelope Sonuc_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // implicitTypes keeps ksoap2 from writing xsi:type attributes on the properties.
            Sonuc_envelope.dotNet = true;
            Sonuc_envelope.implicitTypes = true;
            Sonuc_envelope.setOutputSoapObject(Sonuc_request);
            HttpTransportSE httpTransport_Sonuc = new HttpTransportSE(URL);
            try {
                httpTransport_Sonuc.call(SOAP_ACTION, Sonuc_envelope);
                // A reply that is not a SoapObject makes this cast throw, and it ends in the catch
                // below just like a network failure.
                SoapObject Sonuc_response = (SoapObject)Sonuc_envelope.getResponse();
                for (int i = 0; i < (Sonuc_response.getPropertyCount()); i++) {
                    Object kontrol = Sonuc_response.getProperty(i);
                    // Only complex children become rows; primitive children of the reply are
                    // skipped.
                    if (kontrol instanceof SoapObject) {
                        SoapObject SonucResponse = (SoapObject) Sonuc_response.getProperty(i);
                        // A missing or non-numeric Sayi throws and drops the whole reply, not just
                        // this row.
                        sayi = Integer.parseInt(SonucResponse.getProperty("Sayi").toString());
                        image_details_gecici = new BulunanMusterilerDetayAlanlari();
                        image_details_gecici.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        image_details_gecici.setKodu(SonucResponse.getProperty("Kodu").toString());
                        // ksoap2 turns an empty element into an empty SoapObject whose text is
                        // anyType{}, so that text is mapped to an empty string; Kodu gets no such
                        // check.
                        if(SonucResponse.getProperty("Firma").toString().equals("anyType{}")){
                            image_details_gecici.setFirma("");
                        }else{
                            image_details_gecici.setFirma(SonucResponse.getProperty("Firma").toString());
                        }
                        if(SonucResponse.getProperty("Adres").toString().equals("anyType{}")){
                            image_details_gecici.setAdres("");
                        }else{
                            image_details_gecici.setAdres(SonucResponse.getProperty("Adres").toString());
                        }
                        if(SonucResponse.getProperty("Telefon").toString().equals("anyType{}")){
                            image_details_gecici.setTelefon("");
                        }else{
                            image_details_gecici.setTelefon(SonucResponse.getProperty("Telefon").toString());
                        }
                        image_details_temp.add(image_details_gecici);
                    }
                }
            }catch (Exception e) {e.printStackTrace(); hata = true; return null;}

            image_details = image_details_temp;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the list and its listeners stay as they were; only the dialog closes and
            // an error is shown.
            if(hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(SiparisKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            // Unlike Sonucal, a refresh always puts the first row at the top.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // The refresh starts the paging over, so an earlier end of the list is forgotten.
            loadingMore = false;
            // Example: son is 100 and the reply has 80 rows; 100 > 80, so the end is marked again
            // at once. With exactly 100 rows it stays false and scrolling may load more.
            if(son > image_details.size())
            {
                loadingMore = true;
            }

            // The listeners are set again on each successful load that has rows; an empty reply
            // shows only the not-found message.
            if(image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The row comes from the adapter, so the Kodu passed on belongs to the
                        // list as last loaded.
                        BulunanMusterilerDetayAlanlari details = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try{
                            Animation animation = AnimationUtils.loadAnimation(SiparisKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out);
                            view.startAnimation(animation);

                            Intent firmaSiparisleriListele = new Intent(SiparisKaydiOlanFirmalarBulunanFirmalar.this, SiparisKaydiOlanFirmalarSiparisListesi.class);
                            // The next screen gets the firm code under the key kodu2.
                            firmaSiparisleriListele.putExtra("kodu2", details.getKodu().toString());
                            startActivity(firmaSiparisleriListele);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        // With threshold 1 the load fires once the last row is visible: with 50
                        // rows, count is 50 and last position 49 >= 49.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        {
                            // A showing dialog means a fetch is still running, so nothing starts
                            // and son is not raised twice for one page.
                            if(pd.isShowing()){

                            }
                            else{
                                if(lv1.getLastVisiblePosition() >= count - threshold)
                                {
                                    if (!loadingMore)
                                    {
                                        // Reached the end of the list: load the next 50 records
                                        ilk = ilk+50;
                                        son = son+50;
                                        // Loads through Sonucal, not Yenile, so the user keeps
                                        // their place after the list grows.
                                        new SiparisKaydiOlanFirmalarBulunanFirmalar.Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                        if((firstVisibleItem + visibleItemCount) == totalItemCount){
                            if (loadingMore)
                            {

                            }
                        }
                    }
                });
            }
            else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First and scroll-triggered load: fetches rows up to son and redraws the list, keeping the
     * user near the row they last saw.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        boolean hata = false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Rows gather in a local list first, so a failed call never shows a half-built list.
            ArrayList<BulunanMusterilerDetayAlanlari>image_details_temp = new ArrayList<>();
            BulunanMusterilerDetayAlanlari image_details_gecici = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://soap.ordertool.example/"+"SiparisKaydiOlanFirmalariListele";
            String URL = NAMESPACE+"mservice.asmx";
            SoapObject Sonuc_request = new SoapObject("http://soap.ordertool.example/", "SiparisKaydiOlanFirmalariListele");
            Sonuc_request.addProperty("son", son);
            Sonuc_request.addProperty("kodu", kodu);
            Sonuc_request.addProperty("firma", firma);
            Sonuc_request.addProperty("ulke", ulke);
            Sonuc_request.addProperty("sehir", sehir);
            Sonuc_request.addProperty("semt", semt);
            Sonuc_request.addProperty("ilce", ilce);
            Sonuc_request.addProperty("adres", adres);
            Sonuc_request.addProperty("firmakodu", lisans);
            Sonuc_request.addProperty("kno", KNO);
            // dotNet makes the envelope match an ASP.NET .asmx service.
            SoapSerializationEnvelope Sonuc_envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Sonuc_envelope.dotNet = true;
            Sonuc_envelope.implicitTypes = true;
            Sonuc_envelope.setOutputSoapObject(Sonuc_request);
            HttpTransportSE httpTransport_Sonuc = new HttpTransportSE(URL);
            try {
                httpTransport_Sonuc.call(SOAP_ACTION, Sonuc_envelope);
                // The loop below walks the reply's direct children by index, one child per firm.
                SoapObject Sonuc_response = (SoapObject)Sonuc_envelope.getResponse();
                for (int i = 0; i < (Sonuc_response.getPropertyCount()); i++) {
                    Object kontrol = Sonuc_response.getProperty(i);
                    if (kontrol instanceof SoapObject) {
                        SoapObject SonucResponse = (SoapObject) Sonuc_response.getProperty(i);
                        sayi = Integer.parseInt(SonucResponse.getProperty("Sayi").toString());
                        image_details_gecici = new BulunanMusterilerDetayAlanlari();
                        image_details_gecici.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        image_details_gecici.setKodu(SonucResponse.getProperty("Kodu").toString());
                        if(SonucResponse.getProperty("Firma").toString().equals("anyType{}")){
                            image_details_gecici.setFirma("");
                        }else{
                            image_details_gecici.setFirma(SonucResponse.getProperty("Firma").toString());
                        }
                        if(SonucResponse.getProperty("Adres").toString().equals("anyType{}")){
                            image_details_gecici.setAdres("");
                        }else{
                            image_details_gecici.setAdres(SonucResponse.getProperty("Adres").toString());
                        }
                        if(SonucResponse.getProperty("Telefon").toString().equals("anyType{}")){
                            image_details_gecici.setTelefon("");
                        }else{
                            image_details_gecici.setTelefon(SonucResponse.getProperty("Telefon").toString());
                        }
                        image_details_temp.add(image_details_gecici);
                    }
                }
            }catch (Exception e) {e.printStackTrace(); hata = true; return null;}

            // Assigned only when the call succeeds. A failed call or a row that fails to parse
            // keeps the rows already shown.
            image_details = image_details_temp;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before the adapter is replaced, since a new adapter resets the scroll.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(SiparisKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            // The last row seen moves to the top: with 50 rows and row 49 at the bottom, the
            // 100-row list opens with row 49 first and rows 50 onward below it.
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();

            // A reply shorter than son means the server has no more rows. loadingMore then stays
            // true until a pull-to-refresh. A failed call does not count; its error is shown
            // instead.
            if(son > image_details.size())
            {
                loadingMore = true;
            }

            // If the first reply is empty no scroll listener is set, so scrolling cannot start
            // another load.
            if(image_details.size() > 0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        BulunanMusterilerDetayAlanlari details = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try{
                            Animation animation = AnimationUtils.loadAnimation(SiparisKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out);
                            view.startAnimation(animation);

                            Intent firmaSiparisleriListele = new Intent(SiparisKaydiOlanFirmalarBulunanFirmalar.this, SiparisKaydiOlanFirmalarSiparisListesi.class);
                            firmaSiparisleriListele.putExtra("kodu2", details.getKodu().toString());
                            startActivity(firmaSiparisleriListele);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });

                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        {
                            if(pd.isShowing()){

                            }
                            else{
                                // The same end-of-list test as in Yenile; it runs only when
                                // scrolling has stopped.
                                if(lv1.getLastVisiblePosition() >= count - threshold)
                                {
                                    if (!loadingMore)
                                    {
                                        // Reached the end of the list: load the next 50 records
                                        ilk = ilk+50;
                                        // son grows before the task starts, so after a first page
                                        // of 50 the request asks for 100 rows and the reply
                                        // replaces all of them.
                                        son = son+50;
                                        new SiparisKaydiOlanFirmalarBulunanFirmalar.Sonucal().execute();
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                        if((firstVisibleItem + visibleItemCount) == totalItemCount){
                            if (loadingMore)
                            {

                            }
                        }
                    }
                });
            }
            else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog of a task still running so it is not left attached to a destroyed
        // window.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
