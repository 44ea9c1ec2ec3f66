/*
 * Shows a list of devices fetched from a SOAP service's CihazListele operation. It filters by the
 * kodu, sisno and firmaunvan extras and the query typed in the search box. The opening load, a
 * submitted or cleared search and a scanned barcode run Sonucal. A swipe refresh runs Yenile, and
 * scrolling to the bottom raises the row limit and runs Sonucal again. Both tasks build the same
 * request, swap the whole row list into image_details and replace the shared progress dialog field
 * pd. Tapping a row sets result code 3, with its kodu, system number, brand, model and lisans as
 * extras, and goes back.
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Fields are shared between the activity and its two AsyncTask inner classes: the tasks read kodu,
 * sisno, firma, filter, son and the preference values from background threads and write
 * image_details there. The UI thread writes loadingMore and son.
 */
public class ServisBulunanCihazlar extends AnaMenu {
    CoordinatorLayout coordinatorLayout;
    /**
     * sisno starts from the "sisno" extra and is overwritten by a scanned barcode. Every later
     * load, including refresh and scroll paging, then filters by the scanned value.
     */
    String userName,password,driver,url,kodu,sisno,marka,model,firma,serino,gonderilensisno,renkli,NAMESPACE,activityadi,KNO,lisans;
    TableLayout tl;
    TableRow renkTableRow;
    SearchView txtsearch;
    /**
     * Recomputed after every successful load. While it is true, reaching the bottom of the list
     * starts no load, so despite its name it means "nothing more to load".
     */
    Boolean loadingMore = false;
    int ilk=1;
    /**
     * Row limit sent to the service as "son". It starts at 50 and grows by 50 for each
     * bottom-of-list load. Nothing resets it, so a new search or a refresh after paging still asks
     * for the enlarged count.
     */
    int son=50;
    int sayi=0;
    String filter="";
    ImageButton menuyedon;
    /**
     * Replaced by a new dialog in each task's onPreExecute, so the scroll listeners and onDestroy
     * always see the dialog of the most recent load.
     */
    private ProgressDialog pd;
    private Context context;
    ResultSetMetaData metaData;
    ResultSetMetaData metaData2;
    ListView lv1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    ArrayList<String> satir=new ArrayList<String>();
    /**
     * Stays null until the first successful load, then each successful load replaces it with a
     * fresh list. It is never appended to.
     */
    ArrayList<BulunanCihazlarDetayAlanlari> image_details = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulunancihazlar);
        context=this;
        Bundle b = new Bundle();
        Bundle extras = getIntent().getExtras();
        kodu=extras.getString("kodu");
        sisno=extras.getString("sisno");
        firma=extras.getString("firmaunvan");
        // Missing preferences default to the empty string. NAMESPACE is used as the prefix that
        // "mservice.asmx" is appended to directly, so it has to end where that path can follow.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE=preferences.getString("NAMESPACE", "");
        KNO=preferences.getString("KNO", "");
        lisans=preferences.getString("lisans", "");
        setTitle(getString(R.string.bulunancihazlar));
        lv1 = (ListView) findViewById(R.id.cihazlistesi);
        coordinatorLayout =(CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile=(SwipeRefreshLayout)findViewById(R.id.yenile);
        // A pull-to-refresh runs Yenile, which reloads with the current son, filter and sisno and
        // then jumps to the top. The swipe spinner is stopped straight away because the task is
        // asynchronous, and its progress dialog shows the wait instead.
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Yenile yenile2=new Yenile();
                        yenile2.execute();
                        yenile.setRefreshing(false);
                    }
                }
        );

        txtsearch = (SearchView) findViewById(R.id.txtsearch);
        txtsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting stores the query as the filter and reloads. Returning false lets the
                // SearchView also perform its default submit action.
                filter=query;
                Sonucal sonucal = new Sonucal();
                sonucal.execute();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Only clearing the box reloads, with an empty filter and so the unfiltered list.
                // Typing without submitting sends nothing.
                if (query.length() <= 0) {
                    filter="";
                    Sonucal sonucal = new Sonucal();
                    sonucal.execute();
                }
                return false;
            }
        });
        // Initial load, run once the listeners are attached.
        Sonucal sonucal = new Sonucal();
        sonucal.execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cihaz_ekle, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every id, including unknown ones, ends in returning true.
        switch (item.getItemId()) {
            case R.id.barkodokut:
                try {
                    Intent intent = new Intent(this, BarcodeScanner.class);
                    // Request code 0 is the one onActivityResult checks for the scan result.
                    this.startActivityForResult(intent, 0);
                }catch (Exception ex){ex.printStackTrace();}
                return true;

            case R.id.cihazekle:
                try{
                    Intent intent=new Intent(this,YeniCihazEkle.class);
                    // Forwards the company and code to the add screen, then finishes this one so
                    // Back does not return to the stale list. If either extra was missing,
                    // toString throws, the exception is printed and this screen stays open.
                    intent.putExtra("firmaunvan",firma.toString());
                    intent.putExtra("kodu", kodu.toString());
                    startActivity(intent);
                    finish();
                }catch (Exception ex){ex.printStackTrace();}
                return true;
        }return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CommonStatusCodes.SUCCESS together with non-null data is accepted, so the scanner has
        // to return its barcode under that code. Request code 0 matches the startActivityForResult
        // call for barcodeokut.
        if (resultCode == CommonStatusCodes.SUCCESS) {
            if (requestCode == 0) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("barcode");
                    // The scanned value replaces sisno rather than the search filter, and the list
                    // is reloaded with it.
                    sisno = barcode.displayValue;
                    Sonucal sonucal = new Sonucal();
                    sonucal.execute();
                }
            }
        }
    }
    /**
     * Loads the list while keeping the reader near where they were. hata is set on the background
     * thread and read in onPostExecute, which AsyncTask runs after doInBackground.
     */
    class Sonucal extends AsyncTask<Void,Void,Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it mid-call. While it shows, the scroll
            // listener refuses to start another load, which keeps two loads from overlapping
            // through paging.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... param) {
            // Rows are collected into a local list, so image_details changes only after the whole
            // response has been read without an exception.
            ArrayList<BulunanCihazlarDetayAlanlari> image_detailsT = new ArrayList<BulunanCihazlarDetayAlanlari>();
            BulunanCihazlarDetayAlanlari FPanelDetayAlanlariE = new BulunanCihazlarDetayAlanlari();
            String SOAP_ACTION = "http://service.crm-vendor.example/" + "CihazListele";
            String METHOD_NAME = "CihazListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.crm-vendor.example/", METHOD_NAME);
            // Every value is sent as a property of the request, including ones never assigned in
            // this class. Yenile builds the identical request, so any change here must be made
            // there too.
            Request.addProperty("son", son);
            Request.addProperty("kodu", kodu);
            Request.addProperty("firma", firma);
            Request.addProperty("sisno", sisno);
            Request.addProperty("serino", serino);
            Request.addProperty("marka", marka);
            Request.addProperty("model", model);
            Request.addProperty("filter", filter);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);
            // SOAP 1.1 with the ksoap2 .NET flag suits an .asmx endpoint. implicitTypes keeps the
            // serializer from writing type attributes on the properties.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                // A reply that is not a SoapObject makes this cast throw, which the catch turns
                // into the error message.
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                // Each complex child is one device; children that are not SoapObjects are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject cross = (SoapObject) property;
                        // A Sayi that is not an integer throws NumberFormatException and fails the
                        // whole load. The field ends up holding the value from the last row.
                        sayi=Integer.parseInt(cross.getProperty("Sayi").toString());
                        BulunanCihazlarDetayAlanlari detayAlanlari = new BulunanCihazlarDetayAlanlari();
                        detayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.cihazlar));
                        // "anyType{}" is how an empty value comes back from the service
                        if (cross.getProperty("Kodu").toString().equals("anyType{}")) {
                            detayAlanlari.setKodu("");
                        } else {
                            detayAlanlari.setKodu(cross.getProperty("Kodu").toString());
                        }
                        if (cross.getProperty("Firma").toString().equals("anyType{}")) {
                            detayAlanlari.setFirma("");
                        } else {
                            detayAlanlari.setFirma(cross.getProperty("Firma").toString());
                        }
                        if (cross.getProperty("Sisno").toString().equals("anyType{}")) {
                            detayAlanlari.setSisno("");
                        } else {
                            detayAlanlari.setSisno(cross.getProperty("Sisno").toString());
                        }
                        if (cross.getProperty("Serino").toString().equals("anyType{}")) {
                            detayAlanlari.setSerino("");
                        } else {
                            detayAlanlari.setSerino(cross.getProperty("Serino").toString());
                        }
                        // Brand and model default to empty strings, so the click handler can call
                        // toString on them without a null check.
                        detayAlanlari.setMarka("");
                        detayAlanlari.setModel("");
                        // The display line depends on which of brand and model are present. For
                        // example, brand "X" with an empty model gives "<brand label> :X" and sets
                        // only the brand. Both present give "<brand label> :X/ <model label> :Y"
                        // and set both. Neither present leaves the line empty.
                        if (cross.getProperty("Marka").toString().equals("anyType{}")) {
                                if (cross.getProperty("Model").toString().equals("anyType{}")) {
                                    detayAlanlari.setTelefon("");
                                } else {
                                    detayAlanlari.setTelefon(getString(R.string.model) + " :" + cross.getProperty("Model").toString());
                                    detayAlanlari.setModel(cross.getProperty("Model").toString());
                                }
                        } else {
                            if (cross.getProperty("Model").toString().equals("anyType{}")) {
                                detayAlanlari.setTelefon(getString(R.string.marka) + " :" + cross.getProperty("Marka").toString());
                                detayAlanlari.setMarka(cross.getProperty("Marka").toString());
                            } else {
                                detayAlanlari.setTelefon(getString(R.string.marka) + " :" + cross.getProperty("Marka").toString()+"/ "+getString(R.string.model) + " :" + cross.getProperty("Model").toString());
                                detayAlanlari.setModel(cross.getProperty("Model").toString());
                                detayAlanlari.setMarka(cross.getProperty("Marka").toString());
                            }
                        }
                        image_detailsT.add(detayAlanlari);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            // A failed call or an unparsable "Sayi" returns above, so the rows already shown stay
            // and an error is shown instead of "no records".
            image_details=image_detailsT;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // On failure the adapter, listeners and rows already shown are left as they were; only
            // the dialog is closed and the error is shown.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu) , Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is taken before the adapter is swapped and is then put at
            // the top. For example, with rows 0–49 and row 49 visible at the bottom, a paged load
            // of 100 rows shows row 49 at the top with the new rows 50 onward below it.
            int currentPosition = lv1.getLastVisiblePosition();
            // A new adapter is built over the full list each time rather than appending to the old
            // one.
            BulunanCihazlarAdapter adapter = new BulunanCihazlarAdapter(ServisBulunanCihazlar.this, image_details);
            lv1.setAdapter(adapter);
            lv1.setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // Fewer rows than requested means the server has no more. For example, son = 100 with
            // 73 rows returned sets loadingMore, and from then on scrolling to the bottom starts
            // no further load until a later load returns all son rows, which clears it again.
            loadingMore = son>image_details.size();
            // Listeners are attached only when rows came back. After an empty result, the
            // listeners from an earlier load stay attached.
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        // The tapped row's data object, as supplied by the adapter.
                        BulunanCihazlarDetayAlanlari o = (BulunanCihazlarDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(ServisBulunanCihazlar.this, R.anim.fade_out));
                            // The Intent is never started; it only carries the chosen device back
                            // to the caller as result data under code 3, with the keys "kodu",
                            // "SISTEM_NO", "MARKA", "MODEL" and "lisans". The screen then leaves
                            // through onBackPressed.
                            Intent intent=new Intent(ServisBulunanCihazlar.this,ServisBulunanCihazlar.class);
                            intent.putExtra("kodu", o.getKodu().toString());
                            intent.putExtra("SISTEM_NO", o.getSisno().toString());
                            intent.putExtra("MARKA",o.getMarka().toString());
                            intent.putExtra("MODEL",o.getModel().toString());
                            intent.putExtra("lisans", lisans);
                            setResult(3,intent);
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With a threshold of 1, a load starts once the last row is visible. For
                        // example, with 50 rows the last visible position 49 is ≥ 50 − 1.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Checked first so that no new load starts while the previous one's
                            // dialog is still up.
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (!loadingMore) {
                                        // bottom reached: load the next 50 records
                                        ilk = ilk + 50;
                                        // The next request asks for the larger limit and rebuilds
                                        // the full list, rather than fetching only the added rows.
                                        son = son + 50;
                                        Sonucal sonucal = new Sonucal();
                                        sonucal.execute();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore) {
                            }
                        }

                    }
                });
            }else {
                // An empty result leaves loadingMore true, because son is greater than 0, so
                // scroll paging stays off until another load returns a full page.
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi) , Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Repeats Sonucal's request and row parsing exactly, but after a successful load it jumps to
     * the top instead of keeping the position. Fixes to the request or parsing must be applied to
     * both tasks.
     */
    class Yenile extends AsyncTask<Void,Void,Void> {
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
        protected Void doInBackground(Void... param) {
            ArrayList<BulunanCihazlarDetayAlanlari> image_detailsT = new ArrayList<BulunanCihazlarDetayAlanlari>();
            BulunanCihazlarDetayAlanlari FPanelDetayAlanlariE = new BulunanCihazlarDetayAlanlari();
            String SOAP_ACTION = "http://service.crm-vendor.example/" + "CihazListele";
            String METHOD_NAME = "CihazListele";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject Request = new SoapObject("http://service.crm-vendor.example/", METHOD_NAME);
            Request.addProperty("son", son);
            Request.addProperty("kodu", kodu);
            Request.addProperty("firma", firma);
            Request.addProperty("sisno", sisno);
            Request.addProperty("serino", serino);
            Request.addProperty("marka", marka);
            Request.addProperty("model", model);
            Request.addProperty("filter", filter);
            Request.addProperty("firmakodu", lisans);
            Request.addProperty("kno", KNO);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();

                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject cross = (SoapObject) property;
                        sayi=Integer.parseInt(cross.getProperty("Sayi").toString());
                        BulunanCihazlarDetayAlanlari detayAlanlari = new BulunanCihazlarDetayAlanlari();
                        detayAlanlari.setResim(ContextCompat.getDrawable(context, R.drawable.cihazlar));
                        if (cross.getProperty("Kodu").toString().equals("anyType{}")) {
                            detayAlanlari.setKodu("");
                        } else {
                            detayAlanlari.setKodu(cross.getProperty("Kodu").toString());
                        }
                        if (cross.getProperty("Firma").toString().equals("anyType{}")) {
                            detayAlanlari.setFirma("");
                        } else {
                            detayAlanlari.setFirma(cross.getProperty("Firma").toString());
                        }
                        if (cross.getProperty("Sisno").toString().equals("anyType{}")) {
                            detayAlanlari.setSisno("");
                        } else {
                            detayAlanlari.setSisno(cross.getProperty("Sisno").toString());
                        }
                        if (cross.getProperty("Serino").toString().equals("anyType{}")) {
                            detayAlanlari.setSerino("");
                        } else {
                            detayAlanlari.setSerino(cross.getProperty("Serino").toString());
                        }
                        detayAlanlari.setMarka("");
                        detayAlanlari.setModel("");
                        if (cross.getProperty("Marka").toString().equals("anyType{}")) {
                            if (cross.getProperty("Model").toString().equals("anyType{}")) {
                                detayAlanlari.setTelefon("");
                            } else {
                                detayAlanlari.setTelefon(getString(R.string.model) + " :" + cross.getProperty("Model").toString());
                                detayAlanlari.setModel(cross.getProperty("Model").toString());
                            }
                        } else {
                            if (cross.getProperty("Model").toString().equals("anyType{}")) {
                                detayAlanlari.setTelefon(getString(R.string.marka) + " :" + cross.getProperty("Marka").toString());
                                detayAlanlari.setMarka(cross.getProperty("Marka").toString());
                            } else {
                                detayAlanlari.setTelefon(getString(R.string.marka) + " :" + cross.getProperty("Marka").toString()+"/ "+getString(R.string.model) + " :" + cross.getProperty("Model").toString());
                                detayAlanlari.setModel(cross.getProperty("Model").toString());
                                detayAlanlari.setMarka(cross.getProperty("Marka").toString());
                            }
                        }
                        image_detailsT.add(detayAlanlari);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                hata = true;
                return null;
            }
            image_details=image_detailsT;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu) , Snackbar.LENGTH_LONG).show();
                return;
            }
            BulunanCihazlarAdapter adapter = new BulunanCihazlarAdapter(ServisBulunanCihazlar.this, image_details);
            lv1.setAdapter(adapter);
            // A refresh always returns to the first row, unlike Sonucal.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Same end-of-data rule as Sonucal: fewer rows than son blocks further paging.
            loadingMore = son>image_details.size();
            if (image_details.size()>0) {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        BulunanCihazlarDetayAlanlari o = (BulunanCihazlarDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(ServisBulunanCihazlar.this, R.anim.fade_out));
                            Class<?> cls = null;
                            // The target class is looked up by name at run time. Only
                            // ClassNotFoundException is caught here, while Sonucal's click handler
                            // catches any Exception.
                            cls = Class.forName("com.velvavex.ServisBulunanCihazlar");
                            Intent intent=new Intent(ServisBulunanCihazlar.this,cls);
                            intent.putExtra("kodu", o.getKodu().toString());
                            intent.putExtra("SISTEM_NO", o.getSisno().toString());
                            intent.putExtra("MARKA",o.getMarka().toString());
                            intent.putExtra("MODEL",o.getModel().toString());
                            intent.putExtra("lisans", lisans);
                            setResult(3,intent);
                            onBackPressed();
                        } catch (ClassNotFoundException e) {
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
                            if (!pd.isShowing()) {
                                if (lv1.getLastVisiblePosition() >= count - threshold) {
                                    if (!loadingMore) {
                                        // bottom reached: load the next 50 records
                                        ilk = ilk + 50;
                                        son = son + 50;
                                        // Paging after a refresh runs Sonucal, so from then on the
                                        // position is kept as the list grows.
                                        Sonucal sonucal = new Sonucal();
                                        sonucal.execute();
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            if (loadingMore) {
                            }
                        }

                    }
                });
            }else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi) , Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity is destroyed so it is not left attached to a
        // window that no longer exists.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
