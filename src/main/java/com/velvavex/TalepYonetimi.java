/*
 * Lets the user file stock requests and browse, page through and delete the ones already filed,
 * all through SOAP calls to a web service whose base address comes from shared preferences.
 * onCreate reads the connection settings and user codes, builds two tabs (an entry form and a
 * list) and starts Sonucal to fill the list. Long-pressing the stock code field opens
 * ServisBulunanStoklar, whose result fills the form in onActivityResult; the add menu item then
 * runs TalepGirisi, which calls TalepEkle in the background and reloads the list on success.
 * Sonucal and Yenile share the fields son, loadingMore, kullanilan_malzemeler and pd: each
 * replaces the whole list, sets loadingMore, and installs the long-press delete and scroll-to-load
 * listeners.
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TalepYonetimi extends AnaMenu {

    SharedPreferences preferences;
    /**
     * Base address read from preferences; every call appends mservice.asmx to it, so the stored
     * value must already end with the path separator for the URL to be well formed.
     */
    String NAMESPACE;
    /**
     * Sent as the kno property, and only in the list requests.
     */
    String KNO;
    /**
     * Sent as firmakodu in every call this screen makes: add, list and delete.
     */
    String lisans;
    /**
     * Read from the kullaniciadi preference and sent under that same name in the add and list
     * calls.
     */
    String pkodu;
    EditText txtstokkod;
    EditText txtstokadi;
    EditText txtmiktar;
    EditText txtbirim;
    EditText txtaciklama;
    EditText txttakiprefno;
    TabHost tabHost;
    /**
     * One progress dialog shared by all three tasks; each onPreExecute replaces it with a new one.
     * The scroll listeners read isShowing() on it to avoid starting a load while another is
     * running. Those listeners exist only after a task has created it, so it is non-null by then.
     */
    ProgressDialog pd;
    String stokkod;
    String stokadi;
    String miktar;
    String aciklama;
    ListView lv1;
    int ilk=1;
    /**
     * Number of rows sent to TaleplerimListesi. Starts at 50, grows by 50 on each scroll-triggered
     * reload, and is compared with the returned row count to set loadingMore.
     */
    int son=50;
    /**
     * Set from the Sayi field of each returned row, so after a load it holds the last row's value.
     * It is unchanged when no row comes back.
     */
    int sayi=0;
    CoordinatorLayout coordinatorLayout;
    Context context;
    /**
     * True means fewer rows came back than son asked for, and the scroll listeners then start no
     * further load; false allows the next one. Set to false in onCreate before any task runs.
     */
    Boolean loadingMore;
    /**
     * Reference number of the row last long-pressed. The delete dialog's positive button reads it
     * when clicked; the dialog cannot be cancelled, so it still names that row.
     */
    int refno=0;
    /**
     * Rows from the last list load. It is written on the background thread of Sonucal or Yenile
     * and read in their onPostExecute to build the adapter; it is null until the first load
     * finishes.
     */
    ArrayList<TalepYonetimiModel> kullanilan_malzemeler = null;

    /**
     * Tracking number from the last TalepEkle call. It holds the server reply only when that reply
     * starts with TALEP_, otherwise it is empty. TalepGirisi decides success from this field, and
     * Temizle resets it.
     */
    String takiprefno = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the inner tasks and listeners, which build ProgressDialogs, dialogs and
        // drawables from it.
        context = this;
        loadingMore = false;
        setContentView(R.layout.talepyonetimi);
        preferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        pkodu = preferences.getString("kullaniciadi", "");
        txtstokkod = (EditText) findViewById(R.id.edittext_talep_stokkod);
        txtstokadi = (EditText) findViewById(R.id.edittext_talep_stokadi);
        txtmiktar = (EditText) findViewById(R.id.edittext_talep_miktar);
        txtbirim = (EditText) findViewById(R.id.edittext_talep_birim);
        txtaciklama = (EditText) findViewById(R.id.edittext_talep_aciklama);
        setTitle(getString(R.string.talepyonetimi));
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // A TabHost looked up by id must be set up before tabs are added; tag1 holds the entry
        // form and tag2 the list, and the menu validation switches back to tag1 by its tag.
        tabHost.setup();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.talepgirisi));
        tabHost.addTab(tabSpec);
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.talepedilenler));
        tabHost.addTab(tabSpec);
        final SwipeRefreshLayout yenile = (SwipeRefreshLayout)
                this.findViewById(R.id.yenile);
        // Swipe-to-refresh runs Yenile, which reloads with the current son and scrolls to the top.
        // The swipe spinner is stopped at once because Yenile shows its own progress dialog
        // instead.
        yenile.setOnRefreshListener(new
                                            SwipeRefreshLayout.OnRefreshListener() {

                                                @Override
                                                public void onRefresh() {
                                                    new Yenile().execute();
                                                    yenile.setRefreshing(false);
                                                }
                                            });

        // First load, with son at 50.
        new Sonucal().execute();

        // Long-pressing the code field clears the other fields and opens the stock search with the
        // typed code as a starting point. Request code 1 routes the pick to onActivityResult.
        // Returning true consumes the press, so no text-selection menu follows it.
        txtstokkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtstokadi.setText("");
                txtmiktar.setText("");
                txtbirim.setText("");
                txtaciklama.setText("");
                Intent i = new Intent(TalepYonetimi.this,ServisBulunanStoklar.class);
                i.putExtra("stokkod",txtstokkod.getText().toString());
                startActivityForResult(i,1);
                return true;
            }
        });


    }

    /**
     * Back goes to Menu explicitly and finishes this screen, instead of returning to whatever
     * screen lies below it in the task.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(TalepYonetimi.this, Menu.class));
        finish();
    }

    /**
     * Puts the form back to its empty state. It also re-enables the stock code field that a stock
     * pick locks and forgets the last tracking number, so the next TalepGirisi result is judged
     * afresh.
     */
    public void Temizle(){
        takiprefno = "";
        txtstokkod.setEnabled(true);
        txtstokkod.setText("");
        txtstokadi.setText("");
        txtmiktar.setText("");
        txtbirim.setText("");
        txtaciklama.setText("");
    }

    /**
     * Reuses the stock-count menu with sayimsekli and stok_ekle hidden; onOptionsItemSelected
     * handles only sayim_ekle and sayim_temizle.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stok_sayim_menu, menu);
        menu.findItem(R.id.sayimsekli).setVisible(false);
        menu.findItem(R.id.stok_ekle).setVisible(false);
        return true;
    }

    /**
     * For add, an empty trimmed stock code or quantity switches to the entry tab and flags that
     * field. The code is checked first, so when both are empty only the code is marked. Every
     * item, handled or not, is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.sayim_ekle:
                try {
                    String stokkod = txtstokkod.getText().toString().trim();
                    String miktar = txtmiktar.getText().toString().trim();
                    if (TextUtils.isEmpty(stokkod)) {
                        tabHost.setCurrentTabByTag("tag1");
                        txtstokkod.setError(getString(R.string.error_field_required));
                        txtstokkod.requestFocus();
                    } else if (TextUtils.isEmpty(miktar)) {
                        tabHost.setCurrentTabByTag("tag1");
                        txtmiktar.setError(getString(R.string.error_field_required));
                        txtmiktar.requestFocus();
                    } else {
                        if (txtstokkod.getText().toString().length()>0) {
                            // Valid input starts TalepGirisi. Its onPostExecute clears the form
                            // whatever the outcome.
                            new TalepGirisi().execute();
                        } else {
                            SnackBar.make(coordinatorLayout,getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG)
                                    .show();
                            Temizle();
                        }
                    }
                } catch (Exception z) {
                    Log.d("HATA", z.toString());
                }
                return true;
            case R.id.sayim_temizle:
                try {
                    Temizle();
                } catch (Exception z) {
                    Log.d("HATA", z.toString());
                }
                return true;
        }
        return true;
    }

    /**
     * Runs TalepEkle off the main thread behind a non-cancellable progress dialog, then shows a
     * success or failure message and always clears the form.
     */
    private class TalepGirisi extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected String doInBackground(String... parametreler) {
            String z = "";
            z = TalepEkle();
            return z;
        }

        @Override
        protected void onPostExecute(String z) {
            pd.dismiss();
            // Success is read from takiprefno, not from the returned value. On success the list is
            // reloaded before the form is cleared, so the new request shows up in the second tab.
            if (takiprefno.startsWith("TALEP_")) {
                SnackBar.make(coordinatorLayout,getString(R.string.talepeklendi), Snackbar.LENGTH_LONG)
                        .show();
                new Sonucal().execute();
                Temizle();
            } else {
                SnackBar.make(coordinatorLayout,getString(R.string.kayitbasarisiz), Snackbar.LENGTH_LONG)
                        .show();
                Temizle();
            }
        }
    }

    /**
     * Sends the form's unit, code, quantity and note with the user and firm codes to the TalepEkle
     * SOAP operation, and stores the first reply property in takiprefno when it starts with
     * TALEP_. Any other reply text, a network error or a reply without properties leaves
     * takiprefno empty. Every failure therefore reaches the caller as an empty string.
     */
    public String TalepEkle() {
        try {
            SoapObject request = null;
            String METHOD_NAME = "TalepEkle";
            String SOAP_ACTION = "http://ws.example/" + METHOD_NAME;
            String url = NAMESPACE + "mservice.asmx";
            request = new SoapObject("http://ws.example/", METHOD_NAME);
            request.addProperty("birim", txtbirim.getText().toString());
            request.addProperty("stokkod", txtstokkod.getText().toString());
            request.addProperty("miktar", txtmiktar.getText().toString());
            request.addProperty("aciklama", txtaciklama.getText().toString());
            request.addProperty("kullaniciadi", pkodu.toString());
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // Makes ksoap2 encode the request the way an ASP.NET asmx service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(url);
            ht.call(SOAP_ACTION, envelope);
            ht.debug = true;
            envelope.getResponse();
            // The first property of the reply body carries the operation's result text.
            SoapObject cevap = (SoapObject) envelope.bodyIn;
            if (cevap.getProperty(0).toString().startsWith("TALEP_")) {
                takiprefno = cevap.getProperty(0).toString();
            } else takiprefno = "";
        } catch (Exception z) {
            takiprefno = "";
            Log.d("STOKSAYIM", z.toString());
        }
        return takiprefno;

    }


    /**
     * Request code 1 is the stock search started by the long press on the code field. A returned
     * pick fills code, name and unit, and locks the code field so it cannot drift from the name
     * and unit beside it. No data, as when the search closes without setting a result, clears the
     * whole form; resultCode is not consulted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (1) : {
                if (data!=null) {
                    String stokkod = data.getStringExtra("STOK_KODU");
                    String stokadi = data.getStringExtra("STOK_ADI");
                    String birim = data.getStringExtra("BIRIM");
                    txtstokkod.setText(stokkod);
                    txtstokkod.setEnabled(false);
                    txtstokadi.setText(stokadi);
                    txtbirim.setText(birim);
                } else {
                    Temizle();
                }

            } break;

        }

    }

    /**
     * Reloads the list with the current son and jumps to the top. Apart from that and the delete
     * button's label, its flow matches Sonucal.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {

        /**
         * Set when the call or the parsing throws. onPostExecute then only dismisses the dialog
         * and shows an error, leaving the current adapter and listeners in place.
         */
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
        protected Void doInBackground(final Void... params) {

            ArrayList<TalepYonetimiModel> talepYonetimiModelArrayList = new ArrayList<>();
            TalepYonetimiModel talepYonetimiModel = new TalepYonetimiModel();
            final String SOAP_ACTION = "http://ws.example/"+ "TaleplerimListesi";
            final String METHOD_NAME = "TaleplerimListesi";
            String url = NAMESPACE + "mservice.asmx";
            SoapObject Gonder = new SoapObject("http://ws.example/", METHOD_NAME);
            Gonder.addProperty("son", son);
            Gonder.addProperty("kullaniciadi", pkodu);
            Gonder.addProperty("firmakodu", lisans);
            Gonder.addProperty("kno", KNO);
            SoapSerializationEnvelope Zarf = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            Zarf.dotNet = true;
            // Leaves xsi:type attributes off the request parameters.
            Zarf.implicitTypes = true;
            Zarf.setOutputSoapObject(Gonder);
            HttpTransportSE ht = new HttpTransportSE(url);
            try {
                ht.call(SOAP_ACTION, Zarf);
                SoapObject response = null;
                response = (SoapObject) Zarf.getResponse();
                for(int t=0;t<response.getPropertyCount();t++){
                    Object property = response.getProperty(t);
                    if (property instanceof SoapObject) {
                        SoapObject somut = (SoapObject) property;
                        sayi = Integer.parseInt(somut.getProperty("Sayi").toString());
                        TalepYonetimiModel task = new TalepYonetimiModel();
                        // Only the exact Taleponay text Onaylandı gets the onaylandi icon; any
                        // other value, including empty, shows oneri.
                        if(somut.getProperty("Taleponay").toString().equals("Onaylandı"))   task.setResim(ContextCompat.getDrawable(context, R.drawable.onaylandi));
                        else task.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
                        // A Refno or Sayi that is not an integer throws, and the whole load is
                        // then treated as failed.
                        task.setRefno(Integer.parseInt(somut.getProperty("Refno").toString()));
                        task.setStokkod(somut.getProperty("Stokkod").toString());
                        // A reply field whose text is anyType{} is treated as empty: Stokadi
                        // becomes an empty string and Miktar becomes 0.
                        if(somut.getProperty("Stokadi").toString().equals("anyType{}"))
                            task.setStokadi("");
                        else
                            task.setStokadi(somut.getProperty("Stokadi").toString());
                        if(somut.getProperty("Miktar").toString().equals("anyType{}")) task.setCounter("0");
                        else task.setCounter(somut.getProperty("Miktar").toString());
                        talepYonetimiModelArrayList.add(task);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            // After an exception onPostExecute keeps the list already shown.
            kullanilan_malzemeler = talepYonetimiModelArrayList;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            TalepYonetimiAdapter talepAdapter = new TalepYonetimiAdapter(TalepYonetimi.this, kullanilan_malzemeler);
            lv1.setAdapter(talepAdapter);
            // Unlike Sonucal, the refreshed list always starts at its first row.
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();
            // Example: son = 50 and 37 rows return, so the end of the data is reached and
            // scrolling stops loading more. A full page, as once new requests have filled it,
            // lets it load more again.
            if(son> kullanilan_malzemeler.size())
                loadingMore = true;
            else
                loadingMore = false;
            // Listeners are set only when rows exist; after an empty result, the listeners from an
            // earlier load stay attached to the list.
            if (kullanilan_malzemeler.size()>0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
                        // The row comes from the current adapter, so its Refno is the one shown at
                        // the pressed position.
                        TalepYonetimiModel cm = (TalepYonetimiModel) lv1.getItemAtPosition(position);
                        refno = cm.getRefno();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TalepYonetimi.this);
                        alertDialogBuilder.setMessage(getString(R.string.talepsilinecek))
                                .setCancelable(false)
                                .setPositiveButton("Sil", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            new MarshalBase64();
                                            new MarshalDouble();
                                            final String SOAP_ACTION = "http://ws.example/" + "TalepSil";
                                            final String METHOD_NAME = "TalepSil";
                                            final String ClassName = "http://ws.example/";
                                            String url = NAMESPACE + "mservice.asmx";
                                            SoapObject Gonder = new SoapObject(ClassName, METHOD_NAME);
                                            Gonder.addProperty("refno", refno);
                                            Gonder.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope Zarf = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                                            Zarf.dotNet = true;
                                            new MarshalDate().register(Zarf);
                                            new MarshalDouble().register(Zarf);
                                            Zarf.setOutputSoapObject(Gonder);
                                            HttpTransportSE ht = new HttpTransportSE(url);
                                            ht.call(SOAP_ACTION, Zarf);
                                            ht.debug = true;
                                            SoapObject resultsRequestSOAP = (SoapObject) Zarf.bodyIn;
                                            String cevap = resultsRequestSOAP.getProperty(0).toString();
                                            // Success is an exact match on the reply text Talep
                                            // Silindi, and the list is then reloaded with the
                                            // current son. Any other text shows the failure
                                            // message, while exceptions are only printed, with no
                                            // message to the user.
                                            if (cevap.equals("Talep Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.talepsilindi), Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.talepsilinemedi), Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return true;
                    }
                });
                // When scrolling stops with the last row visible, no progress dialog showing and
                // loadingMore false, son grows by 50 and Sonucal reloads the whole list with it.
                // Example: 50 rows shown, last visible position 49, and 49 >= 50 - 1 holds, so son
                // becomes 100.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                        int threshold = 1;
                        int count = lv1.getCount();
                        if (i == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold) {
                                if (!loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            loadingMore.booleanValue();
                        }

                    }
                });
            }
        }
    }

    /**
     * Fetches the list and keeps the user's scroll position. It serves the first load, the reload
     * after an add or delete, and every scroll-triggered page.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {

        /**
         * Set when the call or the parsing throws; onPostExecute then shows an error and keeps the
         * adapter already shown.
         */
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
        protected Void doInBackground(final Void... params) {

            ArrayList<TalepYonetimiModel> talepYonetimiModelArrayList = new ArrayList<>();
            TalepYonetimiModel talepYonetimiModel = new TalepYonetimiModel();
            final String SOAP_ACTION = "http://ws.example/"+ "TaleplerimListesi";
            final String METHOD_NAME = "TaleplerimListesi";
            String url = NAMESPACE + "mservice.asmx";
            SoapObject Gonder = new SoapObject("http://ws.example/", METHOD_NAME);
            Gonder.addProperty("son", son);
            Gonder.addProperty("kullaniciadi", pkodu);
            Gonder.addProperty("firmakodu", lisans);
            Gonder.addProperty("kno", KNO);
            SoapSerializationEnvelope Zarf = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            Zarf.dotNet = true;
            Zarf.implicitTypes = true;
            Zarf.setOutputSoapObject(Gonder);
            HttpTransportSE ht = new HttpTransportSE(url);
            try {
                ht.call(SOAP_ACTION, Zarf);
                SoapObject response = null;
                response = (SoapObject) Zarf.getResponse();
                // Only SoapObject children are read as rows.
                for(int t=0;t<response.getPropertyCount();t++){
                    Object property = response.getProperty(t);
                    if (property instanceof SoapObject) {
                        SoapObject somut = (SoapObject) property;
                        sayi = Integer.parseInt(somut.getProperty("Sayi").toString());
                        TalepYonetimiModel task = new TalepYonetimiModel();
                        if(somut.getProperty("Taleponay").toString().equals("Onaylandı"))   task.setResim(ContextCompat.getDrawable(context, R.drawable.onaylandi));
                        else task.setResim(ContextCompat.getDrawable(context, R.drawable.oneri));
                        task.setRefno(Integer.parseInt(somut.getProperty("Refno").toString()));
                        task.setStokkod(somut.getProperty("Stokkod").toString());
                        if(somut.getProperty("Stokadi").toString().equals("anyType{}"))
                            task.setStokadi("");
                        else
                            task.setStokadi(somut.getProperty("Stokadi").toString());
                        // An empty quantity is shown as 0 rather than left blank.
                        if(somut.getProperty("Miktar").toString().equals("anyType{}")) task.setCounter("0");
                        else task.setCounter(somut.getProperty("Miktar").toString());
                        talepYonetimiModelArrayList.add(task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hata = true;
            }
            kullanilan_malzemeler = talepYonetimiModelArrayList;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout,getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            // The last visible position is read before the adapter is replaced and then placed at
            // the top of the view. Example: last visible 49 with son now 100, so the new list
            // opens with row 49 at the top and the user continues from where they stopped.
            int position = lv1.getLastVisiblePosition();
            TalepYonetimiAdapter talepAdapter = new TalepYonetimiAdapter(TalepYonetimi.this, kullanilan_malzemeler);
            lv1.setAdapter(talepAdapter);
            lv1.setSelectionFromTop(position, 0);
            pd.dismiss();
            // Same end-of-data rule as in Yenile. Once fewer than son rows return, scrolling no
            // longer requests more, until a full page returns.
            if(son> kullanilan_malzemeler.size())
                loadingMore = true;
            else
                loadingMore = false;
            // The delete and scroll listeners are attached again after every non-empty load,
            // replacing the previous ones.
            if (kullanilan_malzemeler.size()>0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
                        TalepYonetimiModel cm = (TalepYonetimiModel) lv1.getItemAtPosition(position);
                        refno = cm.getRefno();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TalepYonetimi.this);
                        alertDialogBuilder.setMessage(getString(R.string.talepsilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            new MarshalBase64();
                                            new MarshalDouble();
                                            final String SOAP_ACTION = "http://ws.example/" + "TalepSil";
                                            final String METHOD_NAME = "TalepSil";
                                            final String ClassName = "http://ws.example/";
                                            String url = NAMESPACE + "mservice.asmx";
                                            SoapObject Gonder = new SoapObject(ClassName, METHOD_NAME);
                                            Gonder.addProperty("refno", refno);
                                            Gonder.addProperty("firmakodu", lisans);
                                            SoapSerializationEnvelope Zarf = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                                            Zarf.dotNet = true;
                                            new MarshalDate().register(Zarf);
                                            new MarshalDouble().register(Zarf);
                                            Zarf.setOutputSoapObject(Gonder);
                                            HttpTransportSE ht = new HttpTransportSE(url);
                                            ht.call(SOAP_ACTION, Zarf);
                                            ht.debug = true;
                                            SoapObject resultsRequestSOAP = (SoapObject) Zarf.bodyIn;
                                            String cevap = resultsRequestSOAP.getProperty(0).toString();
                                            if (cevap.equals("Talep Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.talepsilindi), Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.talepsilinemedi), Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return true;
                    }
                });
                // Same paging rule as in Yenile: an idle scroll at the last row, with no dialog
                // showing and loadingMore false, raises son by 50 and reloads.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                        int threshold = 1;
                        int count = lv1.getCount();
                        if (i == SCROLL_STATE_IDLE) {
                            // Checking isShowing keeps a second load from starting while the
                            // dialog of a running task is still up.
                            if (!pd.isShowing() && lv1.getLastVisiblePosition() >= count - threshold) {
                                if (!loadingMore) {
                                    ilk = ilk + 50;
                                    son = son + 50;
                                    new Sonucal().execute();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            loadingMore.booleanValue();
                        }

                    }
                });
            }
        }
    }


    /**
     * Dismisses a progress dialog that is still showing, so it is not left attached to the
     * destroyed window.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
