/*
 * Shows a paged list of service operations fetched from the SOAP method ServisIslemListesi,
 * filtered by the afis value passed in the launching intent and the lisans value stored in
 * preferences. Both loading tasks send the same request, carrying the current son row count, and
 * replace the whole list with the reply. Scrolling to the bottom grows son by 50 and reloads,
 * until a reply returns fewer rows than asked for. Pull-to-refresh reloads the same count and
 * jumps back to the top. The activity and both tasks share son, loadingMore, the list and the
 * progress dialog.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServisGecmisiIslemler extends AnaMenu {

    /**
     * NAMESPACE holds the server base URL, not an XML namespace, and lisans is sent as firmakodu;
     * both come from default shared preferences and fall back to "".
     */
    Context context; String NAMESPACE, lisans;
    SharedPreferences preferences; CoordinatorLayout coordinatorLayout;
    /**
     * son is the number of rows requested and starts at 50. loadingMore turns true once the server
     * returns fewer rows than son, and from then on it blocks further scroll paging.
     */
    ListView lv1; ProgressDialog pd; int ilk = 1,son = 50,sayi=0,refno = 0,sonuc=0; Boolean loadingMore = false;  String aciklama,durumkodu,afis,pkodu;  ArrayList<IslemlerModel> kullanilan_malzemeler = null;   TabHost tabHost; String islemrefno = "";@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); context = this;
        setContentView(R.layout.servisgecmisiislemler); preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  NAMESPACE = preferences.getString("NAMESPACE", "");
        // The launching intent must carry extras with an afis entry; with no extras at all
        // getExtras() returns null and this line throws.
        lisans = preferences.getString("lisans", "");   Bundle bundle = new Bundle();   afis = getIntent().getExtras().getString("afis");
        setTitle(getString(R.string.servisislemleri));  lv1 = (ListView) findViewById(R.id. listview);
        // A refresh clears loadingMore so paging can resume, and it stops the swipe spinner at
        // once because the blocking progress dialog shows the load instead.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id. coordinatorLayout); SwipeRefreshLayout yenile = (SwipeRefreshLayout)findViewById(R.id.yenile);yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override
        public void onRefresh() { loadingMore = false; new Yenile().execute(); yenile.setRefreshing(false); } });
        // The first load requests son rows, 50 at this point.
        new Sonucal().execute();
    }

    /**
     * Reloads rows up to the current son and scrolls to the top; hata records a failed request or
     * parse for onPostExecute.
     */
    class Yenile extends AsyncTask<Void, Void, Void> { boolean hata = false; @Override
        protected void onPreExecute() { super.onPreExecute(); pd = new ProgressDialog(context);
            pd.setTitle(""); pd.setMessage(getString(R.string.lutfenbekleyiniz)); pd.setCancelable(false);
            pd.setIndeterminate(false); pd.show(); } @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<IslemlerModel> sonuclar = new ArrayList<IslemlerModel>(); IslemlerModel kullanilan_malzeme = new IslemlerModel();
            // The SOAP action is the service namespace plus the method name, and the endpoint is
            // the preference URL plus mservice.asmx.
            String method = "ServisIslemListesi";  String acton = "http://soap.vendor.example/" + method;
            String mURL = NAMESPACE + "mservice.asmx";  SoapObject Req = new SoapObject("http://soap.vendor.example/", method);
            // Only son is sent, so every reply starts from the first row and the list is replaced,
            // not appended.
            Req.addProperty("son", son);  Req.addProperty("afis", afis); Req.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet suits an ASMX service, and implicitTypes leaves type attributes off the
            // request properties.
            envelope.dotNet = true;  envelope.implicitTypes = true; envelope.setOutputSoapObject(Req);
            HttpTransportSE androidHttpTranport = new HttpTransportSE(mURL); try {
                androidHttpTranport.call(acton, envelope);  SoapObject soapParent = (SoapObject) envelope.getResponse();
                for (int i = 0; i < soapParent.getPropertyCount(); i++) {
                    // Children of the response that are not SoapObject rows are skipped.
                    if(soapParent.getProperty(i) instanceof SoapObject == false){
                    }else {
                        // sayi is overwritten on each row, so after the loop it holds the last
                        // row's Sayi.
                        SoapObject soapProduct = (SoapObject) soapParent.getProperty(i); sayi      = Integer.parseInt(soapProduct.getProperty("Sayi").toString());
                        IslemlerModel Kullanilanmalzeme = new IslemlerModel();
                        // A non-numeric Refno, or a missing property, throws into the catch below
                        // and the load counts as failed.
                        Kullanilanmalzeme.setRefno(Integer.parseInt(soapProduct.getProperty("Refno").toString()));
                        Kullanilanmalzeme.setTarih(soapProduct.getProperty("Tarih").toString());
                        Kullanilanmalzeme.setSaat(soapProduct.getProperty("Saat").toString());
                        // an empty SOAP value arrives as "anyType{}"
                        if(soapProduct.getProperty("Aciklama").toString().equals("anyType{}")){
                            Kullanilanmalzeme.setAciklama("");
                        }else{
                            Kullanilanmalzeme.setAciklama(soapProduct.getProperty("Aciklama").toString());
                        }
                        sonuclar.add(Kullanilanmalzeme);
                    } } kullanilan_malzemeler = sonuclar; }catch (Exception e) {e.printStackTrace(); hata = true;}
            return null;   } @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the adapter is left as it was and only an error snackbar is shown.
            if (hata) { pd.dismiss(); SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show(); return; }
            lv1.setAdapter(new IslemlerAdapter(ServisGecmisiIslemler.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(0, 0);  pd.dismiss();
            // Fewer rows than requested means the server has no more. For example, son=100 with 73
            // rows sets loadingMore, and scroll paging stops until a pull-to-refresh resets it.
            if(son > kullanilan_malzemeler.size()) { loadingMore = true; }
            if (kullanilan_malzemeler.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {  @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {   int threshold=1,   count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // With 50 rows loaded, count is 50, so stopping with row 49 visible
                            // passes 49 >= 49 and requests 100 rows, provided no load is running
                            // and the end has not been reached.
                            if (lv1.getLastVisiblePosition() >= count - threshold && pd.isShowing()==false && !loadingMore) {  ilk = ilk + 50;
                                son = son + 50;  new Sonucal().execute(); } } }
                    @Override
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                        if((i+i1) == i2 && !loadingMore){  } } });
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            } }   }
    /**
     * Sends the same request as Yenile, but after loading it keeps the scroll position; it handles
     * both the first load and each scroll page.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> { boolean hata = false; @Override
        protected void onPreExecute() { super.onPreExecute(); pd = new ProgressDialog(context);
            pd.setTitle(""); pd.setMessage(getString(R.string.lutfenbekleyiniz)); pd.setCancelable(false);
            pd.setIndeterminate(false); pd.show();   } @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<IslemlerModel> sonuclar = new ArrayList<IslemlerModel>();
            IslemlerModel kullanilan_malzeme = new IslemlerModel();  String method = "ServisIslemListesi";
            String acton = "http://soap.vendor.example/" + method;  String mURL = NAMESPACE + "mservice.asmx";
            SoapObject Req = new SoapObject("http://soap.vendor.example/", method);
            Req.addProperty("son", son);  Req.addProperty("afis", afis); Req.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;  envelope.implicitTypes = true;  envelope.setOutputSoapObject(Req);
            HttpTransportSE androidHttpTranport = new HttpTransportSE(mURL);  try {
                androidHttpTranport.call(acton, envelope);
                SoapObject soapParent = (SoapObject) envelope.getResponse();  for (int i = 0; i < soapParent.getPropertyCount(); i++) {
                    if(soapParent.getProperty(i) instanceof SoapObject == false){   }else {
                        SoapObject soapProduct = (SoapObject) soapParent.getProperty(i);  sayi      = Integer.parseInt(soapProduct.getProperty("Sayi").toString());
                        IslemlerModel Kullanilanmalzeme = new IslemlerModel();
                        Kullanilanmalzeme.setRefno(Integer.parseInt(soapProduct.getProperty("Refno").toString()));
                        Kullanilanmalzeme.setTarih(soapProduct.getProperty("Tarih").toString());
                        Kullanilanmalzeme.setSaat(soapProduct.getProperty("Saat").toString());
                        // an empty SOAP value arrives as "anyType{}"
                        if(soapProduct.getProperty("Aciklama").toString().equals("anyType{}")){
                            Kullanilanmalzeme.setAciklama("");
                        }else{
                            Kullanilanmalzeme.setAciklama(soapProduct.getProperty("Aciklama").toString());
                        }
                        sonuclar.add(Kullanilanmalzeme);
                    }   }
                kullanilan_malzemeler = sonuclar;
            } catch (Exception e) {
                e.printStackTrace(); hata = true;
            }
            return null; } @Override
        protected void onPostExecute(Void aVoid) {
            if (hata) { pd.dismiss(); SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show(); return; }
            // The position is read before setAdapter, because a new adapter resets the scroll. For
            // example, paging from 50 to 100 rows keeps row 49 at the top instead of jumping to
            // row 0.
            int position = lv1.getLastVisiblePosition(); lv1.setAdapter(new IslemlerAdapter(ServisGecmisiIslemler.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(position, 0);
            // The same end-of-data rule applies: asking for 100 rows and getting 73 sets
            // loadingMore. An empty reply shows the no-records message and installs no scroll
            // listener.
            pd.dismiss();  if(son > kullanilan_malzemeler.size()) { loadingMore = true; } if (kullanilan_malzemeler.size() > 0) {
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {int threshold=1,   count = lv1.getCount();
                        if (scrollState == SCROLL_STATE_IDLE) {
                            // Each page adds 50 to son, so successive requests ask for 100, 150,
                            // 200 rows and so on.
                            if (lv1.getLastVisiblePosition() >= count - threshold && pd.isShowing()==false && !loadingMore) { ilk = ilk + 50;
                                son = son + 50; new Sonucal().execute();  } } }
                    @Override
                    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                        if((i+i1) == i2 && !loadingMore){   } }
                });
            }else{
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();  }
        } }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here because the activity can be destroyed while a task still
        // has it on screen.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
