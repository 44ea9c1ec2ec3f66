/*
 * Shows the prospective customers that match search criteria handed over by the calling screen,
 * fetched from a SOAP web service into a list that grows as the user scrolls. onCreate reads the
 * criteria and connection settings and starts Sonucal. Reaching the bottom of the list raises son
 * by 50 and runs Sonucal again, and pull-to-refresh runs Yenile. Both tasks send the same
 * MusteriListele request, swap image_details for the parsed rows, rebind the adapter and
 * re-register the click and scroll listeners. They differ in where they leave the scroll position
 * and in which extras a tapped row passes on. The fields son, loadingMore, pd and image_details
 * are shared by the activity, both tasks and their listeners.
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
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class BulunanAdayMusteriler extends AnaMenu {
    CoordinatorLayout coordinatorLayout;
    /**
     * son is the number of rows asked for in each request and grows by 50 per page, so the second
     * page asks for 100. sayi is overwritten by every parsed row, so after a load it holds the
     * last row's Sayi value.
     */
    Integer ilk=1,son=50,sayi=0;
    /**
     * Becomes true once a response brings back fewer rows than son. While it is true, the scroll
     * listener starts no further page loads.
     */
    Boolean loadingMore=false;
    String KNO,lisans,NAMESPACE,activityadi;
    SharedPreferences preferences;
    /**
     * Stays null until the first successful load. Each successful task replaces it with a new list
     * rather than adding to it.
     */
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    ArrayList<String> satir=new ArrayList<>();
    ListView lv1;
    Context context;
    ProgressDialog pd;
    /**
     * The search criteria, read once from the launching intent and sent unchanged in every
     * request.
     */
    String kodu,firma,semt,ilce,ulke,sehir,adres;
    /**
     * The criteria are read from the intent extras before any task starts, because both tasks send
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        kodu = bundle.getString("kodu");
        firma = bundle.getString("firma");
        semt = bundle.getString("semt");
        ilce = bundle.getString("ilce");
        ulke = bundle.getString("ulke");
        sehir = bundle.getString("sehir");
        adres = bundle.getString("adres");
        // NAMESPACE holds the service's base address, and the tasks append the file name straight
        // onto it. lisans and KNO go into every request as firmakodu and kno.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE=preferences.getString("NAMESPACE","");
        KNO =preferences.getString("KNO","");
        lisans=preferences.getString("lisans","");
        setTitle(getString(R.string.bulunanadaymusteriler));
        lv1 = (ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadingMore = false;
                        new Yenile().execute();
                        yenile.setRefreshing(false);
                    }
                }
        );
        // The first load asks for son = 50 rows.
        new Sonucal().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bulunan_adaymusteriler_menu, menu);
        return true;
    }
    /**
     * Only the add-prospect item starts an activity, but true is returned for every item, so any
     * item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        final Intent adaymusteriekle = new Intent(this, AdayMusteriEkle.class);
        if (id == R.id.adaymusteriekle) {
            try {
                startActivity(adaymusteriekle);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Back opens the prospect search screen explicitly and finishes this one, instead of returning
     * to whatever was on the back stack.
     */
    @Override
    public void onBackPressed() {
        final Intent adaymusteriler = new Intent(this, Adaymusteriler.class);
        startActivity(adaymusteriler);
        finish();
    }


    /**
     * Loads or extends the list while keeping the user's place. The background step builds a fresh
     * list, and onPostExecute rebinds the view on the UI thread.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set in the background and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the one in pd each time. The scroll listener and onDestroy
            // check pd, so while it is showing no further page is started.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_new = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari imagedetails;
            String SOAP_ACTION = "http://service.example/" + "MusteriListele";
            String METHOD_NAME = "MusteriListele";
            String NAMESPACE2 = "http://service.example/";
            // The service address is the stored base plus mservice.asmx. The SOAP namespace and
            // action are fixed strings.
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME);
            // Only son sets the size of the result. The server returns up to that many rows, so
            // every page load downloads the whole list again.
            request.addProperty("ckp","P");
            request.addProperty("son",son);
            request.addProperty("kodu",kodu);
            request.addProperty("firma",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("semt",semt);
            request.addProperty("ilce",ilce);
            request.addProperty("adres",adres);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request the way an ASMX (.NET) service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes=true;	// << = indicate using of implicity types
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                Object response = null;
                SoapObject result = (SoapObject)soapEnvelope.getResponse();
                // Only child elements that are themselves SoapObjects become rows, and any other
                // property is skipped.
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    response = result.getProperty(i);
                    if (response instanceof SoapObject) {
                        SoapObject resAy = (SoapObject) response;
                        sayi=Integer.parseInt(resAy.getProperty("Sayi").toString());
                        imagedetails = new BulunanMusterilerDetayAlanlari();
                        // Every row gets the same prospect icon. The icon is loaded from context
                        // while still in the background.
                        imagedetails.setResim(ContextCompat.getDrawable(context,R.drawable.adaymusteriler));
                        imagedetails.setKodu(resAy.getProperty("Kodu").toString());
                        // ksoap2 prints an empty element as anyType{}, so Firma, Adres and Telefon
                        // are mapped to "" in that case. Kodu gets no such check.
                        if (resAy.getProperty("Firma").toString().equals("anyType{}"))
                            imagedetails.setFirma("");
                        else
                            imagedetails.setFirma(resAy.getProperty("Firma").toString());
                        if (resAy.getProperty("Adres").toString().equals("anyType{}"))
                            imagedetails.setAdres("");
                        else
                            imagedetails.setAdres(resAy.getProperty("Adres").toString());
                        if (resAy.getProperty("Telefon").toString().equals("anyType{}"))
                            imagedetails.setTelefon("");
                        else
                            imagedetails.setTelefon(resAy.getProperty("Telefon").toString());
                        image_details_new.add(imagedetails);
                    }
                }
            }catch(Exception e)
            {
                // A network or parse failure keeps the rows already shown, and the error is shown
                // instead of "no record".
                e.printStackTrace();
                hata = true;
                return null;
            }
            // The field is assigned only after every row has parsed, so a failure halfway through
            // leaves the earlier list in place.
            image_details = image_details_new;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(hata){
                pd.dismiss();
                com.velvavex.SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The position is captured before the adapter is replaced. For example, with rows
            // 40–49 visible, row 49 is shown at the top after the reload, and the newly fetched
            // rows from 50 on appear below it.
            int index = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(BulunanAdayMusteriler.this,image_details));
            lv1.setSelectionFromTop(index,0);
            pd.dismiss();
            // Fewer rows than requested means the server has no more. For example, son=100 with 73
            // rows sets loadingMore, and the scroll listener stops requesting. A pull-to-refresh
            // sets it back to false.
            if(son>image_details.size())
                loadingMore = true;
            // The listeners are attached only when rows exist. Each setOn call replaces the
            // listener left by an earlier load.
            if(image_details.size()>0){
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        final BulunanMusterilerDetayAlanlari detay = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {
                            Animation animation= AnimationUtils.loadAnimation(BulunanAdayMusteriler.this, R.anim.fade_out);
                            view.startAnimation(animation);
                            Intent intent = new Intent(BulunanAdayMusteriler.this, Musteriler2.class);
                            // The tapped row's Kodu is passed as kodu2, together with the licence
                            // and a fixed screen title for the detail screen.
                            intent.putExtra("kodu2", detay.getKodu().toString());
                            intent.putExtra("lisans", lisans);
                            intent.putExtra("activityadi", "Aday Müşteri Bilgileri");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // With threshold 1, the next page starts only once the last row is
                        // visible. For example, count 50 needs a last visible position of at least
                        // 49.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // load the next page once the end of the list is reached
                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold && !loadingMore) {
                                    // son is raised before the request is sent, so 50 becomes 100
                                    // and Sonucal asks for rows up to 100. ilk moves in step with
                                    // it.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if(firstVisibleItem+visibleItemCount==totalItemCount && loadingMore)
                        {

                        }

                    }

                });
            }
            else{
                com.velvavex.SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Performs the same request with the current son, so a refresh reloads every page loaded so
     * far rather than only the first 50 rows.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {
            // Built and parsed exactly as in Sonucal, and the same anyType{} mapping applies to
            // Firma, Adres and Telefon.
            ArrayList<BulunanMusterilerDetayAlanlari> image_details_new = new ArrayList<BulunanMusterilerDetayAlanlari>();
            BulunanMusterilerDetayAlanlari imagedetails;
            String SOAP_ACTION = "http://service.example/" + "MusteriListele";
            String METHOD_NAME = "MusteriListele";
            String NAMESPACE2 = "http://service.example/";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject(NAMESPACE2, METHOD_NAME);
            request.addProperty("ckp","P");
            request.addProperty("son",son);
            request.addProperty("kodu",kodu);
            request.addProperty("firma",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("semt",semt);
            request.addProperty("ilce",ilce);
            request.addProperty("adres",adres);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes=true;	// << = indicate using of implicity types
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
                Object response = null;
                SoapObject result = (SoapObject)soapEnvelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    response = result.getProperty(i);
                    if (response instanceof SoapObject) {
                        SoapObject resAy = (SoapObject) response;
                        sayi=Integer.parseInt(resAy.getProperty("Sayi").toString());
                        imagedetails = new BulunanMusterilerDetayAlanlari();
                        imagedetails.setResim(ContextCompat.getDrawable(context,R.drawable.adaymusteriler));
                        imagedetails.setKodu(resAy.getProperty("Kodu").toString());
                        if (resAy.getProperty("Firma").toString().equals("anyType{}"))
                            imagedetails.setFirma("");
                        else
                            imagedetails.setFirma(resAy.getProperty("Firma").toString());
                        if (resAy.getProperty("Adres").toString().equals("anyType{}"))
                            imagedetails.setAdres("");
                        else
                            imagedetails.setAdres(resAy.getProperty("Adres").toString());
                        if (resAy.getProperty("Telefon").toString().equals("anyType{}"))
                            imagedetails.setTelefon("");
                        else
                            imagedetails.setTelefon(resAy.getProperty("Telefon").toString());
                        image_details_new.add(imagedetails);
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // As in Sonucal, a failed refresh keeps the current list and only the error snackbar
            // is shown.
            image_details = image_details_new;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(hata){
                pd.dismiss();
                com.velvavex.SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(BulunanAdayMusteriler.this,image_details));
            // Unlike Sonucal, the list goes back to the first row after a refresh.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
            // If a refresh still returns fewer rows than son, loadingMore is set back to true, so
            // paging stays stopped.
            if(son>image_details.size())
                loadingMore = true;
            if(image_details.size()>0){
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        final BulunanMusterilerDetayAlanlari detay = (BulunanMusterilerDetayAlanlari) lv1
                                .getItemAtPosition(position);
                        try {
                            Animation animation= AnimationUtils.loadAnimation(BulunanAdayMusteriler.this, R.anim.fade_out);
                            view.startAnimation(animation);
                            Intent intent = new Intent(BulunanAdayMusteriler.this, Musteriler2.class);
                            // This listener passes only kodu2, without the lisans and activityadi
                            // extras that Sonucal's listener adds.
                            intent.putExtra("kodu2", detay.getKodu().toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // load the next page once the end of the list is reached
                                if (lv1.getLastVisiblePosition() >= count
                                        - threshold && !loadingMore) {
                                    // Same paging step as in Sonucal. The next page always runs
                                    // through Sonucal, so later pages keep the user's scroll
                                    // position.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if(firstVisibleItem+visibleItemCount==totalItemCount && loadingMore)
                        {

                        }

                    }

                });
            }
            else{
                com.velvavex.SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * A task may still be showing its dialog when the activity goes away. Dismissing it here keeps
     * the dialog's window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
