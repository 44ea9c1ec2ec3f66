/*
 * Lists all personnel returned by the TumPersoneliListele SOAP method and hands the chosen
 * person's code back to the calling screen. onCreate reads the service address, licence and KNO
 * from default shared preferences and starts Sonucal. Pull-to-refresh runs Yenile instead. Both
 * tasks send the current son, build rows off the main thread, then replace the adapter and set the
 * click and scroll listeners. The scroll listener raises son by 50 and starts Sonucal again. The
 * tasks share pd, image_details, son and loadingMore with the activity, and loadingMore stops
 * paging once a reply holds fewer rows than son.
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

public class YeniGorusmeEkleTumPersonelListesi extends AnaMenu {
    SharedPreferences.Editor editor;
    Context context;
    CoordinatorLayout coordinatorLayout;
    SharedPreferences preferences;
    String NAMESPACE;
    String KNO;
    String adsoyad;
    ProgressDialog pd;
    ListView lv1;
    /**
     * ilk and son both rise by 50 on each scroll-triggered load, but only son goes into the
     * request.
     */
    Integer ilk=1;
    Integer son=50;
    Integer sayi=0;
    /**
     * Set once a reply has fewer rows than son, which blocks further scroll loads; only
     * pull-to-refresh clears it again.
     */
    Boolean loadingMore=false;
    String lisans;
    String firma;
    String sehir;
    String semt;
    String activityadi;
    /**
     * Replaced as a whole by each successful task, never appended to; it stays null until the
     * first load succeeds.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context=this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        NAMESPACE=preferences.getString("NAMESPACE", "");
        KNO=preferences.getString("KNO", "");
        lisans=preferences.getString("lisans", "");
        setTitle(getString(R.string.bulunanpersoneller));
        lv1 =(ListView)findViewById(R.id.musterilistesi);
        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile=(SwipeRefreshLayout)findViewById(R.id.yenile);
        // Clears loadingMore so paging can resume after a refresh; the swipe spinner is hidden at
        // once because Yenile shows its own blocking dialog.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore=false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // First load, sent with son at 50.
        new Sonucal().execute();
    }

    /**
     * Used for the first load and for every scroll-triggered load; unlike Yenile it keeps the
     * reader's place in the list.
     */
    class Sonucal extends AsyncTask<Void, Void,Void> {
        boolean hata=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is shared with Yenile and the scroll listeners, which check pd.isShowing() so a
            // second load is not started while one is running.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Rows are built in a local list and published only after the loop. If the call or
            // parsing fails, the shown list is left as it was.
            ArrayList<BulunanKisilerDetayAlanlari> image_details = new ArrayList<>();
            BulunanKisilerDetayAlanlari fd;
            String LOCATIONURL=NAMESPACE+"mservice.asmx";
            String METHOD_NAME="TumPersoneliListele";
            String SOAP_ACTION="http://service.vendor.example/"+METHOD_NAME;
            SoapObject Istek= new SoapObject("http://service.vendor.example/",METHOD_NAME);
            // son is sent as it stands; because the reply replaces the adapter instead of being
            // appended, the list shows exactly what this one reply holds.
            Istek.addProperty("son",son);
            Istek.addProperty("firmakodu",lisans.toString());
            Istek.addProperty("kno",KNO.toString());
            SoapSerializationEnvelope zarf= new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet shapes the request the way an ASP.NET .asmx service expects, and
            // implicitTypes leaves type attributes off the parameters.
            zarf.dotNet=true;
            zarf.implicitTypes =true;
            zarf.setOutputSoapObject(Istek);
            HttpTransportSE androidHttp = new HttpTransportSE(LOCATIONURL);
            try
            {
                androidHttp.call(SOAP_ACTION, zarf);
                SoapObject Gelenler=(SoapObject) zarf.getResponse();
                // Only children that are themselves SoapObject rows are read; plain values in the
                // response are skipped.
                for(int p=0;p<Gelenler.getPropertyCount();p++) {
                    Object property = Gelenler.getProperty(p);
                    if (property instanceof SoapObject) {
                        SoapObject gelenleriOku = (SoapObject) property;
                        // Ends up holding the Sayi of the last row parsed. A non-numeric value
                        // throws and the load counts as failed.
                        sayi =Integer.parseInt(gelenleriOku.getProperty("Sayi").toString());
                        fd = new BulunanKisilerDetayAlanlari();
                        fd.setResim(ContextCompat.getDrawable(context,R.drawable.kisiler));
                        fd.setKodu(gelenleriOku.getProperty("Pkodu").toString());
                        // An empty element comes back as the text anyType{} and is stored as an
                        // empty string. Padi goes through setFirma, Ceptel through setAdres and
                        // Email through setTelefon.
                        if(gelenleriOku.getProperty("Padi").toString().equals("anyType{}")) {
                            fd.setFirma("");
                        }else{
                            fd.setFirma(gelenleriOku.getProperty("Padi").toString());
                        }
                        if(gelenleriOku.getProperty("Ceptel").toString().equals("anyType{}")) {
                            fd.setAdres("");
                        }else{
                            fd.setAdres(gelenleriOku.getProperty("Ceptel").toString());
                            }
                        if(gelenleriOku.getProperty("Email").toString().equals("anyType{}")) {
                            fd.setTelefon("");
                        }else{
                            fd.setTelefon(gelenleriOku.getProperty("Email").toString());
                            }
                        image_details.add(fd);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // Written on the background thread just before onPostExecute reads it on the main
            // thread.
            YeniGorusmeEkleTumPersonelListesi.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the previous adapter and listeners stay in place.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // Taken before the adapter is swapped so the list does not jump back to the top. The
            // row that was last visible becomes the top row: with rows 40 to 49 on screen, row 49
            // is placed at the top.
            int currPosdize = lv1.getLastVisiblePosition();
            YeniGorusmeEkleTumPersonelListesi.this.lv1.setAdapter(new BulunanKisilerAdapter(YeniGorusmeEkleTumPersonelListesi.this,image_details));
            YeniGorusmeEkleTumPersonelListesi.this.lv1.setSelectionFromTop(currPosdize, 0);
            pd.dismiss();
            // Fewer rows than requested means the end was reached. With son at 100 and 73 rows
            // returned, loadingMore is set and no more scroll loads happen.
            if(son>image_details.size()){
                loadingMore=true;
            }
            if(image_details.size()>0) {
                // Listeners are set again after every load, and each set replaces the previous one
                // on the ListView.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                        BulunanKisilerDetayAlanlari objItem = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(YeniGorusmeEkleTumPersonelListesi.this, R.anim.fade_out));
                            Intent screen1 = new Intent(YeniGorusmeEkleTumPersonelListesi.this, YeniGorusmeEkle.class);
                            // The caller receives result code 4 with the row's kodu under RANALAN.
                            // The intent only carries data back; nothing is started with it.
                            screen1.putExtra("RANALAN",objItem.getKodu().toString());
                            setResult(4,screen1);
                            // Closing the screen is what delivers the result to the caller.
                            onBackPressed();
                        }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        // Pre-decremented below to the last index. With 50 rows, a load starts
                        // once row 49 is visible and scrolling has stopped.
                        int lastInScreen = lv1.getCount();
                        if(i==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!pd.isShowing()&&(lv1.getLastVisiblePosition() >=--lastInScreen)&&!loadingMore){
                            ilk=ilk+50;
                            son=son+50;
                            // A fresh task instance is needed each time, because an AsyncTask can
                            // be executed only once.
                            new Sonucal().execute();
                        }
                    }
                    @Override
                    public void onScroll(AbsListView adapter, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
                        }
                    }
                });
            }else {
                // An empty reply still installs the empty adapter above. Listeners from an earlier
                // load, if any, stay attached.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Sends the same request and parses the same way as Sonucal, but is run by pull-to-refresh and
     * jumps back to the first row afterwards.
     */
    class Yenile extends AsyncTask<Void, Void,Void> {
        boolean hata=false;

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
        protected Void doInBackground(Void... voids) {
            ArrayList<BulunanKisilerDetayAlanlari> image_details = new ArrayList<>();
            BulunanKisilerDetayAlanlari fd;
            String LOCATIONURL=NAMESPACE+"mservice.asmx";
            String METHOD_NAME="TumPersoneliListele";
            String SOAP_ACTION="http://service.vendor.example/"+METHOD_NAME;
            SoapObject Istek= new SoapObject("http://service.vendor.example/",METHOD_NAME);
            // The current son is sent unchanged, so a refresh fetches as many rows as the list had
            // grown to rather than going back to 50.
            Istek.addProperty("son",son);
            Istek.addProperty("firmakodu",lisans.toString());
            Istek.addProperty("kno",KNO.toString());
            SoapSerializationEnvelope zarf= new SoapSerializationEnvelope(SoapEnvelope.VER11);
            zarf.dotNet=true;
            zarf.implicitTypes =true;
            zarf.setOutputSoapObject(Istek);
            HttpTransportSE androidHttp = new HttpTransportSE(LOCATIONURL);
            try
            {
                androidHttp.call(SOAP_ACTION, zarf);
                SoapObject Gelenler=(SoapObject) zarf.getResponse();
                for(int p=0;p<Gelenler.getPropertyCount();p++){
                    Object property = Gelenler.getProperty(p);
                    if (property instanceof SoapObject) {
                        SoapObject gelenleriOku = (SoapObject) property;
                        sayi =Integer.parseInt(gelenleriOku.getProperty("Sayi").toString());
                        fd = new BulunanKisilerDetayAlanlari();
                        fd.setResim(ContextCompat.getDrawable(context,R.drawable.kisiler));
                        fd.setKodu(gelenleriOku.getProperty("Pkodu").toString());
                        if(gelenleriOku.getProperty("Padi").toString().equals("anyType{}")) {
                            fd.setFirma("");
                        }else{
                            fd.setFirma(gelenleriOku.getProperty("Padi").toString());
                        }
                        if(gelenleriOku.getProperty("Ceptel").toString().equals("anyType{}")) {
                            fd.setAdres("");
                        }else{
                            fd.setAdres(gelenleriOku.getProperty("Ceptel").toString());
                        }
                        if(gelenleriOku.getProperty("Email").toString().equals("anyType{}")) {
                            fd.setTelefon("");
                        }else{
                            fd.setTelefon(gelenleriOku.getProperty("Email").toString());
                        }
                        image_details.add(fd);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                hata = true;
                return null;
            }
            YeniGorusmeEkleTumPersonelListesi.this.image_details = image_details;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            YeniGorusmeEkleTumPersonelListesi.this.lv1.setAdapter(new BulunanKisilerAdapter(YeniGorusmeEkleTumPersonelListesi.this,image_details));
            // After a refresh the list always opens at its first row.
            YeniGorusmeEkleTumPersonelListesi.this.lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            if(son>image_details.size()){
                loadingMore=true;
            }
            if(image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                        BulunanKisilerDetayAlanlari objItem = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(YeniGorusmeEkleTumPersonelListesi.this, R.anim.fade_out));
                            Class<?> c = Class.forName("com.velvavex.YeniGorusmeEkle");
                            Intent screen1 = new Intent(YeniGorusmeEkleTumPersonelListesi.this, c);
                            screen1.putExtra("RANALAN",objItem.getKodu().toString());
                            setResult(4,screen1);
                            onBackPressed();
                        }catch(ClassNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                        int lastInScreen = lv1.getCount();
                        // Further scroll loads go through Sonucal, which keeps the reader's
                        // position.
                        if(i==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!pd.isShowing()&&(lv1.getLastVisiblePosition() >=--lastInScreen)&&!loadingMore){
                            ilk=ilk+50;
                            son=son+50;
                            new Sonucal().execute();
                        }
                    }
                    @Override
                    public void onScroll(AbsListView adapter, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
                        }
                    }
                });
            }else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity goes away would leak its window, so it is
        // closed first.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
