/*
 * Shows a paged list of purchase waybills, requested with the fisturu field set to "Alış", by
 * calling the SOAP IrsaliyeListesi operation, and opens the detail screen for a tapped row.
 * onCreate reads the connection and user values from the default SharedPreferences and then starts
 * Sonucal. A swipe starts Yenile, and scrolling to the last row starts another Sonucal with son
 * raised by 50. Each request sends only son as its size, and each successful reply replaces
 * image_details as a whole and sets a new FaturaAdapter on lv1 rather than appending. Both tasks
 * share pd, son and loadingMore. loadingMore turns true once a reply holds fewer rows than son,
 * which stops scroll loads until a swipe clears it.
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

public class TumAlisIrsaliyeleri extends AnaMenu {
    /**
     * NAMESPACE is used as the prefix of the endpoint address. KNO, pkodu and lisans are sent as
     * the kno, pkodu and firmakodu request fields, and lisans is also passed on to the detail
     * screen.
     */
    String NAMESPACE,KNO,pkodu, lisans;
    ListView lv1;
    CoordinatorLayout coordinatorLayout;
    /**
     * True means the last reply held fewer rows than son asked for, so the scroll listener stops
     * requesting more. It is set only in the tasks' onPostExecute and cleared only by a swipe
     * refresh.
     */
    Boolean loadingMore = false;
    /**
     * son is the row count put in each request. It starts at 50 and grows by 50 per scroll load.
     * ilk grows in step but is not put in the request. sayi is overwritten by every parsed row, so
     * after a load it holds the last row's Sayi value.
     */
    int sayi=0,ilk=1,son=50;
    ImageButton menuyedon;
    /**
     * The rows behind lv1. Each successful load replaces the whole list, and it stays null until
     * the first load succeeds.
     */
    ArrayList<FaturaDetayAlanlari> image_details=null;
    /**
     * One dialog field shared by both tasks. Each onPreExecute replaces it, and the scroll
     * listener reads isShowing() as the sign that a load is still running.
     */
    private ProgressDialog pd;
    /**
     * Kept so the background tasks can build the dialog and load drawables against this activity.
     */
    private android.content.Context context;
    ArrayList<String> satir=new ArrayList<String>();
    String selectquery;
    String driver,url,userName,password;
    String kodu,kullaniciadi,sisno;
    String gonderilenfirma,gonderilenkodu,gonderilensehir,gonderilensemt, activityadi;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context = this;
        // These values are read once here. A refresh or scroll load reuses these copies and does
        // not reread the preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        lisans=preferences.getString("lisans","");
        NAMESPACE=preferences.getString("NAMESPACE","");
        KNO=preferences.getString("KNO","");
        // The preference key kullaniciadi feeds pkodu, which goes out as the pkodu request field.
        pkodu=preferences.getString("kullaniciadi","");
        setTitle(getString(R.string.alisirsaliyeleri));
        lv1=(ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile=(SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadingMore lets scroll loads resume after a refresh. son is not reset,
                // so the refresh asks for as many rows as the last request did, for example 150
                // after two scroll loads.
                loadingMore=false;
                new Yenile().execute();
                // The spinner stops at once because the task shows its own blocking ProgressDialog
                // while it runs.
                yenile.setRefreshing(false);
            }
        });

        // The first load, run once per activity creation. The scroll listener is attached only
        // after it succeeds with at least one row.
        new Sonucal().execute();
    }

    @Override
    public void onBackPressed() {
        // Back always opens Irsaliye_Menu as a new activity and finishes this one, instead of
        // returning to whatever screen was underneath.
        final Intent intent = new Intent(TumAlisIrsaliyeleri.this, Irsaliye_Menu.class);
        startActivity(intent);
        finish();
    }
    /**
     * Refresh task. It sends the same request and parses rows the same way as Sonucal, but after
     * success it scrolls the list back to the top instead of keeping the reading position.
     */
    class Yenile extends AsyncTask<Void, Void, Void>
    {
        boolean basarisiz=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the list cannot be used until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<FaturaDetayAlanlari> image_details1=new ArrayList<>();
            FaturaDetayAlanlari faturadetayalan=new FaturaDetayAlanlari();
            String SOAP_ACTION = "http://service.vendor.example/" + "IrsaliyeListesi";
            // NAMESPACE is used as a prefix with no separator added, so it has to end in a slash
            // for mservice.asmx to form a valid path.
            String soapUrl=NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject("http://service.vendor.example/", "IrsaliyeListesi");
            // son is the only size or position field in the request. No start offset is sent.
            request.addProperty("son", son);
            request.addProperty("pkodu", pkodu);
            request.addProperty("fisturu", "Alış");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno",KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet makes ksoap2 write the request in the form an ASP.NET .asmx service expects.
            // implicitTypes leaves the xsi:type attributes off the request properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(soapUrl);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A reply that is not a SoapObject throws ClassCastException. The catch below then
                // keeps the rows already shown.
                SoapObject response = (SoapObject) envelope.getResponse();
                // Properties of the reply that are not SoapObjects are skipped. Each SoapObject
                // child becomes exactly one row.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject soapElement = (SoapObject) property;
                        // Integer.parseInt throws NumberFormatException on a non-numeric Sayi, and
                        // the catch below then fails the whole load, not just this row.
                        sayi=Integer.parseInt(soapElement.getProperty("Sayi").toString());
                        faturadetayalan=new FaturaDetayAlanlari();
                        faturadetayalan.setResim(ContextCompat.getDrawable(context, R.drawable.alisirsaliyeleri));
                        faturadetayalan.setFisno(soapElement.getProperty("Fisno").toString());
                        faturadetayalan.setKodu(soapElement.getProperty("Kodu").toString());
                        // The text anyType{} is treated as an empty field, so each optional value
                        // is compared against it and replaced with an empty string, a zero total
                        // or a default.
                        if(soapElement.getProperty("Firma").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setFirma("");
                        }
                        else
                        {
                            faturadetayalan.setFirma(soapElement.getProperty("Firma").toString());
                        }
                        if(soapElement.getProperty("Pkodu").toString().equals("anyType{}"))
                        {
                            // Without a Pkodu the line shows only the date. With one, the
                            // representative is appended after " - ", giving "<tarih> :<date> -
                            // <musteritemsilcisi> :<code>".
                            faturadetayalan.setTarihmustems(getString(R.string.tarih)+" :" + soapElement.getProperty("Tarih").toString());
                        }
                        else
                        {
                            faturadetayalan.setTarihmustems(getString(R.string.tarih) + " :" + soapElement.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + soapElement.getProperty("Pkodu").toString());
                        }
                        if(soapElement.getProperty("Aciklama").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setAciklama("");
                        }
                        else
                        {
                            faturadetayalan.setAciklama(getString(R.string.aciklama)+" :" + soapElement.getProperty("Aciklama").toString());
                        }
                        if(soapElement.getProperty("Toptutar").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setToptutar(getString(R.string.top)+" :0");
                        }
                        else
                        {
                            // The comma is turned into a dot before parsing, so "1234,5" becomes
                            // 1234.5 and is shown as 1234.50. String.format uses the default
                            // locale, so the printed decimal separator may be a comma. Text that
                            // still cannot be parsed throws NumberFormatException and fails the
                            // whole load.
                            faturadetayalan.setToptutar(getString(R.string.top)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Toptutar").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Isktutar").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setIsktutar(getString(R.string.isk)+" :0");
                        }
                        else
                        {
                            faturadetayalan.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Isktutar").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Aratutar").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setAratutar(getString(R.string.aratut)+" :0");
                        }
                        else
                        {
                            faturadetayalan.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Aratutar").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Dovkod").toString().equals("anyType{}"))
                        {
                            // A missing currency code becomes L.
                            faturadetayalan.setDovkod("L");
                        }
                        else
                        {
                            faturadetayalan.setDovkod(soapElement.getProperty("Dovkod").toString());
                        }
                        if(soapElement.getProperty("Kdvtop").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setKdvtop(getString(R.string.kdv)+" :"+"0");
                        }
                        else
                        {
                            faturadetayalan.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Kdvtop").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Gentop").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setGentop(getString(R.string.gentop)+" :"+"0");
                        }
                        else
                        {
                            faturadetayalan.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Gentop").toString().replace(",","."))));
                        }
                        image_details1.add(faturadetayalan);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a network error, a reply of the wrong type or a bad
                // number in one row, drops the entire reply. basarisiz makes onPostExecute show
                // the generic error.
                e.printStackTrace();
                basarisiz=true;
                return null;
            }
            // Assigned only after a successful reply, so a failure keeps the rows already shown.
            image_details=image_details1;
            return null;
        }
        /**
         * Runs on the UI thread. On failure it only dismisses the dialog and shows the error
         * snackbar, and it leaves the adapter and listeners as they were.
         */
        protected void onPostExecute(Void params) {
            if(basarisiz)
            {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            (lv1).setAdapter(new FaturaAdapter(TumAlisIrsaliyeleri.this, image_details));
            (lv1).setSelectionFromTop(0, 0);
            pd.dismiss();
            // A short reply means there are no more rows. With son 100 and 73 rows returned, 100 >
            // 73 sets loadingMore and scroll loads stop. With exactly 100 rows it stays false, and
            // the next scroll asks for 150.
            if(son>image_details.size())
            {
                loadingMore=true;
            }
            // Click and scroll listeners are attached only when there are rows. An empty reply
            // shows the "no records" snackbar.
            if(image_details.size()>0) {
                (lv1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The cast relies on FaturaAdapter returning the FaturaDetayAlanlari for
                        // the position.
                        FaturaDetayAlanlari secilenirsaliye = (FaturaDetayAlanlari) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(TumAlisIrsaliyeleri.this, R.anim.fade_out));
                            final Intent intent = new Intent(TumAlisIrsaliyeleri.this, IrsaliyeDetayi.class);
                            intent.putExtra("fisno", secilenirsaliye.getFisno().toString());
                            intent.putExtra("kodu", secilenirsaliye.getKodu().toString());
                            // The extras carry the waybill number, its Kodu, this screen's full
                            // class name and the license value. This activity then finishes, so it
                            // does not stay underneath the detail screen.
                            intent.putExtra("activity", "com.velvavex.TumAlisIrsaliyeleri");
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                (lv1).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // With a threshold of 1, a load starts once the last row is visible. With
                        // 50 rows, the last visible position 49 satisfies 49 >= 50 - 1.
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // The dialog check keeps a second load from starting while one is
                            // still showing its dialog.
                            if(!pd.isShowing()){
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    // son moves up by 50 before the new Sonucal reads it, so
                                    // successive scroll loads ask for 100, then 150 rows.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            boolean lastItem = loadingMore;
                        }
                    }
                });
            }else
            {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Initial and scroll-driven load task. After success it keeps the reading position instead of
     * jumping to the top. Its request and row parsing match Yenile line for line, so a change to a
     * field or format has to be made in both tasks.
     */
    class Sonucal extends AsyncTask<Void, Void, Void>
    {
        boolean basarisiz=false;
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
            // As in Yenile, parsing goes into a local list, and image_details is replaced only
            // once the whole reply has been read without an exception.
            ArrayList<FaturaDetayAlanlari> image_details1=new ArrayList<>();
            FaturaDetayAlanlari faturadetayalan=new FaturaDetayAlanlari();
            String SOAP_ACTION = "http://service.vendor.example/" + "IrsaliyeListesi";
            String soapUrl=NAMESPACE+"mservice.asmx";
            SoapObject request = new SoapObject("http://service.vendor.example/", "IrsaliyeListesi");
            request.addProperty("son", son);
            request.addProperty("pkodu", pkodu);
            request.addProperty("fisturu", "Alış");
            request.addProperty("firmakodu", lisans);
            request.addProperty("kno",KNO);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(soapUrl);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject soapElement = (SoapObject) property;
                        sayi=Integer.parseInt(soapElement.getProperty("Sayi").toString());
                        faturadetayalan=new FaturaDetayAlanlari();
                        faturadetayalan.setResim(ContextCompat.getDrawable(context, R.drawable.alisirsaliyeleri));
                        faturadetayalan.setFisno(soapElement.getProperty("Fisno").toString());
                        faturadetayalan.setKodu(soapElement.getProperty("Kodu").toString());
                        if(soapElement.getProperty("Firma").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setFirma("");
                        }
                        else
                        {
                            faturadetayalan.setFirma(soapElement.getProperty("Firma").toString());
                        }
                        if(soapElement.getProperty("Pkodu").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setTarihmustems(getString(R.string.tarih)+" :" + soapElement.getProperty("Tarih").toString());
                        }
                        else
                        {
                            faturadetayalan.setTarihmustems(getString(R.string.tarih) + " :" + soapElement.getProperty("Tarih").toString() + " - " + getString(R.string.musteritemsilcisi) + " :" + soapElement.getProperty("Pkodu").toString());
                        }
                        if(soapElement.getProperty("Aciklama").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setAciklama("");
                        }
                        else
                        {
                            faturadetayalan.setAciklama(getString(R.string.aciklama)+" :" + soapElement.getProperty("Aciklama").toString());
                        }
                        if(soapElement.getProperty("Toptutar").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setToptutar(getString(R.string.top)+" :0");
                        }
                        else
                        {
                            faturadetayalan.setToptutar(getString(R.string.top)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Toptutar").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Isktutar").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setIsktutar(getString(R.string.isk)+" :0");
                        }
                        else
                        {
                            faturadetayalan.setIsktutar(getString(R.string.isk)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Isktutar").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Aratutar").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setAratutar(getString(R.string.aratut)+" :0");
                        }
                        else
                        {
                            faturadetayalan.setAratutar(getString(R.string.aratut)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Aratutar").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Dovkod").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setDovkod("L");
                        }
                        else
                        {
                            faturadetayalan.setDovkod(soapElement.getProperty("Dovkod").toString());
                        }
                        if(soapElement.getProperty("Kdvtop").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setKdvtop(getString(R.string.kdv)+" :"+"0");
                        }
                        else
                        {
                            faturadetayalan.setKdvtop(getString(R.string.kdv)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Kdvtop").toString().replace(",","."))));
                        }
                        if(soapElement.getProperty("Gentop").toString().equals("anyType{}"))
                        {
                            faturadetayalan.setGentop(getString(R.string.gentop)+" :"+"0");
                        }
                        else
                        {
                            faturadetayalan.setGentop(getString(R.string.gentop)+" :"+String.format("%.2f", Double.valueOf(soapElement.getProperty("Gentop").toString().replace(",","."))));
                        }
                        image_details1.add(faturadetayalan);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                basarisiz=true;
                return null;
            }
            image_details=image_details1;
            return null;
        }
        protected void onPostExecute(Void params) {
            if(basarisiz)
            {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The last visible position is read before setAdapter resets the list, and that row is
            // then placed at the top. If rows 40 to 49 were on screen, row 49 becomes the first
            // visible row of the longer list.
            int currentPosition = (lv1).getLastVisiblePosition();
            (lv1).setAdapter(new FaturaAdapter(TumAlisIrsaliyeleri.this, image_details));
            (lv1).setSelectionFromTop(currentPosition, 0);
            pd.dismiss();
            // This is the same stop rule as in the refresh. An empty reply (0 rows against son 50)
            // also sets loadingMore, so no scroll load follows it.
            if(son>image_details.size())
            {
                loadingMore=true;
            }
            // Each successful load with rows attaches new click and scroll listeners, and each new
            // listener replaces the one set by the previous load.
            if(image_details.size()>0) {
                (lv1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        FaturaDetayAlanlari secilenirsaliye = (FaturaDetayAlanlari) lv1.getItemAtPosition(i);
                        try {
                            view.startAnimation(AnimationUtils.loadAnimation(TumAlisIrsaliyeleri.this, R.anim.fade_out));
                            final Intent intent = new Intent(TumAlisIrsaliyeleri.this, IrsaliyeDetayi.class);
                            intent.putExtra("fisno", secilenirsaliye.getFisno().toString());
                            intent.putExtra("kodu", secilenirsaliye.getKodu().toString());
                            intent.putExtra("activity", "com.velvavex.TumAlisIrsaliyeleri");
                            intent.putExtra("lisans", lisans);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                (lv1).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if(!pd.isShowing()){
                                // The scroll loads continue in a chain only while replies come
                                // back full: each full reply leaves loadingMore false, and the
                                // listener attached by that load can then ask for 50 more rows.
                                if (lv1.getLastVisiblePosition() >= count - threshold && !loadingMore) {
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            boolean lastItem = loadingMore;
                        }
                    }
                });
            }else
            {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog may still be showing if the activity is destroyed during a load. Dismissing
        // it here keeps its window from outliving the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
