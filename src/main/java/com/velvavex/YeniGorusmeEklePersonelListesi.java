/*
 * Shows a list of staff fetched from a SOAP service, loads more rows as the user scrolls, and
 * hands the tapped staff code back to the calling screen. onCreate reads the service base address
 * and two credentials from default shared preferences, then starts Sonucal. A pull-to-refresh
 * starts Yenile instead. Both tasks send the same PersonelListele request with the current son
 * count, rebuild the whole list from the reply, and install the click and scroll listeners. The
 * tasks share pd, son, loadingMore and image_details with those listeners, and scrolling to the
 * bottom raises son by 50 and runs Sonucal again.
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

public class YeniGorusmeEklePersonelListesi extends AnaMenu {
    /**
     * Progress dialog of the most recent task. Each task replaces it in onPreExecute, the scroll
     * listeners check isShowing() on it so no load starts while one is running, and onDestroy
     * dismisses it.
     */
    ProgressDialog pd;
    Integer ilk=1;
    /**
     * Number of rows asked for, sent as son in every request. It starts at 50 and grows by 50 on
     * each scroll-triggered load. A refresh reuses the current value, so after two scroll loads a
     * refresh asks for 150 rows again.
     */
    Integer son=50;
    Integer sayi=0;
    /**
     * Once true, scroll paging stops until a pull-to-refresh sets it back to false.
     */
    Boolean loadingMore=false;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Rows on screen. Each successful fetch replaces the whole list, and a failed fetch leaves it
     * as it was. It is written on the background thread and read in onPostExecute, which runs
     * after doInBackground returns.
     */
    ArrayList<BulunanKisilerDetayAlanlari> image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    /**
     * Service base address and two credentials from default preferences. A missing key gives an
     * empty string, and the request URL is NAMESPACE with mservice.asmx appended.
     */
    String NAMESPACE,KNO,lisans;
    String semt,adsoyad,firma,sehir,activityadi;
    CoordinatorLayout coordinatorLayout;
    ListView lv1;
    Context context;
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context =this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE= preferences.getString("NAMESPACE", "");
        KNO= preferences.getString("KNO", "");
        lisans= preferences.getString("lisans", "");

        setTitle(getString(R.string.bulunansatiselemanlari));


        lv1=(ListView)findViewById(R.id.musterilistesi);
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout)findViewById(R.id.yenile);
        // Pull-to-refresh reopens scroll paging and reloads through Yenile. The spinner is cleared
        // at once because execute returns immediately, and the task's own progress dialog shows
        // the wait.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                new Yenile().execute();
                yenile.setRefreshing(false);
            }
        });
        // First load when the screen opens, with son still at 50.
        new Sonucal().execute();
    }

    /**
     * Refresh task. It sends the same request and parses the reply like Sonucal, but on success it
     * jumps the list back to the first row instead of keeping the scroll position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        /**
         * Per-task flag, fresh on each execute. It is set on the background thread when the call
         * or parsing throws, and onPostExecute checks it to take the error path.
         */
        boolean hata=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd= new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            // The user cannot dismiss the dialog while the request runs, so it stays until
            // onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Rows are collected into a fresh list that becomes image_details only after the whole
            // reply has parsed. A failure partway through never leaves a half-filled list.
            ArrayList<BulunanKisilerDetayAlanlari> image_details_online = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari imgdt = new BulunanKisilerDetayAlanlari();
            String SOAP_ACTION = "http://service.crm.example/" + "PersonelListele";
            String METHOD_NAME = "PersonelListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", METHOD_NAME);
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            // SOAP 1.1 envelope. dotNet selects the ksoap2 encoding used with ASP.NET asmx
            // services, and implicitTypes leaves xsi type attributes off the request values.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply's children are the staff rows. A reply that is not a SoapObject fails
                // this cast and goes to the catch, and children that are not SoapObjects are
                // skipped.
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject personel = (SoapObject) property;
                        // Overwritten on every row, so it ends up holding the last row's value. A
                        // non-numeric value throws, and the outer catch then drops this reply.
                        sayi= Integer.parseInt(personel.getProperty("Sayi").toString());
                        imgdt = new BulunanKisilerDetayAlanlari();
                        imgdt.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        // Pkodu becomes the code returned on tap. Padi, Ceptel and Email go to
                        // setFirma, setAdres and setTelefon respectively.
                        imgdt.setKodu(personel.getProperty("Pkodu").toString());
                        // "anyType{}" is how an empty value arrives from the service
                        if(personel.getProperty("Padi").toString().equals("anyType{}")){imgdt.setFirma("");} else{imgdt.setFirma(personel.getProperty("Padi").toString());}
                        if(personel.getProperty("Ceptel").toString().equals("anyType{}")){imgdt.setAdres("");} else{imgdt.setAdres(personel.getProperty("Ceptel").toString());}
                        if(personel.getProperty("Email").toString().equals("anyType{}")){imgdt.setTelefon("");} else{imgdt.setTelefon(personel.getProperty("Email").toString());}
                        image_details_online.add(imgdt);
                    }
                }

            } catch (Exception exception) {
                // On any failure the current list is left as it is and an error is shown.
                exception.printStackTrace();
                hata = true;
                return null;
            }
            image_details=image_details_online;
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            if(hata){
                pd.dismiss();
                // Only the dialog is dismissed: the list, adapter and listeners stay as they were.
                // son keeps any increase already made, so the next scroll or refresh asks for that
                // larger count.
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter is built over the replaced list on each load. setSelectionFromTop(0,
            // 0) puts the first row at the top.
            lv1.setAdapter(new BulunanKisilerAdapter(YeniGorusmeEklePersonelListesi.this, image_details));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();


            // Fewer rows than requested is taken as the end of the data. With son 100 and 73 rows,
            // 100 > 73 stops paging, while exactly 100 rows leaves paging on. An empty reply also
            // stops it.
            if(son>image_details.size()) {

                loadingMore = true;
            }

            // Listeners are installed only when there are rows. An empty reply shows the
            // no-records message and keeps whatever listeners an earlier load set.
            if(!(image_details.size()<=0)) {


                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        final BulunanKisilerDetayAlanlari fullObject = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(YeniGorusmeEklePersonelListesi.this, R.anim.fade_out));
                            // Returns the tapped staff code under PERSKODU with result code 3,
                            // then leaves through onBackPressed so the caller receives it as its
                            // activity result. The intent's target class is never started here.
                            final Intent cikis = new Intent(YeniGorusmeEklePersonelListesi.this, YeniGorusmeEkle.class);
                            cikis.putExtra("PERSKODU", fullObject.getKodu().toString());
                            setResult(3, cikis);
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });



                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // Paging fires only when scrolling stops with the last row visible, no
                        // dialog is showing, and paging is still open. With 50 rows, a last
                        // visible position of 49 >= 49 raises son to 100 and starts Sonucal.
                        int count = lv1.getCount() - 1;
                        int position = lv1.getLastVisiblePosition();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (position >= count) {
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
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                        if (i + i1 == i2) {
                            if(loadingMore){

                            } else{

                            }
                        }
                    }
                });

            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Initial and scroll-driven load. It sends the same request and parses the reply like Yenile,
     * but restores the last visible position after rebuilding the adapter so the reader stays near
     * where the scroll ended.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd= new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();

        }
        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<BulunanKisilerDetayAlanlari> image_details_online = new ArrayList<BulunanKisilerDetayAlanlari>();
            BulunanKisilerDetayAlanlari imgdt = new BulunanKisilerDetayAlanlari();
            String SOAP_ACTION = "http://service.crm.example/" + "PersonelListele";
            String METHOD_NAME = "PersonelListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", METHOD_NAME);
            request.addProperty("son", son);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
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
                        SoapObject personel = (SoapObject) property;
                        sayi= Integer.parseInt(personel.getProperty("Sayi").toString());
                        imgdt = new BulunanKisilerDetayAlanlari();
                        imgdt.setResim(ContextCompat.getDrawable(context, R.drawable.kisiler));
                        imgdt.setKodu(personel.getProperty("Pkodu").toString());
                        // "anyType{}" is how an empty value arrives from the service
                        if(personel.getProperty("Padi").toString().equals("anyType{}")){imgdt.setFirma("");} else{imgdt.setFirma(personel.getProperty("Padi").toString());}
                        if(personel.getProperty("Ceptel").toString().equals("anyType{}")){imgdt.setAdres("");} else{imgdt.setAdres(personel.getProperty("Ceptel").toString());}
                        if(personel.getProperty("Email").toString().equals("anyType{}")){imgdt.setTelefon("");} else{imgdt.setTelefon(personel.getProperty("Email").toString());}
                        image_details_online.add(imgdt);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                hata = true;
                return null;
            }
            image_details=image_details_online;
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {


            if(hata){
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before setAdapter, because the new adapter resets the scroll. If position 49
            // was last visible before a 100-row reload, row 49 is placed at the top afterwards.
            int currentPosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanKisilerAdapter(YeniGorusmeEklePersonelListesi.this, image_details));
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();


            // Same end-of-data rule as the refresh. A short page ends scroll paging until a pull-to-refresh.
            if(son>image_details.size()) {

                loadingMore = true;
            }

            // Same rule as in the refresh: an empty reply only shows the no-records message.
            if(!(image_details.size()<=0)) {


                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        final BulunanKisilerDetayAlanlari fullObject = (BulunanKisilerDetayAlanlari) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(YeniGorusmeEklePersonelListesi.this, R.anim.fade_out));
                            final Intent cikis = new Intent(YeniGorusmeEklePersonelListesi.this, YeniGorusmeEkle.class);
                            cikis.putExtra("PERSKODU", fullObject.getKodu().toString());
                            setResult(3, cikis);
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });



                // Each successful load replaces this listener with an identical one, so only one
                // is active at a time. It starts another Sonucal on the same conditions as the
                // refresh's listener.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        int count = lv1.getCount() - 1;
                        int position = lv1.getLastVisiblePosition();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (position >= count) {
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
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                        if (i + i1 == i2) {
                            if(loadingMore){

                            } else{

                            }
                        }
                    }
                });

            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing, for example when the screen closes mid-request, is dismissed
        // here so its window is not left attached to the destroyed activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
