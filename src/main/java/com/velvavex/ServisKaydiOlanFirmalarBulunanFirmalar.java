/*
 * Shows the firms with service records that match search criteria passed in the launching intent,
 * loading them from a SOAP web service 50 rows at a time. onCreate reads the criteria and stored
 * settings, then starts Sonucal. Scrolling to the bottom raises son and reruns Sonucal, and
 * pull-to-refresh runs Yenile. Both tasks fill the shared image_details list, rebuild the adapter
 * and reinstall the list listeners. They share pd, son and loadingMore with the scroll listener,
 * which uses them to avoid overlapping loads and to stop once the server runs out of rows. Tapping
 * a row opens ServisKaydiOlanFirmalarServisListesi for that firm.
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

public class ServisKaydiOlanFirmalarBulunanFirmalar extends AnaMenu {

    /**
     * ilk and son start at 1 and 50 and each page step adds 50 to both, but only son is sent in
     * the request, as the number of rows wanted. sayi is overwritten with each row's Sayi value.
     */
    Integer ilk=1,son=50,sayi=0;
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
    /**
     * True once a response came back shorter than son, meaning no more rows exist. It blocks
     * further paging until a refresh resets it.
     */
    Boolean loadingMore=false;
    Context context;
    ProgressDialog pd;
    ArrayList<BulunanMusterilerDetayAlanlari> image_details = null;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String NAMESPACE,lisans,kodu,firma,semt,sehir,KNO,activityadi,ulke,ilce,adres;
    ArrayList<String> satir = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Back always opens ServisKaydiOlanFirmalar and finishes this screen, rather than relying
        // on the back stack.
        startActivity(new Intent(this,ServisKaydiOlanFirmalar.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunanmusteriler);
        context = this;
        Bundle b = new Bundle();
        // getExtras returns null when the launching intent carried no extras, and the reads below
        // would then throw, so this screen must be started with the search criteria. Only ulke has
        // a default of empty; the other missing keys come back as null.
        b= getIntent().getExtras();
        kodu = b.getString("kodu");
        firma = b.getString("firma");
        semt = b.getString("semt");
        sehir = b.getString("sehir");
        ulke=b.getString("ulke","");
        ilce=b.getString("ilce");
        adres=b.getString("adres");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        lisans = preferences.getString("lisans","");
        // NAMESPACE is the service base address: "mservice.asmx" is appended directly, so the
        // stored value must already end with the path separator.
        NAMESPACE = preferences.getString("NAMESPACE","");
        KNO = preferences.getString("KNO","");
        setTitle(getString(R.string.bulunanmusteriler));
        lv1 =  findViewById(R.id.musterilistesi);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first lets paging resume after a refresh even if the last load
                // had reached the end.
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is hidden at once because each task shows its own blocking
                // ProgressDialog instead.
                yenile.setRefreshing(false);
            }
        });

        new Sonucal().execute();
    }

    /**
     * Loads the first page and every later page. Each run replaces the whole list with the new
     * response rather than appending to it.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread when the call or parsing fails, then read in onPostExecute
         * on the main thread.
         */
        boolean hata = false;
        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the shared pd on every run. The scroll listener checks
            // pd.isShowing() to avoid starting a second load while one is in flight.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<BulunanMusterilerDetayAlanlari> arrayOfUsers = new ArrayList<>();
            BulunanMusterilerDetayAlanlari result = new BulunanMusterilerDetayAlanlari();
            // The SOAP action is the service namespace followed by the method name; Yenile builds
            // the same request.
            String SOAP_ACTION = "http://service.vendor.example/" + "ServisKaydiOlanFirmalariListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.vendor.example/", "ServisKaydiOlanFirmalariListele");
            request.addProperty("son", son);
            request.addProperty("kodu",kodu);
            request.addProperty("firma",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("semt",semt);
            request.addProperty("ilce",ilce);
            request.addProperty("adres",adres);
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno", KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize for an ASP.NET .asmx service, and implicitTypes leaves
            // out the xsi:type attributes on the parameters.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    // Only complex child elements are treated as rows; any other child of the
                    // response is skipped.
                    if (property instanceof SoapObject) {
                        SoapObject st = (SoapObject) property;
                        // A missing or non-numeric Sayi throws here, and the catch below then
                        // fails the whole load, not just this row.
                        sayi = Integer.parseInt(st.getProperty("Sayi").toString());

                        BulunanMusterilerDetayAlanlari map = new BulunanMusterilerDetayAlanlari();

                        map.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
                        map.setKodu(st.getProperty("Kodu").toString());
                        // ksoap2 renders an empty element as the text "anyType{}", so Firma, Adres
                        // and Telefon map that to an empty string. Kodu gets no such check.
                        if (st.getProperty("Firma").toString().equals("anyType{}")){map.setFirma("");}else{map.setFirma(st.getProperty("Firma").toString());}
                        if (st.getProperty("Adres").toString().equals("anyType{}")){map.setAdres("");}else{map.setAdres(st.getProperty("Adres").toString());}
                        if (st.getProperty("Telefon").toString().equals("anyType{}")){map.setTelefon("");}else{map.setTelefon(st.getProperty("Telefon").toString());}


                        arrayOfUsers.add(map);
                    }
                }
            } catch (Exception e) {e.printStackTrace(); hata = true; return null;}

            // The list is handed over only after the loop completes, so the adapter never sees a
            // partly built list.
            image_details = arrayOfUsers;
            return null;
        }

        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            // The row that was last visible is kept at the top of the rebuilt list. For example,
            // with 50 rows shown and row 49 at the bottom, the 100-row result opens with row 49 at
            // the top and the new rows below it.
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            lv1.setAdapter(new BulunanMusterilerAdapter(ServisKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            lv1.setSelectionFromTop(lastVisiblePosition,0);
            pd.dismiss();

            // When the server returns fewer rows than son asked for, the data has run out and
            // loadingMore stops further paging. For example, son=100 with 73 rows returned means
            // no more loads. Only a pull-to-refresh clears the flag.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            // The click and scroll listeners are installed only when rows came back, and every
            // successful load replaces them.
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        BulunanMusterilerDetayAlanlari item = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(arg2);
                        try {

                            arg1.startAnimation(AnimationUtils.loadAnimation(ServisKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out));

                            // The next screen gets the tapped firm's code as kodu2, plus the
                            // license and this screen's kodu, firma, sehir and semt under
                            // gonderilen keys. ulke, ilce and adres are not forwarded.
                            Intent i = new Intent(ServisKaydiOlanFirmalarBulunanFirmalar.this, ServisKaydiOlanFirmalarServisListesi.class);
                            i.putExtra("kodu2", item.getKodu().toString());
                            i.putExtra("lisans", lisans);
                            i.putExtra("gonderilenkodu", kodu);
                            i.putExtra("gonderilenfirma", firma);
                            i.putExtra("gonderilensehir", sehir);
                            i.putExtra("gonderilensemt", semt);
                            startActivity(i);

                        } catch (Exception e) {e.printStackTrace();}

                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // Pre-decrementing count turns it into the last index. For
                                // example, with 50 rows and row 49 visible, 49 >= 49 holds, so son
                                // becomes 100 and the next Sonucal asks for 100 rows.
                                if (lv1.getLastVisiblePosition() >= --count && !loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }else{
                // This appears when the call returned no rows.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the same request as Sonucal with the current son, but scrolls back to the top. After
     * two pages son is 100, so a refresh asks for 100 rows again rather than 50.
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
        protected Void doInBackground(Void... arg0) {
            ArrayList<BulunanMusterilerDetayAlanlari> arrayOfUsers = new ArrayList<>();
            BulunanMusterilerDetayAlanlari result = new BulunanMusterilerDetayAlanlari();
            String SOAP_ACTION = "http://service.vendor.example/" + "ServisKaydiOlanFirmalariListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.vendor.example/", "ServisKaydiOlanFirmalariListele");
            request.addProperty("son", son);
            request.addProperty("kodu",kodu);
            request.addProperty("firma",firma);
            request.addProperty("ulke",ulke);
            request.addProperty("sehir",sehir);
            request.addProperty("semt",semt);
            request.addProperty("ilce",ilce);
            request.addProperty("adres",adres);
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
                        SoapObject st = (SoapObject) property;
                        sayi = Integer.parseInt(st.getProperty("Sayi").toString());

                        BulunanMusterilerDetayAlanlari map = new BulunanMusterilerDetayAlanlari();

                        map.setResim(ContextCompat.getDrawable(context,R.drawable.musteriler));
                        map.setKodu(st.getProperty("Kodu").toString());
                        if (st.getProperty("Firma").toString().equals("anyType{}")){map.setFirma("");}else{map.setFirma(st.getProperty("Firma").toString());}
                        if (st.getProperty("Adres").toString().equals("anyType{}")){map.setAdres("");}else{map.setAdres(st.getProperty("Adres").toString());}
                        if (st.getProperty("Telefon").toString().equals("anyType{}")){map.setTelefon("");}else{map.setTelefon(st.getProperty("Telefon").toString());}


                        arrayOfUsers.add(map);
                    }
                }
            } catch (Exception e) {e.printStackTrace(); hata = true; return null;}

            image_details = arrayOfUsers;
            return null;
        }

        protected void onPostExecute(Void unused) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu),Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new BulunanMusterilerAdapter(ServisKaydiOlanFirmalarBulunanFirmalar.this, image_details));
            // Unlike Sonucal, a refresh always shows the list from its first row.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();

            // The refresh listener has already cleared loadingMore, so this sets it only if the
            // refreshed result is still shorter than son.
            if (son > image_details.size()) {
                loadingMore = true;
            }
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        BulunanMusterilerDetayAlanlari item = (BulunanMusterilerDetayAlanlari) lv1.getItemAtPosition(arg2);
                        try {

                            arg1.startAnimation(AnimationUtils.loadAnimation(ServisKaydiOlanFirmalarBulunanFirmalar.this, R.anim.fade_out));

                            Intent i = new Intent(ServisKaydiOlanFirmalarBulunanFirmalar.this, ServisKaydiOlanFirmalarServisListesi.class);
                            i.putExtra("kodu2", item.getKodu().toString());
                            i.putExtra("lisans", lisans);
                            i.putExtra("gonderilenkodu", kodu);
                            i.putExtra("gonderilenfirma", firma);
                            i.putExtra("gonderilensehir", sehir);
                            i.putExtra("gonderilensemt", semt);
                            startActivity(i);

                        } catch (Exception e) {e.printStackTrace();}

                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= --count && !loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    // Paging from the refreshed list runs Sonucal, so later pages
                                    // keep their scroll position as in a normal load.
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }else{
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, since a dialog still showing then
        // leaks its window. The null check covers the case where no task has created pd yet.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
