/*
 * Shows order records fetched from a SOAP service in a list, loading more rows on scroll and
 * reloading on pull-to-refresh. onCreate reads lisans, kullaniciadi, NAMESPACE and KNO from the
 * default shared preferences and starts Sonucal. Sonucal and Yenile send the same request, build
 * one row object per record, and on success install the whole new list in a fresh adapter. Both
 * tasks share the activity's fields: the progress dialog pd, the row list image_details, the
 * requested row count son and the loadingMore flag. Tapping a row opens Aciksiparislerimdetayi and
 * closes this screen.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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

public class Aciksiparislerimlistesi extends AnaMenu {


    ImageButton menuyedon;
    /**
     * Stays null until the first successful load, and is replaced as a whole by each later
     * successful load. Sonucal and Yenile only read it in onPostExecute after that success check.
     */
    ArrayList<FirmaServisleriDetayAlanlari> image_details = null;
    ListView lv1;
    String selectquery;
    /**
     * Set true once a response returns fewer rows than son, which stops further scroll-triggered
     * loads. Only the pull-to-refresh handler sets it back to false.
     */
    Boolean loadingMore=false;
    int sayi=0;
    int ilk=1;
    /**
     * The number of rows asked for in each request, sent as the "son" property. It starts at 50,
     * and each scroll-triggered load adds 50, so the request grows rather than moving to a later
     * offset.
     */
    int son=50;
    /**
     * Each task's onPreExecute replaces this dialog, so it always refers to the most recent load.
     * The scroll listeners and onDestroy read it.
     */
    private ProgressDialog pd;
    private Context context;

    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    String driver,url,userName,password,kodu,lisans,kullaniciadi,activityadi,sisno,gonderilenkodu;
    String NAMESPACE;
    String KNO;
    CoordinatorLayout coordinatorLayout;
    ArrayList<String> satir=new ArrayList<String>();
    String gonderilenfirma;
    String gonderilensehir,gonderilensemt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acikservislerimlistesi);
        context=this;
        // Missing keys default to an empty string. An empty NAMESPACE leaves only "mservice.asmx"
        // as the request URL.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); // SharedPreferences nesnemizi oluşturuyoruz.
        lisans = preferences.getString("lisans", "");
        kullaniciadi=preferences.getString("kullaniciadi", "");
        NAMESPACE=preferences.getString("NAMESPACE", "");
        KNO=preferences.getString("KNO", "");
        setTitle(getString(R.string.aciksiparislerim));
        lv1=(ListView)findViewById(R.id.musterilistesi);
        coordinatorLayout =(CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        final SwipeRefreshLayout yenile= (SwipeRefreshLayout)findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first lets scrolling request more rows again after the reload,
                // even if an earlier short page had set it.
                loadingMore = false;
                new Yenile().execute();
                // execute() returns at once, so the swipe spinner is hidden right away and the
                // task's ProgressDialog shows progress instead.
                yenile.setRefreshing(false);
            }
        });

        // The first load runs with son at its starting value of 50.
        new Sonucal().execute();
    }

    /**
     * Loads up to son rows and keeps the current scroll position. Each scroll load creates a new
     * instance, because an AsyncTask can run only once.
     */
    class Sonucal extends AsyncTask<Void, Void, Void>
    {
        boolean hata=false;
        @Override
        protected void onPreExecute(){
            // The dialog cannot be cancelled, so the user waits for the result. While it is
            // showing, the scroll listener starts no further load.
            super.onPreExecute(); pd = new ProgressDialog(context); pd.setTitle(""); pd.setMessage(getString(R.string.lutfenbekleyiniz)); pd.setCancelable(false); pd.setIndeterminate(false); pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<FirmaServisleriDetayAlanlari> dt = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari det = new FirmaServisleriDetayAlanlari();
            // The SOAP action is the namespace followed by the method name. The request URL is
            // built from the NAMESPACE preference, not from this namespace.
            final String SOAP_ACTION = "http://service.ordersvc.example/" + "AcikSiparislerimListesi";
            final String NAMESPACEDATA = "http://service.ordersvc.example/";
            final String MAIN_REQUEST_URL = NAMESPACE+"mservice.asmx";
            final String METHOD_NAME2 = "AcikSiparislerimListesi";

            SoapObject request2 = new SoapObject(NAMESPACEDATA, METHOD_NAME2);
            request2.addProperty("sipalan", kullaniciadi);
            request2.addProperty("son", son);
            request2.addProperty("firmakodu", lisans);
            request2.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // Setting dotNet makes ksoap2 qualify the parameters the way an ASP.NET .asmx service
            // expects. implicitTypes omits xsi:type attributes on the values.
            envelope2.dotNet = true;
            envelope2.implicitTypes=true;
            envelope2.setOutputSoapObject(request2);
            HttpTransportSE androidHttpTransport2 = new HttpTransportSE(MAIN_REQUEST_URL);

            try { androidHttpTransport2.call(SOAP_ACTION, envelope2);
                // The cast assumes the response is a complex object. A primitive response throws
                // ClassCastException, which the catch below turns into a failed load.
                final SoapObject  detaylar= (SoapObject) envelope2.getResponse();

                for(int i=0;i<detaylar.getPropertyCount();i++)
                {
                    Object property = detaylar.getProperty(i);
                    // Only complex children count as rows; primitive children are skipped.
                    if (property instanceof SoapObject)
                    {
                        SoapObject detay = (SoapObject) property;
                        // Each row overwrites this value, so only the last row's Sayi is kept. A
                        // non-numeric value throws, and the catch below treats the whole load as
                        // failed.
                        sayi= Integer.parseInt(detay.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari worldpopulation = new FirmaServisleriDetayAlanlari();
                        Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.aciksiparislerim);
                        worldpopulation.setResim(myDrawable);
                        worldpopulation.setAfis(detay.getProperty("Sipno").toString());
                        worldpopulation.setKodu(detay.getProperty("Kodu").toString());
                        // The literal "anyType{}" is how ksoap2 renders an empty element here, so
                        // it is shown as an empty string. Firma, Sipalan and Sipveren are checked
                        // this way; Sipno, Kodu and Tarih are used as returned.
                        if(detay.getProperty("Firma").toString().equals("anyType{}")){ worldpopulation.setFirma(""); }
                        else{worldpopulation.setFirma(detay.getProperty("Firma").toString());}

                        // The address line always shows Tarih and adds Sipalan only when it is
                        // present. For example, an empty Sipalan yields just the date label, " :"
                        // and the date.
                        if(detay.getProperty("Sipalan").toString().equals("anyType{}")){ worldpopulation.setAdres(getString(R.string.tarih)+" :"+detay.getProperty("Tarih").toString()); }
                        else{worldpopulation.setAdres(getString(R.string.tarih)+" :"+detay.getProperty("Tarih").toString()+" - "+getString(R.string.siparisalan)+" :"+detay.getProperty("Sipalan").toString());}

                        if(detay.getProperty("Sipveren").toString().equals("anyType{}")){ worldpopulation.setTelefon(""); }
                        else{worldpopulation.setTelefon(detay.getProperty("Sipveren").toString());}

                        dt.add(worldpopulation);
                    }

                }
            } catch (Exception e) { Log.d("HATA",e.toString()); hata=true;}
            // This is assigned only when the call succeeds, so a failed call keeps the current
            // list.
            if (!hata) { image_details = dt; }
            return null;
        }
        protected void onPostExecute(Void result)
        {
            // On failure the dialog is closed and an error snackbar is shown. The adapter,
            // listeners and loadingMore are left as they were.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // keep the scroll position when the next page is appended
            int lastVisiblePosition = lv1.getLastVisiblePosition();
            // A new adapter is built on the full list every time, not appended to. Any listeners
            // attached earlier are replaced below.
            lv1.setAdapter(new FirmaServisleriAdapter(Aciksiparislerimlistesi.this, image_details));
            // The row that was last visible becomes the top row. For example, if row 49 was last
            // on screen, it is now at the top and rows 50 onwards follow below it.
            lv1.setSelectionFromTop(lastVisiblePosition, 0);
            pd.dismiss();
            // Fewer rows than requested means there is no further page. Only a pull-to-refresh
            // resets loadingMore to false, so once it is set, scrolling requests no more until then.
            if(son>image_details.size()){ loadingMore=true; }

            // An empty result attaches no new listeners and shows the no-record snackbar.
            if(image_details.size()>0){
                lv1.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, final View component, final int position, final long id)
                    {
                        // The clicked row object comes straight from the adapter. Its Afis holds
                        // the Sipno value set while parsing.
                        FirmaServisleriDetayAlanlari c = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try
                        {
                            Animation animationFadeOut = AnimationUtils.loadAnimation(Aciksiparislerimlistesi.this,R.anim.fade_out);
                            component.startAnimation(animationFadeOut);
                            Intent i = new Intent(Aciksiparislerimlistesi.this, Aciksiparislerimdetayi.class);
                            i.putExtra("sipno",c.getAfis().toString());
                            i.putExtra("kodu",c.getKodu().toString());
                            i.putExtra("lisans",lisans);
                            startActivity(i);
                            // This screen is finished after starting the detail screen, so it is
                            // not kept underneath it.
                            finish();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState)
                    {
                        // With threshold 1, a load starts only when the very last row is visible.
                        // For example, with a count of 50, lastVisiblePosition must be at least
                        // 49.
                        int threshold =1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {

                            // A showing dialog means a load is already running, so no second one
                            // starts. It also stops a duplicate load when several idle events
                            // arrive close together.
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count - threshold && loadingMore==false) {
                                    // Load the next page
                                    ilk= ilk+50;
                                    // For example, the second load asks for 100 rows and the third
                                    // for 150. Because the list is rebuilt each time, each
                                    // response must contain all rows up to that count.
                                    son= son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if(loadingMore==true){
                            }
                        }
                    }
                });
            }else{
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Does the same request and parsing as Sonucal but scrolls back to the top afterwards. It does
     * not reset son, so it reloads as many rows as have been requested so far.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {
            ArrayList<FirmaServisleriDetayAlanlari> dt = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari det = new FirmaServisleriDetayAlanlari();
            final String SOAP_ACTION = "http://service.ordersvc.example/" + "AcikSiparislerimListesi";
            final String NAMESPACEDATA = "http://service.ordersvc.example/";
            final String MAIN_REQUEST_URL = NAMESPACE + "mservice.asmx";
            final String METHOD_NAME2 = "AcikSiparislerimListesi";

            SoapObject request2 = new SoapObject(NAMESPACEDATA, METHOD_NAME2);
            request2.addProperty("sipalan", kullaniciadi);
            // Sends the current son, so after two scroll loads a refresh still asks for 150 rows.
            request2.addProperty("son", son);
            request2.addProperty("firmakodu", lisans);
            request2.addProperty("kno", KNO);
            SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope2.dotNet = true;
            envelope2.implicitTypes=true;
            envelope2.setOutputSoapObject(request2);
            HttpTransportSE androidHttpTransport2 = new HttpTransportSE(MAIN_REQUEST_URL);

            try {
                androidHttpTransport2.call(SOAP_ACTION, envelope2);
                final SoapObject detaylar = (SoapObject) envelope2.getResponse();

                for (int i = 0; i < detaylar.getPropertyCount(); i++) {
                    Object property = detaylar.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject detay = (SoapObject) property;
                        sayi=  Integer.parseInt(detay.getProperty("Sayi").toString());
                        FirmaServisleriDetayAlanlari worldpopulation = new FirmaServisleriDetayAlanlari();
                        Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.aciksiparislerim);
                        worldpopulation.setResim(myDrawable);
                        worldpopulation.setAfis(detay.getProperty("Sipno").toString());
                        worldpopulation.setKodu(detay.getProperty("Kodu").toString());

                        if(detay.getProperty("Firma").toString().equals("anyType{}")){ worldpopulation.setFirma(""); }
                        else{worldpopulation.setFirma(detay.getProperty("Firma").toString());}

                        if(detay.getProperty("Sipalan").toString().equals("anyType{}")){ worldpopulation.setAdres(getString(R.string.tarih)+" :"+detay.getProperty("Tarih").toString()); }
                        else{worldpopulation.setAdres(getString(R.string.tarih)+" :"+detay.getProperty("Tarih").toString()+" - "+getString(R.string.siparisalan)+" :"+detay.getProperty("Sipalan").toString());}

                        if(detay.getProperty("Sipveren").toString().equals("anyType{}")){ worldpopulation.setTelefon(""); }
                        else{worldpopulation.setTelefon(detay.getProperty("Sipveren").toString());}
                        dt.add(worldpopulation);
                    }

                }
            } catch (Exception e) {
                Log.d("HATA", e.toString());
                hata = true;
            }
            // A failed refresh leaves the previous list in place.
            if (!hata) { image_details = dt; }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            lv1.setAdapter(new FirmaServisleriAdapter(Aciksiparislerimlistesi.this, image_details));
            // Unlike Sonucal, a refresh always shows the list from the first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // A refresh that returns fewer rows than son marks the list as complete. Only the
            // pull-to-refresh handler clears that flag again.
            if (son > image_details.size()) {
                loadingMore = true;
            }

            if (image_details.size() > 0) {
                lv1.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, final View component, final int position, final long id) {
                        FirmaServisleriDetayAlanlari c = (FirmaServisleriDetayAlanlari) lv1.getItemAtPosition(position);
                        try {
                            Animation animationFadeOut = AnimationUtils.loadAnimation(Aciksiparislerimlistesi.this, R.anim.fade_out);
                            component.startAnimation(animationFadeOut);
                            Intent i = new Intent(Aciksiparislerimlistesi.this, Aciksiparislerimdetayi.class);
                            i.putExtra("sipno", c.getAfis().toString());
                            i.putExtra("kodu", c.getKodu().toString());
                            i.putExtra("lisans",lisans);
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold =1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {

                            // These listeners start Sonucal, not Yenile, so a scroll load after a
                            // refresh keeps the scroll position.
                            if (pd.isShowing() == false) {
                                if (lv1.getLastVisiblePosition() >= count - threshold && loadingMore == false) {
                                    // Load the next page
                                    ilk = ilk + 50;
                                    // Both the refresh listener and the Sonucal listener change
                                    // the same son field, so the page size keeps growing whichever
                                    // task attached the listener.
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (loadingMore == true) {
                            }
                        }
                    }
                });
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Back goes to Alinan_Siparisler_Menu and finishes this screen, rather than returning to
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent (Aciksiparislerimlistesi.this, Alinan_Siparisler_Menu.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // pd is null if no task has started yet. A dialog still showing when the activity is
        // destroyed would leak its window, so it is dismissed before super.onDestroy.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
