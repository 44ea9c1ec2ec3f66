/*
 * Shows a paged list of offers fetched from a SOAP web service, and opens the detail screen for a
 * tapped row. onCreate reads the license code, KNO and service base address from default shared
 * preferences, then starts Sonucal. Sonucal and Yenile both send the same TumTekliflerListesi
 * request with the current son count, build one FirmaServisleriDetayAlanlari per returned record,
 * and replace the list adapter with the full result. Scrolling to the last row at rest raises son
 * by 50 and reruns Sonucal, while pull-to-refresh runs Yenile with the same son and jumps back to
 * the top. The tasks share son, loadingMore, image_details and the dialog pd, and a visible dialog
 * is what keeps a scroll load from starting during another.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

public class TumTekliflerListesi extends AnaMenu{
    /**
     * Becomes true once a response holds fewer rows than son asked for, which blocks further
     * scroll loads; only the pull-to-refresh handler sets it back to false.
     */
    Boolean loadingMore = false;
    String KNO;
    /**
     * Written for every record parsed, so after a load it holds the Sayi value of the last record.
     */
    int sayi=0;
    int ilk = 1;
    /**
     * son is the total number of rows requested from the service, not a page size: each scroll
     * load adds 50 to it and the whole list up to that count is fetched again.
     */
    int son = 50;
    private Context context;
    String selectquery;
    SharedPreferences preferences;
    String kullaniciadi;
    String sisno;
    String password;
    String activityadi;
    /**
     * Holds the rows currently shown; each task builds a new list and assigns it here only after
     * the whole response has been parsed without an exception.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    CoordinatorLayout coordinatorLayout;
    SharedPreferences.Editor editor;
    String NAMESPACE;
    String url;
    /**
     * Shared by both tasks: each creates and shows a fresh dialog in onPreExecute, and the scroll
     * listeners treat a showing dialog as a load in progress.
     */
    private ProgressDialog pd;
    String lisans;
    String userName;
    ImageButton menuyedon;
    ListView lv1;
    String driver;
    String kodu;
    String gonderilenkodu;
    String gonderilenfirma;
    String gonderilensehir;
    String gonderilensemt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        // Values under these keys are read once here, so later changes to the preferences are not
        // seen until the activity is created again.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans","");
        kullaniciadi = preferences.getString("kullaniciadi","");
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        this.setTitle(this.getString(R.string.tumteklifler));

        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout)findViewById(R.id.yenile);
        // Pull-to-refresh clears loadingMore so scroll loads can resume, and reruns the request
        // with the current son, so after paging up to 150 rows a refresh fetches 150 rows, not 50.
        // The swipe spinner is hidden at once while the Yenile dialog covers the wait.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         public void onRefresh() {
             loadingMore = false;
             new Yenile().execute();
            yenile.setRefreshing(false);
         }});
        // The first load asks for son rows, which is 50 at this point.
        new Sonucal().execute();
    }
    @Override
    public void onBackPressed(){
        Intent anaekran = new Intent(TumTekliflerListesi.this, VerilenTekliflerMenu.class);
        startActivity(anaekran);
        finish();
    }
    /**
     * Runs the first load and every scroll-triggered load, keeping the scroll position after the
     * adapter is replaced.
     */
    class Sonucal extends AsyncTask<Void,Void,Void> {
        /**
         * Set in doInBackground when the call or parsing throws, and read on the UI thread in
         * onPostExecute to choose the error path.
         */
        boolean hata = false;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // A non-cancelable dialog cannot be dismissed with Back while the request runs, and
            // the scroll listener relies on it being shown to avoid starting a second load.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... arg) {
            // Rows are collected in this local list so the shared field is swapped only once the
            // whole response has been read.
            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari model = new FirmaServisleriDetayAlanlari();

            // The SOAP action is the service namespace followed by the method name, matching the
            // namespace and name given to the request object below.
            String SOAP_ACTION =  "http://ws.provider.example/" +"TumTekliflerListesi";
            String URL = NAMESPACE + "mservice.asmx";

            // son tells the service how many rows to return, firmakodu carries the license code
            // and kno the stored KNO value.
            SoapObject request = new SoapObject("http://ws.provider.example/", "TumTekliflerListesi");
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way ASP.NET .asmx services expect, and
            // implicitTypes leaves out xsi:type attributes on the parameters.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The children of the response are the offer records; any child that is a plain
                // value rather than a nested object is skipped by the instanceof check.
                SoapObject response = (SoapObject) envelope.getResponse();

                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject teklif = (SoapObject) property;
                        // A Sayi value that is not a number throws here. The outer catch then ends
                        // the loop, and the rows already shown are kept.
                        sayi = Integer.parseInt(teklif.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari teklifModel = new FirmaServisleriDetayAlanlari();
                        // Default icon, kept when none of the four status flags below equals "E".
                        teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.aciktekliflerim));
                        teklifModel.setAfis(teklif.getProperty("Fisno").toString());
                        teklifModel.setKodu(teklif.getProperty("Kodu").toString());
                        // ksoap2 renders an element with no content as the text anyType{}, so that
                        // text is treated as an empty field here and in the checks below.
                        if(teklif.getProperty("Firma").toString().equals("anyType{}")){
                            teklifModel.setFirma("");
                        }else{
                            teklifModel.setFirma(teklif.getProperty("Firma").toString());
                        }
                        // The address line always holds the tarih label, a colon and Tarih; when
                        // Hazirlayan has content it adds a dash, the musteritemsilcisi label, a
                        // colon and Hazirlayan.
                        if(teklif.getProperty("Hazirlayan").toString().equals("anyType{}")){
                            teklifModel.setAdres(getString(R.string.tarih) + " :" + teklif.getProperty("Tarih").toString());
                        }else{
                            teklifModel.setAdres(getString(R.string.tarih) + " :" + teklif.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + teklif.getProperty("Hazirlayan").toString());
                        }
                        if(teklif.getProperty("Teklifkonu").toString().equals("anyType{}")){
                            teklifModel.setTelefon("");
                        }else{
                            teklifModel.setTelefon(getString(R.string.teklifkonusu) + " :" + teklif.getProperty("Teklifkonu").toString());
                        }
                        // The flags are checked in a fixed order, Takipte, Vazgecildi, Rakipsat,
                        // Tekkabul, and only the first equal to "E" sets the colour bar and icon;
                        // a record with both Takipte and Tekkabul set shows as Takipte. If none
                        // match, setDurum is never called for that row.
                        if(teklif.getProperty("Takipte").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_mavi));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.takipte));
                        }else if(teklif.getProperty("Vazgecildi").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
                        }else if(teklif.getProperty("Rakipsat").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_pembe));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        }else if(teklif.getProperty("Tekkabul").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.tekkabul));
                        }
                        image_details.add(teklifModel);
                    }
                }
            } catch (Exception e) {
                Log.d("HATA",e.toString());
                hata = true;
                return null;
            }
            // Written on the background thread and read in onPostExecute on the UI thread;
            // AsyncTask runs onPostExecute only after doInBackground has returned.
            TumTekliflerListesi.this.image_details = image_details;
            return null;
        }
        @Override
        protected void onPostExecute(final Void unused) {
            // On failure the adapter, listeners and loadingMore are left untouched and only the
            // error message appears.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // keep the scroll position when more records are appended
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            // The adapter is rebuilt from the full list each time rather than appended to, since
            // every request returns all rows up to son.
            lv1.setAdapter(new FirmaServisleriAdapter(TumTekliflerListesi.this, image_details));
            // The row that was last visible is placed at the top; for example, with rows 40 to 49
            // on screen before a load that grows the list to 100, row 49 ends up at the top with
            // new row 50 right below it.
            lv1.setSelectionFromTop(lastVisiblePosition,0);
            pd.dismiss();
            // Fewer rows than requested means the server has no more. For example, asking for 100
            // and getting 73 sets the flag. Scroll loads stop until a pull-to-refresh sets it
            // back to false.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // An empty result shows the no-records message and installs no listeners.
            if (image_details.size() > 0) {
                // Listeners are installed again after every successful non-empty load, replacing
                // the ones set by the previous load.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        FirmaServisleriDetayAlanlari selectedItem = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try
                        {
                            view.startAnimation(AnimationUtils.loadAnimation(TumTekliflerListesi.this, R.anim.fade_out));
                            Intent intent = new Intent(TumTekliflerListesi.this, TeklifKaydiOlanFirmalarTeklifDetayi.class);
                            // Fisno is the key handed to the detail screen, together with this
                            // class's full name in the activity extra; finish removes this list
                            // from the back stack.
                            intent.putExtra("fisno",selectedItem.getAfis().toString());
                            intent.putExtra("activity","com.velvavex.TumTekliflerListesi");
                            startActivity(intent);
                            finish();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                }});

                // Loads more only when scrolling stops with the last row visible. With 50 rows,
                // count is 50, so the load starts once the last visible position reaches 49,
                // provided the dialog is hidden and loadingMore is false.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // pd stays showing from onPreExecute until onPostExecute dismisses it,
                            // so this check keeps a second Sonucal from starting while one is
                            // running.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= (count - 1)) {
                            if(loadingMore){
                            }else{
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Sends the same request and builds rows the same way as Sonucal, and is used by
     * pull-to-refresh; it differs by returning to the top afterwards and by acting as its own item
     * click listener.
     */
    class Yenile extends AsyncTask<Void,Void,Void> implements AdapterView.OnItemClickListener {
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
        protected Void doInBackground(Void... arg) {
            ArrayList<FirmaServisleriDetayAlanlari> image_details = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari model = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION =  "http://ws.provider.example/" +"TumTekliflerListesi";
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://ws.provider.example/", "TumTekliflerListesi");
            request.addProperty("son", son);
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
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject teklif = (SoapObject) property;
                        // Parsing matches Sonucal record for record, so a change to the record
                        // format has to be made in both tasks.
                        sayi = Integer.parseInt(teklif.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari teklifModel = new FirmaServisleriDetayAlanlari();
                        teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.aciktekliflerim));
                        teklifModel.setAfis(teklif.getProperty("Fisno").toString());
                        teklifModel.setKodu(teklif.getProperty("Kodu").toString());
                        if(teklif.getProperty("Firma").toString().equals("anyType{}")){
                            teklifModel.setFirma("");
                        }else{
                            teklifModel.setFirma(teklif.getProperty("Firma").toString());
                        }
                        if(teklif.getProperty("Hazirlayan").toString().equals("anyType{}")){
                            teklifModel.setAdres(getString(R.string.tarih) + " :" + teklif.getProperty("Tarih").toString());
                        }else{
                            teklifModel.setAdres(getString(R.string.tarih) + " :" + teklif.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + teklif.getProperty("Hazirlayan").toString());
                        }
                        if(teklif.getProperty("Teklifkonu").toString().equals("anyType{}")){
                            teklifModel.setTelefon("");
                        }else{
                            teklifModel.setTelefon(getString(R.string.teklifkonusu) + " :" + teklif.getProperty("Teklifkonu").toString());
                        }
                        if(teklif.getProperty("Takipte").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_mavi));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.takipte));
                        }else if(teklif.getProperty("Vazgecildi").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_kirmizi));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
                        }else if(teklif.getProperty("Rakipsat").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_pembe));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.musteriler));
                        }else if(teklif.getProperty("Tekkabul").toString().equals("E")){
                            teklifModel.setDurum(ContextCompat.getDrawable(context, R.drawable.rec_yesil));
                            teklifModel.setResim(ContextCompat.getDrawable(context, R.drawable.tekkabul));
                        }
                        image_details.add(teklifModel);
                    }
                }
            } catch (Exception e) {
                Log.d("HATA",e.toString());
                hata = true;
                return null;
            }
            // Published only after a full parse, so a failed refresh keeps the previous rows on
            // screen.
            TumTekliflerListesi.this.image_details = image_details;
            return null;
        }
        @Override
        protected void onPostExecute(final Void unused) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new FirmaServisleriAdapter(TumTekliflerListesi.this, image_details));
            // Unlike Sonucal, the list returns to the first row, so after a refresh the first
            // record is shown at the top.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
            // onRefresh has just cleared loadingMore, so it becomes true again only if this
            // response is short of son.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size() > 0) {
                // The task instance handles taps itself, through onItemClick below.
                lv1.setOnItemClickListener(this);
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // The same trigger as the Sonucal listener, written as a single
                            // condition; it starts Sonucal, not Yenile, so the next load keeps the
                            // scroll position.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= (count - 1) && !loadingMore) {
                                ilk = ilk + 50;
                                son = son + 50;
                                new Sonucal().execute();
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount && loadingMore) {
                        }
                    }
                });
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            FirmaServisleriDetayAlanlari selectedItem = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
            try
            {
                view.startAnimation(AnimationUtils.loadAnimation(TumTekliflerListesi.this, R.anim.fade_out));
                Intent intent = new Intent(TumTekliflerListesi.this, TeklifKaydiOlanFirmalarTeklifDetayi.class);
                intent.putExtra("fisno",selectedItem.getAfis().toString());
                intent.putExtra("activity","com.velvavex.TumTekliflerListesi");
                startActivity(intent);
                finish();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
