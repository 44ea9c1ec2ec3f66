/*
 * Shows a paged list of meeting records for one firm code, fetched from a SOAP web service, and
 * opens a detail screen when a row is tapped. onCreate reads the license, service base address and
 * user number from default shared preferences and the firm code from the launching intent, then
 * starts Sonucal. Pull-to-refresh runs Yenile instead. Both tasks send the same
 * FirmaGorusmeListesi request with the current son as the row count, build rows off the main
 * thread and replace the adapter on the main thread. The shared fields pd, son and loadingMore
 * decide when scrolling asks for more rows.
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

public class GorusmeKaydiOlanFirmalarGorusmeListesi extends AnaMenu
{
    ListView lv1;
    /**
     * lisans is sent as firmakodu, KNO as kno, and NAMESPACE is the prefix the service file name
     * is appended to. All three come from default shared preferences and default to "" when
     * missing.
     */
    String lisans, NAMESPACE, KNO, activityadi, kullaniciadi;
    /**
     * Set to true once a response holds fewer rows than son asked for. While it is true, reaching
     * the list end starts no new fetch; only pull-to-refresh sets it back to false.
     */
    Boolean loadingMore=false;
    private Context context;
    /**
     * Replaced by a new dialog at the start of every task. The scroll listener reads it to tell
     * whether a fetch is still running.
     */
    private ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * son is the total row count asked of the service, starting at 50 and growing by 50 per page.
     * sayi is overwritten from each parsed row's Sayi value. ilk moves up by 50 with son but is
     * not part of the request.
     */
    int sayi=0,ilk=1,son=50;
    String kodu;
    String gonderilenkodu,gonderilensehir,gonderilenfirma,gonderilensemt,url,sisno,selectquery,driver,userName,password;
    ImageButton menuyedon;
    /**
     * Holds the rows from the latest successful response and becomes the adapter's data. A failed
     * request leaves the previous list in place.
     */
    ArrayList< FirmaServisleriDetayAlanlari > image_details = null;
    ArrayList<String> satir = new ArrayList<String>();
    CoordinatorLayout coordinatorLayout;



    /**
     * Requires an intent extra bundle that holds "kodu2", the firm code sent as kodu in every
     * request.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acikservislerimlistesi);
        context=this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans=(preferences.getString("lisans", ""));
        NAMESPACE=(preferences.getString("NAMESPACE", ""));
        KNO=(preferences.getString("KNO", ""));
        Bundle gelenbilgiler=new Bundle();
        gelenbilgiler=getIntent().getExtras();
        kodu= gelenbilgiler.getString("kodu2");
        setTitle(getString(R.string.firmagorusmeleri));
        lv1 =(ListView) findViewById(R.id.musterilistesi);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        final SwipeRefreshLayout yenile=(SwipeRefreshLayout) findViewById(R.id.yenile);
        // A refresh clears loadingMore, so paging works again after the list had run out. It
        // reloads with the current son rather than resetting it to 50.
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            public void onRefresh()
            {
                loadingMore = false;
                new Yenile().execute();
                // The swipe spinner is stopped at once because the task's own progress dialog
                // shows the wait instead.
                yenile.setRefreshing(false);
            }

        });
        // The first load runs with son = 50.
        new Sonucal().execute();
    }




    /**
     * Refresh task: it fetches the same rows as Sonucal but scrolls the list back to the top
     * afterwards.
     */
    class Yenile extends AsyncTask<Void, Void, Void>
    {
        boolean hata=false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // A non-cancelable dialog blocks touches while the request runs, and its isShowing
            // state keeps the scroll listener from starting a second fetch.
            pd = new ProgressDialog(context);

            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);

            pd.show();
        }

        /**
         * Runs on a background thread. It fills a new local list and only assigns it to
         * image_details after every row parses, so a partly read response never reaches the
         * adapter.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            ArrayList< FirmaServisleriDetayAlanlari> tumliste = new ArrayList< FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari md = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/"+"FirmaGorusmeListesi";

            // Plain string concatenation, so the stored NAMESPACE must already end where
            // "mservice.asmx" can follow directly.
            String URL =NAMESPACE+"mservice.asmx"; // Url değişkene atadık

            SoapObject request = new SoapObject("http://service.vendor.example/", "FirmaGorusmeListesi"); // soapobject sınıfını kullanarak servise parametre ve değişkenler gönderdik
            request.addProperty("kodu",kodu);
            // The whole list up to son rows is requested each time, not only the next page. After
            // one scroll the request asks for 100 rows and the adapter is rebuilt with all of
            // them.
            request.addProperty("son",son);
            request.addProperty("firmakodu",lisans);
            request.addProperty("kno",KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the request in the form an ASP.NET .asmx service expects.
            // implicitTypes leaves out xsi:type attributes on the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try
            {
                // servisteki veriyi çağırıyoruz
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

            // Each child of the response that is itself a SoapObject is one meeting record.
            // Primitive children are skipped.
            for(int i=0; i < response.getPropertyCount(); i++)
                {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject)
                    {


                        SoapObject pii = (SoapObject) property;
                        sayi = Integer.parseInt(pii.getProperty("Sayi").toString());
                        md = new  FirmaServisleriDetayAlanlari();
                        md.setResim(ContextCompat.getDrawable(context, R.drawable.gorusmegecmisi));
                        md.setAfis(pii.getProperty("Gorusno").toString());
                        md.setKodu(pii.getProperty("Kodu").toString());

                        // ksoap2 renders an empty or nil element as the text "anyType{}", so this
                        // check turns a missing field into an empty string instead of showing that
                        // text.
                        if(pii.getProperty("Firma").toString().equals("anyType{}"))
                        {
                            md.setFirma("");
                        }
                        else
                        {
                            md.setFirma(pii.getProperty("Firma").toString());
                        }
                        // The address line always starts with the date. The person met is appended
                        // only when present, for example "date :X - met :Y" versus just "date :X",
                        // with labels taken from string resources.
                        if(pii.getProperty("Gorusulen").toString().equals("anyType{}"))
                        {
                            md.setAdres(getString(R.string.tarih)+ " :"+pii.getProperty("Tarih").toString());
                        }
                        else
                        {
                            md.setAdres(getString(R.string.tarih)+ " :"+pii.getProperty("Tarih").toString() +" - "+getString(R.string.gorusulen)+ " :"+ pii.getProperty("Gorusulen").toString());
                        }
                        if(pii.getProperty("GorusDetay").toString().equals("anyType{}"))
                        {
                            md.setTelefon("");
                        }
                        else
                        {
                            md.setTelefon(pii.getProperty("GorusDetay").toString());
                        }

                        tumliste.add(md);
                    }
                }
            }
            catch (Exception exception)
            {
                // Any failure ends parsing, including a non-numeric Sayi. The rows already shown
                // are kept and the error is shown.
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // Assigned on the background thread and read in onPostExecute, which AsyncTask runs
            // after this method returns.
            image_details = tumliste;
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            // On failure the adapter and listeners from the last good load stay as they were.
            if(hata)
            {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            lv1.setAdapter(new FirmaServisleriAdapter(GorusmeKaydiOlanFirmalarGorusmeListesi.this, image_details));
            // Refresh always lands on the first row.
            lv1.setSelectionFromTop(0,0);
            pd.dismiss();
            // A short page means the service has no more rows. With son = 100 and 73 rows
            // returned, 100 > 73 sets loadingMore and stops further paging.
            if(son > image_details.size())
            {
                loadingMore = true;
            }

            if(image_details.size()>0)
            {
                // Listeners are set again after every load. Each new set replaces the previous one
                // on the same ListView.
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        FirmaServisleriDetayAlanlari secilen = (FirmaServisleriDetayAlanlari)
                                lv1.getItemAtPosition(position);
                        try
                        {
                            view.startAnimation(AnimationUtils.loadAnimation(GorusmeKaydiOlanFirmalarGorusmeListesi.this, R.anim.fade_out));

                            // The detail screen gets the row's meeting number, stored in the afis
                            // field, and its code, plus this class's name under "activity".
                            Intent evrakgoster =  new Intent(GorusmeKaydiOlanFirmalarGorusmeListesi.this, GorusmeKaydiOlanFirmalarGorusmeDetayi.class);
                            evrakgoster.putExtra("gorusno", secilen.getAfis().toString());
                            evrakgoster.putExtra("kodu", secilen.getKodu().toString());
                            evrakgoster.putExtra("activity", "com.velvavex.GorusmeKaydiOlanFirmalarGorusmeListesi");
                            startActivity(evrakgoster);
                            // This list is closed once the detail screen starts.
                            finish();

                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }

                    }

                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i)
                    {
                        int itemsLastIndex = lv1.getCount() -1;
                        // A fetch starts only when scrolling has stopped, the previous dialog is
                        // gone and the last visible row is the final row. For example, with 50
                        // rows it starts when position 49 is visible.
                        if(i == SCROLL_STATE_IDLE && !pd.isShowing())

                        {
                            if(lv1.getLastVisiblePosition() >= itemsLastIndex)
                            {
                                if(!loadingMore)
                                {
                                    // Asks for 50 more rows. son goes from 50 to 100 and the next
                                    // Sonucal requests all 100.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {

                        if(firstVisibleItem + visibleItemCount == totalItemCount)
                        {
                            if(loadingMore)
                            {

                            }
                        }
                    }

                });
            }
            else
            {
                // Shown when the request returns no rows. No click or scroll listener is
                // installed in that case.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }
        }

    }



    /**
     * Initial and paging load task. It sends the same request as Yenile but keeps the reader's
     * place in the list after the adapter is replaced.
     */
    class Sonucal extends AsyncTask<Void, Void, Void>
    {
        boolean hata=false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pd = new ProgressDialog(context);

            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);

            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            ArrayList<FirmaServisleriDetayAlanlari> tumliste = new ArrayList<FirmaServisleriDetayAlanlari>();
            FirmaServisleriDetayAlanlari md = new FirmaServisleriDetayAlanlari();

            String SOAP_ACTION = "http://service.vendor.example/"+"FirmaGorusmeListesi";

            String URL =NAMESPACE+"mservice.asmx"; // Url değişkene atadık

            SoapObject request = new SoapObject("http://service.vendor.example/", "FirmaGorusmeListesi"); // soapobject sınıfını kullanarak servise parametre ve değişkenler gönderdik
            request.addProperty("kodu",kodu);
            // son here already includes any increments made by the scroll listener before this
            // task was created.
            request.addProperty("son",son);
            request.addProperty("firmakodu",lisans);
            request.addProperty("kno",KNO);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try
            {
                // servisteki veriyi çağırıyoruz
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

            // Parsing matches Yenile row for row, so a change to the record fields must be made in
            // both tasks.
            for(int i=0; i < response.getPropertyCount(); i++)
                {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject)
                    {


                        SoapObject pii = (SoapObject) property;
                        sayi = Integer.parseInt(pii.getProperty("Sayi").toString());
                        md = new  FirmaServisleriDetayAlanlari();
                        md.setResim(ContextCompat.getDrawable(context, R.drawable.gorusmegecmisi));
                        md.setAfis(pii.getProperty("Gorusno").toString());
                        md.setKodu(pii.getProperty("Kodu").toString());

                        // Same "anyType{}" handling as in Yenile: an empty Firma element becomes
                        // "".
                        if(pii.getProperty("Firma").toString().equals("anyType{}"))
                        {
                            md.setFirma("");
                        }
                        else
                        {
                            md.setFirma(pii.getProperty("Firma").toString());
                        }
                        if(pii.getProperty("Gorusulen").toString().equals("anyType{}"))
                        {
                            md.setAdres(getString(R.string.tarih)+ " :"+pii.getProperty("Tarih").toString());
                        }
                        else
                        {
                            md.setAdres(getString(R.string.tarih)+ " :"+pii.getProperty("Tarih").toString() +" - "+getString(R.string.gorusulen)+ " :"+ pii.getProperty("Gorusulen").toString());
                        }
                        if(pii.getProperty("GorusDetay").toString().equals("anyType{}"))
                        {
                            md.setTelefon("");
                        }
                        else
                        {
                            md.setTelefon(pii.getProperty("GorusDetay").toString());
                        }
                        tumliste.add(md);
                    }
                }
            }
            catch (Exception exception)
            {
                // Any failure ends parsing, including a non-numeric Sayi. The rows already shown
                // are kept and the error is shown.
                exception.printStackTrace();
                hata = true;
                return null;
            }
            // Only reached when the call and every row parse succeed.
            image_details = tumliste;
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            if(hata)
            {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // Read before setAdapter, because replacing the adapter resets the list's scroll
            // position.
            final int kaldiginyer= lv1.getLastVisiblePosition();

            lv1.setAdapter(new FirmaServisleriAdapter(GorusmeKaydiOlanFirmalarGorusmeListesi.this, image_details));
            // The row that was last visible becomes the top row. If rows 40 to 49 were visible,
            // row 49 is shown at the top of the longer list.
            lv1.setSelectionFromTop(kaldiginyer,0);
            pd.dismiss();
            // The same short-page test as in Yenile. Once it is set, a later Sonucal can't clear
            // it.
            if(son > image_details.size())
            {
                loadingMore = true;
            }
            if(image_details.size()>0)
            {
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        FirmaServisleriDetayAlanlari secilen = (FirmaServisleriDetayAlanlari)
                                lv1.getItemAtPosition(position);
                        try
                        {
                            view.startAnimation(AnimationUtils.loadAnimation(GorusmeKaydiOlanFirmalarGorusmeListesi.this, R.anim.fade_out));

                            Intent evrakgoster =  new Intent(GorusmeKaydiOlanFirmalarGorusmeListesi.this, GorusmeKaydiOlanFirmalarGorusmeDetayi.class);
                            evrakgoster.putExtra("gorusno", secilen.getAfis().toString());
                            evrakgoster.putExtra("kodu", secilen.getKodu().toString());
                            evrakgoster.putExtra("activity", "com.velvavex.GorusmeKaydiOlanFirmalarGorusmeListesi");
                            startActivity(evrakgoster);
                            finish();

                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }

                    }

                });

                // Identical paging rule to Yenile's listener: idle, no dialog showing, last row
                // visible and loadingMore false.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i)
                    {
                        int itemsLastIndex = lv1.getCount() -1;
                        if(i == SCROLL_STATE_IDLE && !pd.isShowing())

                        {
                            if(lv1.getLastVisiblePosition() >= itemsLastIndex)
                            {
                                if(!loadingMore)
                                {
                                    // Each step adds 50 to son, so the n-th scroll fetch requests
                                    // 50 × (n + 1) rows.
                                    ilk=ilk+50;
                                    son=son+50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {

                        if(firstVisibleItem + visibleItemCount == totalItemCount)
                        {
                            if(loadingMore)
                            {

                            }
                        }
                    }

                });
            }
            else
            {

                // Shown when the response holds no record rows, including the first load.
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();

            }



        }


    }



    /**
     * Dismisses a dialog still showing when the activity is destroyed so its window is not left
     * attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
