/*
 * Lets a user pick a slip type, a depot and an optional shelf, look up stock by barcode, and post
 * each line to a SOAP service. The slip's saved lines are listed on a second tab. onCreate reads
 * the endpoint, licence and user from shared preferences, then starts a background check that
 * decides whether the shelf field is shown. A barcode from Enter, the scanner or the stock search
 * runs Yazdirma, whose fields fill the item form. The save menu item may first run BakiyeKontrol;
 * Irsaliye then keeps the returned slip number in fisno, and Sonucal refetches the lines, paging
 * by growing son.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the screen's form state in fields that the SOAP methods read and write. The nested
 * AsyncTasks call those methods off the main thread and then copy the fields into the views, so a
 * task's onPostExecute depends on what its doInBackground left in them.
 */
public class IrsaliyeOlustur extends AnaMenu {

    /**
     * Snackbar anchor for every message shown on this screen.
     */
    CoordinatorLayout coordinatorLayout;

    /**
     * Licence string from preferences, sent as firmakodu in every request made here.
     */
    String lisans;
    /**
     * Filled by Yazdirma from the last lookup reply. stokaciklama and stokraf become "" when the
     * reply carries the "anyType{}" marker instead of a value.
     */
    String stokkod, stokaciklama, stokraf;
    /**
     * Slip type picked through request 1. It is also sent by the line fetches, so those requests
     * carry null until a type is picked.
     */
    String fisturu;
    String cinsi;
    /**
     * Balance text from the last lookup. Temizle resets it to "", so a lookup that fails after a
     * clear leaves txtbakiye empty, and DetayYazdirma then takes the not-found branch.
     */
    String bakiye;
    /**
     * pkodu is read from preferences under "kullaniciadi". kodu comes from the starting intent and
     * fills txtkodu, whose text is what Irsaliye sends.
     */
    String pkodu, kodu;
    /**
     * birim and kdv come from the last lookup and go into the save request. stokbakiyekontrol
     * holds the reply of BakiyeKontrol, or "X" after a failure.
     */
    String birim, kdv, stokbakiyekontrol, depokod, firma, barkod, aciklama, miktar;
    /**
     * Service base read from preferences; each call appends "mservice.asmx" to it to form the
     * endpoint URL.
     */
    String NAMESPACE;
    int ilk = 1;
    /**
     * Row count sent with every line fetch. It starts at 50 and grows by 50 each time the user
     * reaches the list's end while paging is still open.
     */
    int son = 50;
    /**
     * sayi takes the Sayi value of each fetched row in turn, so it ends holding the last row's
     * value. refno holds the row picked for deletion.
     */
    int sayi = 0, refno = 0;
    /**
     * Slip number from the service. It stays 0 until the first successful save, is sent with every
     * later save, fetch and delete, and goes back to 0 when the service reports the whole slip
     * deleted.
     */
    int fisno = 0;
    TabHost tabhost;
    EditText txtfisturu, txtrafkodu;
    EditText txtbarkod, txtstokkod, txtcinsi, txtbakiye, txtmiktar, txtkodu, txtdepokod, txtfirma, txtaciklama, txtstokaciklama;
    /**
     * One dialog shared by all tasks here. RafKoduKontrolExecute creates it in onCreate; the other
     * tasks reuse it and only create one while it is still null.
     */
    ProgressDialog pd;
    /**
     * Comes back with the slip type from request 1 and is sent unchanged with each save.
     */
    String gc;
    /**
     * The activity itself, used as the context when the shared progress dialog is built.
     */
    Context context = IrsaliyeOlustur.this;
    ListView lv1;
    /**
     * Becomes true once a fetch returns fewer rows than son. Until a pull-to-refresh sets it back
     * to false, scrolling to the end fetches no more pages.
     */
    Boolean loadingMore = false;
    /**
     * Rows of the last successful fetch. It is null until then, and a failed fetch leaves it as it
     * was.
     */
    ArrayList<StokSecimiModel> kullanilan_malzemeler = null;
    /**
     * Guards the Enter key so that one key press starts only one lookup; the key listener below
     * shows how it flips.
     */
    Boolean kontrol = false;
    SharedPreferences preferences;

    /**
     * Reply of the shelf check. 0, which is also set on any failure, hides the shelf field.
     */
    int rafkodukontrol = 0;

    /**
     * Preferences are read before any task starts, because every request builds its URL from
     * NAMESPACE and sends lisans. The starting intent must carry extras with kodu and firma for
     * the header fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yeniirsaliye);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        pkodu = preferences.getString("kullaniciadi", "");
        txtfisturu = (EditText) findViewById(R.id.edittext_irsaliyefisturu);
        txtkodu = (EditText) findViewById(R.id.edittext_irsaliyekodu);
        txtfirma = (EditText) findViewById(R.id.edittext_irsaliyefirma);
        txtdepokod = (EditText) findViewById(R.id.edittext_irsaliyedepokod);
        txtbarkod = (EditText) findViewById(R.id.edittext_irsaliyebarkod);
        txtstokkod = (EditText) findViewById(R.id.edittext_irsaliyestokkod);
        txtcinsi = (EditText) findViewById(R.id.edittext_irsaliyecinsi);
        txtbakiye = (EditText) findViewById(R.id.edittext_irsaliyebakiye);
        txtmiktar = (EditText) findViewById(R.id.edittext_irsaliyemiktar);
        txtaciklama = (EditText) findViewById(R.id.edittext_irsaliyeaciklama);
        txtstokaciklama = (EditText) findViewById(R.id.edittext_irsaliyestokaciklama);
        txtrafkodu = (EditText) findViewById(R.id.edittext_irsaliyerafkodu);
        setTitle(getString(R.string.irsaliyeolustur));

        // The shelf check runs first and shows its own new dialog at once, so pd is non-null for
        // every later task.
        RafKoduKontrolExecute rk = new RafKoduKontrolExecute();
        rk.execute();

        lv1 = (ListView) findViewById(R.id.listview);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // The empty Bundle is replaced by the intent's extras on the next line.
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        kodu = bundle.getString("kodu");
        firma = bundle.getString("firma");
        txtkodu.setText(kodu);
        txtfirma.setText(firma);

        // Tab tag1 holds the form and tag2 the line list. Validation in onOptionsItemSelected
        // switches back to tag1 by this tag before marking a field.
        tabhost = (TabHost) findViewById(R.id.tabhost);
        tabhost.setup();

        TabHost.TabSpec spec;
        spec = tabhost.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.irsaliye));
        tabhost.addTab(spec);

        spec = tabhost.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getString(R.string.irsaliyekalemleri));
        tabhost.addTab(spec);

        final SwipeRefreshLayout yenile = (SwipeRefreshLayout) findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reopens paging and refetches with Yenile, which scrolls back to
                // the top. son is not reset, so the refetch asks for as many rows as paging has
                // already reached.
                loadingMore = false;
                Yenile dt = new Yenile();
                dt.execute();
                // The swipe spinner stops at once; the progress dialog that Yenile shows stands in
                // for it.
                yenile.setRefreshing(false);
            }
        });

        txtbarkod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Scanning needs a slip type and a depot first, because the lookup sends the depot
                // and the save sends the type. The scanner's result returns as request 0.
                if (txtfisturu.getText().toString().length() > 0 && txtdepokod.getText().toString().length() > 0) {
                    Intent intent = new Intent(IrsaliyeOlustur.this, BarcodeScanner.class);
                    startActivityForResult(intent, 0);
                } else {
                    SnackBar.make(coordinatorLayout, getString(R.string.fisturuvedeposeciniz), Snackbar.LENGTH_LONG).show();
                }
                return true;
            }
        });

        txtbarkod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (txtfisturu.getText().toString().length() > 0 && txtdepokod.getText().toString().length() > 0) {
                    // A key press delivers a down and an up event. On the first, kontrol is false,
                    // so it becomes true and one lookup starts. On the second, kontrol is true, so
                    // the inner test fails, kontrol drops back to false and false lets the event
                    // pass on. Any other key also resets it.
                    if (i == KeyEvent.KEYCODE_ENTER && !kontrol) {
                        kontrol = true;
                        new DetayYazdirma().execute();
                        return true;
                    }
                } else {
                    // Without a type and a depot, each key event shows the prompt instead of
                    // starting a lookup.
                    SnackBar.make(coordinatorLayout, getString(R.string.fisturuvedeposeciniz), Snackbar.LENGTH_LONG).show();
                }
                kontrol = false;
                return false;
            }
        });

        txtbarkod.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the release of a touch is tested. Consuming it opens ServisBulunanStoklar
                // with the typed text, and the pick returns as request 4. Other touches return
                // false, so the field still gets its normal focus and cursor handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    Log.d("X", String.valueOf(event.getRawX()));
                    Log.d("BARKODRIGHT", String.valueOf(txtbarkod.getRight()));
                    // touch on the right-hand drawable opens the stock search
                    if (event.getX() >= (txtbarkod.getRight() - txtbarkod.getCompoundDrawables()[2].getBounds().width())) {
                        Intent intent = new Intent(IrsaliyeOlustur.this, ServisBulunanStoklar.class);
                        intent.putExtra("stokkod", txtbarkod.getText().toString());
                        startActivityForResult(intent, 4);

                        return true;
                    }

                }
                return false;
            }
        });

        // The slip type list returns as request 1. This long press returns false, so the field's
        // own long-press handling still runs afterwards.
        txtfisturu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(IrsaliyeOlustur.this, IrsaliyeFisTuru.class);
                startActivityForResult(intent, 1);
                return false;
            }
        });

        // The depot list gets the licence as an extra and returns the chosen code as request 2.
        txtdepokod.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(IrsaliyeOlustur.this, IlgiliDepoListesi.class);
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 2);
                return true;
            }
        });

        // The shelf list returns as request 3. It is reachable only while the shelf check leaves
        // the field visible.
        txtrafkodu.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(IrsaliyeOlustur.this, RafKoduListesi.class);
                intent.putExtra("lisans", lisans);
                startActivityForResult(intent, 3);
                return true;
            }
        });
    }

    /**
     * The menu resource is shared with another screen; its sayimsekli item is hidden here, leaving
     * save, clear and add-stock.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.stok_sayim_menu, menu);
        MenuItem sayimsekli = menu.findItem(R.id.sayimsekli);
        sayimsekli.setVisible(false);

        return true;
    }

    /**
     * Every branch returns true, including ids not listed here. Exceptions inside a branch are
     * only logged, so a failure leaves the form as it was.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.sayim_ekle:
                try {
                    // barkod is only tested for being empty.
                    String barkod = txtbarkod.getText().toString().trim();
                    String miktar = txtmiktar.getText().toString().trim();

                    // Fields are checked in order: slip type, then barcode, then quantity. The
                    // first empty one gets the error and focus on the form tab, and nothing is
                    // sent.
                    if (TextUtils.isEmpty(txtfisturu.getText().toString().trim())) {
                        tabhost.setCurrentTabByTag("tag1");
                        txtfisturu.setError(getString(R.string.error_field_required));
                        txtfisturu.requestFocus();
                    } else if (TextUtils.isEmpty(barkod)) {
                        tabhost.setCurrentTabByTag("tag1");
                        txtbarkod.setError(getString(R.string.error_field_required));
                        txtbarkod.requestFocus();
                    } else if (TextUtils.isEmpty(miktar)) {
                        tabhost.setCurrentTabByTag("tag1");
                        txtmiktar.setError(getString(R.string.error_field_required));
                        txtmiktar.requestFocus();
                    } else if (txtstokkod.getText().toString().length() > 0) {
                        // Balance and quantity must parse as numbers; if not, valueOf throws, the
                        // catch below logs it and nothing is saved. Example: balance 5 and
                        // quantity 8 give 5 < 8, so the service's rule decides through
                        // StokBakiyeKontrol, while quantity 3 saves at once.
                        Float bakiye = Float.valueOf(txtbakiye.getText().toString());
                        Float miktar2 = Float.valueOf(txtmiktar.getText().toString());
                        if (bakiye < miktar2) {
                            StokBakiyeKontrol bk = new StokBakiyeKontrol();
                            bk.execute();
                        } else {
                            IrsaliyeKaydet sk = new IrsaliyeKaydet();
                            sk.execute();
                        }
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
                        Temizle();
                    }
                } catch (Exception ex) {
                    Log.d("HATA", ex.toString());
                }

                return true;
            case R.id.sayim_temizle:
                try {
                    Temizle();

                } catch (Exception ex) {
                    Log.d("HATA", ex.toString());
                }

                return true;
            case R.id.stok_ekle:
                try {
                    Intent intent = new Intent(this, StokEkle.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.d("HATA", ex.toString());
                }
                return true;
        }

        return true;
    }

    /**
     * Fetches a one-value setting for this licence that decides how a save over the balance is
     * handled, and keeps it in stokbakiyekontrol. Any failure, including a reply with no
     * properties, stores "X", which StokBakiyeKontrol handles like any unknown reply.
     */
    public String BakiyeKontrol() {

        try {
            final String SOAP_ACTION = "http://service.example/" + "StokBakiyeKontrol";
            // WSDL is built before the local NAMESPACE below is declared, so it uses the field
            // read from preferences, while the request namespace is the fixed local constant. Each
            // SOAP call in this class repeats this order.
            final String WSDL = NAMESPACE + "mservice.asmx";
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "StokBakiyeKontrol";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            final HttpTransportSE transport = new HttpTransportSE(WSDL);
            transport.call(SOAP_ACTION, soapEnvelope);
            transport.debug = true;
            soapEnvelope.getResponse();

            // The value is read from bodyIn, not from getResponse's return. Property 0 is the
            // single setting.
            final SoapObject response = (SoapObject) soapEnvelope.bodyIn;
            stokbakiyekontrol = response.getProperty(0).toString();
            Log.d("KONTROL", stokbakiyekontrol.toString());
        } catch (Exception ex) {
            stokbakiyekontrol = "X";
            Log.d("BAKKONTROL", ex.toString());
        }
        return stokbakiyekontrol;
    }

    /**
     * Looks up a barcode in the chosen depot and copies each entry of the reply into the shared
     * fields; when several entries come back, the last one wins. It returns bakiye, or null on
     * network or parse errors, but DetayYazdirma reads the fields, so after a failure they keep
     * whatever they held.
     */
    public String Yazdirma() {
        final String SOAP_ACTION = "http://service.example/" + "StokBakiye";
        final String WSDL = NAMESPACE + "mservice.asmx";
        final String NAMESPACE = "http://service.example/";
        final String METHOD_NAME = "StokBakiye";

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        Request.addProperty("stbarkod", txtbarkod.getText().toString());
        Request.addProperty("depokod", txtdepokod.getText().toString());
        Request.addProperty("firmakodu", lisans);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        // implicitTypes leaves xsi:type attributes out of the serialized request.
        soapEnvelope.implicitTypes = true;
        soapEnvelope.setOutputSoapObject(Request);

        final HttpTransportSE transport = new HttpTransportSE(WSDL);
        try {
            transport.call(SOAP_ACTION, soapEnvelope);
            SoapObject result = (SoapObject) soapEnvelope.getResponse();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                Object property = result.getProperty(i);
                // Properties that are not SoapObjects are skipped, so an empty reply leaves every
                // field unchanged.
                if (property instanceof SoapObject) {
                    SoapObject entri = (SoapObject) property;

                    stokkod = entri.getProperty("Stokkod").toString();
                    cinsi = entri.getProperty("Stokadi").toString();
                    bakiye = entri.getProperty("Bakiye").toString();
                    birim = entri.getProperty("Birim").toString();
                    kdv = entri.getProperty("Kdv").toString();
                    // the service sends "anyType{}" for empty values
                    if (entri.getProperty("Aciklama").toString().equals("anyType{}")) {
                        stokaciklama = "";
                    } else {
                        stokaciklama = entri.getProperty("Aciklama").toString();
                    }

                    // An empty shelf becomes "", which then clears txtrafkodu in DetayYazdirma.
                    if (entri.getProperty("Rafkodu").toString().equals("anyType{}")) {
                        stokraf = "";
                    } else {
                        stokraf = entri.getProperty("Rafkodu").toString();
                    }
                }
            }
            return bakiye;
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Posts one line from the form: stock code, depot, type, gc, customer code, quantity, note,
     * stock note and shelf, with the licence. The reply decides fisno as the comment below
     * explains.
     */
    public Integer Irsaliye() {
        try {

            final String SOAP_ACTION = "http://service.example/" + "IrsaliyeKaydet";
            final String WSDL = NAMESPACE + "mservice.asmx";
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "IrsaliyeKaydet";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // fisno is 0 for the first line; the positive number returned is kept and sent with
            // every later line.
            Request.addProperty("fisno", fisno);
            // birim and kdv come from the last lookup by Yazdirma, not from the form.
            Request.addProperty("birim", birim.toString());
            Request.addProperty("kdv", kdv.toString());
            Request.addProperty("stokkod", txtstokkod.getText().toString());
            Request.addProperty("depokod", txtdepokod.getText().toString());
            Request.addProperty("fisturu", txtfisturu.getText().toString());
            Request.addProperty("gc", gc);
            Request.addProperty("kodu", txtkodu.getText().toString());
            Request.addProperty("miktar", txtmiktar.getText().toString());
            Request.addProperty("aciklama", txtaciklama.getText().toString());
            Request.addProperty("stokaciklama", txtstokaciklama.getText().toString());
            Request.addProperty("rafkodu", txtrafkodu.getText().toString());
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            final HttpTransportSE transport = new HttpTransportSE(WSDL);
            transport.call(SOAP_ACTION, soapEnvelope);
            transport.debug = true;
            soapEnvelope.getResponse();

            final SoapObject response = (SoapObject) soapEnvelope.bodyIn;

            // Only a positive reply becomes fisno. Zero or a negative reply sets fisno to 0, and
            // the method returns that field. An unparseable reply or any failure returns 0 and
            // keeps fisno, so the next item still joins the same slip.
            if (Integer.parseInt(response.getProperty(0).toString()) > 0) {
                fisno = Integer.parseInt(response.getProperty(0).toString());
                Log.d("FISNO", response.getProperty(0).toString());
            } else {
                fisno = 0;
            }
        } catch (Exception ex) {
            Log.d("HATADEPOTRANSFER", ex.toString());
            return 0;
        }

        return fisno;
    }

    /**
     * Runs Irsaliye off the main thread behind the shared dialog. It is reached from the menu when
     * the balance covers the quantity, from StokBakiyeKontrol on any reply but "K" and "U", and
     * from the warning dialog.
     */
    private class IrsaliyeKaydet extends AsyncTask<Integer, Integer, Integer> {

        protected void onPreExecute() {
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {

            return Irsaliye();

        }

        protected void onPostExecute(Integer result) {
            pd.dismiss();
            // Success is read from the slip number that Irsaliye() returned. Either way the list
            // is refetched and the item form cleared for the next entry.
            if (result > 0) {
                SnackBar.make(coordinatorLayout, getString(R.string.irsaliyekaydedildi), Snackbar.LENGTH_SHORT).show();
                Sonucal irsaliyekalemlericagir = new Sonucal();
                irsaliyekalemlericagir.execute();
                Temizle();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbasarisiz), Snackbar.LENGTH_SHORT).show();
                Sonucal irsaliyekalemlericagir = new Sonucal();
                irsaliyekalemlericagir.execute();
                Temizle();
            }
        }
    }

    /**
     * Clears only the item part of the form and the lookup fields. Slip type, depot, customer,
     * note, shelf and fisno stay, so the next item joins the same slip. The barcode field is
     * enabled again, undoing the lock set after a successful lookup, and gets focus for the next
     * entry.
     */
    public void Temizle() {
        txtbarkod.setText("");
        txtstokkod.setText("");
        txtcinsi.setText("");
        txtbakiye.setText("");
        txtmiktar.setText("");
        txtbarkod.setEnabled(true);
        txtbarkod.requestFocus();
        stokkod = "";
        cinsi = "";
        bakiye = "";
        txtstokaciklama.setText("");
    }

    /**
     * Dispatches on request code: 0 scanner, 1 slip type, 2 depot, 3 shelf, 4 stock search. Only
     * the scanner checks resultCode; the others act whenever data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && intent != null) {
            fisturu = intent.getStringExtra("fisturu");
            gc = intent.getStringExtra("gc");
            txtfisturu.setText(fisturu);
            // Once chosen, the slip type field is disabled, so its long press no longer opens the
            // type list while lines are added.
            txtfisturu.setEnabled(false);
            // A new type or depot makes the looked-up stock stale, so the item form is cleared.
            Temizle();
        }
        if (requestCode == 2 && intent != null) {
            String depokod = intent.getStringExtra("DEPO_KODU");
            txtdepokod.setText(depokod);
            Temizle();
        }

        if (requestCode == 3 && intent != null) {
            String rafkodu = intent.getStringExtra("RAF_KODU");
            txtrafkodu.setText(rafkodu);

        }

        // The scanner result (request 0) is taken only on SUCCESS, and the barcode goes
        // straight into a lookup.
        if ((requestCode == 0) && (resultCode == CommonStatusCodes.SUCCESS)
                && (intent != null)) {
            Barcode barcode = intent.getParcelableExtra("barcode");
            txtbarkod.setText(barcode.displayValue);
            new DetayYazdirma().execute();

        }

        // The stock search returns a code. It goes into the barcode field because Yazdirma sends
        // that field's text as stbarkod.
        if ((requestCode == 4) && (intent != null)) {
            String stok_kodu = intent.getStringExtra("STOK_KODU");
            txtbarkod.setText(stok_kodu);

            new DetayYazdirma().execute();

        }
    }

    /**
     * Runs Yazdirma in the background, then fills the form from the shared fields rather than from
     * the returned value.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            return Yazdirma();

        }

        protected void onPostExecute(String result) {
            // The lookup counts as a success only when both the barcode and the balance fields are
            // non-empty.
            pd.dismiss();
            txtbakiye.setText(bakiye);
            txtstokkod.setText(stokkod);
            // On success the barcode stays locked until Temizle, focus moves to quantity, and the
            // shelf takes the stock's own shelf. Otherwise the balance shows "0", the item fields
            // and shelf are emptied, and a not-found message appears.
            if (txtbarkod.getText().toString().length() > 0 && txtbakiye.getText().toString().length() > 0) {
                txtcinsi.setText(cinsi);
                txtbarkod.setEnabled(false);
                txtmiktar.requestFocus();
                txtstokaciklama.setText(stokaciklama);
                txtrafkodu.setText(stokraf);
            } else {
                txtbakiye.setText("0");
                txtcinsi.setText("");
                txtbarkod.setEnabled(true);
                txtbarkod.setText("");
                txtmiktar.setText("");
                txtstokaciklama.setText("");
                txtrafkodu.setText("");
                SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Runs only when the quantity exceeds the balance. Its onPreExecute shows no dialog, so no
     * progress is shown during this call.
     */
    private class StokBakiyeKontrol extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            return BakiyeKontrol();

        }

        protected void onPostExecute(String result) {

            // Reads the field, not result. "K" blocks the save with a warning; "U" asks through
            // StokBakiyeKontrolUyarisi; any other value, including "X" from a failed call, saves
            // directly.
            if (stokbakiyekontrol.equals("K")) {
                SnackBar.make(coordinatorLayout, getString(R.string.stokeksibakiyeuyari), Snackbar.LENGTH_LONG).show();
            } else if (stokbakiyekontrol.equals("U")) {
                StokBakiyeKontrolUyarisi();
            } else {
                IrsaliyeKaydet sk = new IrsaliyeKaydet();
                sk.execute();
            }
        }
    }

    /**
     * Asks the service for a shelf-code flag for this licence. The reply's first property must
     * parse as an int, and any failure, including the parse, gives 0.
     */
    public Integer RafKoduControl() {
        try {

            final String SOAP_ACTION = "http://service.example/" + "RafKoduVarmi";
            final String WSDL = NAMESPACE + "mservice.asmx";
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "RafKoduVarmi";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(Request);

            final HttpTransportSE transport = new HttpTransportSE(WSDL);
            transport.call(SOAP_ACTION, soapEnvelope);
            transport.debug = true;
            soapEnvelope.getResponse();

            final SoapObject response = (SoapObject) soapEnvelope.bodyIn;

            rafkodukontrol = Integer.parseInt(response.getProperty(0).toString());

        } catch (Exception ex) {
            Log.d("HATABARKOD", ex.toString());
            rafkodukontrol = 0;
        }

        return rafkodukontrol;
    }

    /**
     * Started once, from onCreate. Unlike the other tasks it always builds a new dialog, so pd is
     * non-null from then on.
     */
    private class RafKoduKontrolExecute extends AsyncTask<Integer, Integer, Integer> {

        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {

            return RafKoduControl();

        }

        protected void onPostExecute(Integer result) {
            pd.dismiss();
            // Any nonzero reply, such as 1 or -1, shows the shelf field; only 0 hides it.
            if (rafkodukontrol == 0) {
                txtrafkodu.setVisibility(View.GONE);
            } else {
                txtrafkodu.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fetches the slip's lines for pull-to-refresh and puts the list back at its top. Otherwise it
     * matches Sonucal, which keeps the scroll position.
     */
    class Yenile extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each fetch rebuilds the whole list from the reply instead of appending. A failed
            // reply keeps the list already shown, and an empty reply gives an empty list, not null.
            ArrayList<StokSecimiModel> stack = new ArrayList<StokSecimiModel>();
            StokSecimiModel kalem = new StokSecimiModel();

            final String SOAP_ACTION = "http://service.example/" + "IrsaliyeKalemleri";
            final String WSDL = NAMESPACE + "mservice.asmx";
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "IrsaliyeKalemleri";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The request sends son, the slip number, the slip type and the licence. While fisno
            // is still 0, it asks for the lines of slip 0.
            Request.addProperty("son", son);
            Request.addProperty("ifisno", fisno);
            Request.addProperty("fisturu", fisturu);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            final HttpTransportSE transport = new HttpTransportSE(WSDL);
            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject entri = (SoapObject) property;
                        // Every row must carry integer Sayi, Fisno and Refno. A row without them
                        // makes the whole fetch fail through the catch below.
                        sayi = Integer.parseInt(entri.getProperty("Sayi").toString());
                        kalem = new StokSecimiModel();
                        kalem.setFisno(Integer.parseInt(entri.getProperty("Fisno").toString()));
                        kalem.setRefno(Integer.parseInt(entri.getProperty("Refno").toString()));
                        kalem.setStokkod(entri.getProperty("Stokkod").toString());

                        // An empty name becomes "" and an empty quantity becomes "0", so the
                        // adapter never shows the marker text.
                        if (entri.getProperty("Stokadi").toString().equals("anyType{}")) {
                            kalem.setStokadi("");
                        } else {
                            kalem.setStokadi(entri.getProperty("Stokadi").toString());
                        }

                        if (entri.getProperty("Miktar").toString().equals("anyType{}")) {
                            kalem.setCounter("0");
                        } else {
                            kalem.setCounter(entri.getProperty("Miktar").toString());
                        }
                        stack.add(kalem);

                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                hata = true;
                return null;
            }

            kullanilan_malzemeler = stack;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure the old adapter and the listeners from the previous fetch stay in place;
            // only an error message shows.
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // A new adapter is built on each fetch, so the whole list is redrawn from
            // kullanilan_malzemeler.
            lv1.setAdapter(new StokSecimiAdapter(IrsaliyeOlustur.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(0, 0);
            pd.dismiss();

            // With son at 50, a reply of 30 rows sets loadingMore and ends paging. A reply of
            // exactly 50, as once saved items have filled the page, sets it back to false, so the
            // next idle scroll at the bottom asks for 100.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }

            // Listeners are set only for a non-empty list. After an empty reply, the ones from an
            // earlier fetch stay attached.
            if (kullanilan_malzemeler.size() > 0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                        final StokSecimiModel entri = (StokSecimiModel) lv1.getItemAtPosition(position);

                        // The long-pressed row's Refno goes into the shared refno field, which the
                        // delete request below reads.
                        refno = entri.getRefno();

                        AlertDialog.Builder builder = new AlertDialog.Builder(IrsaliyeOlustur.this);
                        builder.setMessage(getString(R.string.irsaliyekalemisilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Sends the slip number and the picked line's refno. The
                                        // first property of the reply is a status string that is
                                        // compared exactly.
                                        try {
                                            MarshalBase64 mb64 = new MarshalBase64();
                                            MarshalDouble md = new MarshalDouble();
                                            final String SOAP_ACTION = "http://service.example/" + "IrsaliyeKalemiSil";
                                            final String WSDL = NAMESPACE + "mservice.asmx";
                                            final String NAMESPACE = "http://service.example/";
                                            final String METHOD_NAME = "IrsaliyeKalemiSil";

                                            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                                            Request.addProperty("ifisno", fisno);
                                            Request.addProperty("refno", refno);
                                            Request.addProperty("firmakodu", lisans);

                                            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                                            soapEnvelope.dotNet = true;
                                            MarshalDate md1 = new MarshalDate();
                                            md1.register(soapEnvelope);
                                            md.register(soapEnvelope);
                                            soapEnvelope.setOutputSoapObject(Request);

                                            final HttpTransportSE transport = new HttpTransportSE(WSDL);
                                            transport.call(SOAP_ACTION, soapEnvelope);
                                            transport.debug = true;


                                            SoapObject sonuc = (SoapObject) soapEnvelope.bodyIn;

                                            // "Stok Silindi" removes one line and refetches.
                                            // "İrsaliye Silindi" means the slip is gone, so fisno
                                            // returns to 0 and the next save sends 0 again. Any
                                            // other text shows an error and leaves the list as it
                                            // is.
                                            if (sonuc.getProperty(0).toString().equals("Stok Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.irsaliyekalemisilindi), Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else if (sonuc.getProperty(0).toString().equals("İrsaliye Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.irsaliyesilindi), Snackbar.LENGTH_LONG).show();
                                                fisno = 0;
                                                new Sonucal().execute();

                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                                            }

                                        } catch (Exception ex) {
                                            // Failures here are only printed; no message reaches
                                            // the user.
                                            ex.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        return true;
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        // load the next 50 rows once the last row is visible
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // With 40 rows and threshold 1, the last visible position must be
                                // at least 39, the final row. The pd.isShowing test keeps a second
                                // fetch from starting while one is running.
                                if (lv1.getLastVisiblePosition() >= count - threshold) {

                                    // loadingMore true means the last reply was shorter than son,
                                    // so there is nothing more to ask for.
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
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Refetches the lines after a save or delete and on each page load. Request, parsing and
     * listeners are the same as Yenile's; only the scroll handling after the fetch differs.
     */
    class Sonucal extends AsyncTask<Void, Void, Void> {
        boolean hata = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // As in Yenile, a fresh list is built and replaces kullanilan_malzemeler only when the
            // whole reply parses.
            ArrayList<StokSecimiModel> stack = new ArrayList<StokSecimiModel>();
            StokSecimiModel kalem = new StokSecimiModel();

            final String SOAP_ACTION = "http://service.example/" + "IrsaliyeKalemleri";
            final String WSDL = NAMESPACE + "mservice.asmx";
            final String NAMESPACE = "http://service.example/";
            final String METHOD_NAME = "IrsaliyeKalemleri";

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("son", son);
            Request.addProperty("ifisno", fisno);
            Request.addProperty("fisturu", fisturu);
            Request.addProperty("firmakodu", lisans);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.implicitTypes = true;
            soapEnvelope.setOutputSoapObject(Request);
            final HttpTransportSE transport = new HttpTransportSE(WSDL);
            try {
                transport.call(SOAP_ACTION, soapEnvelope);
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject entri = (SoapObject) property;
                        sayi = Integer.parseInt(entri.getProperty("Sayi").toString());
                        kalem = new StokSecimiModel();
                        kalem.setFisno(Integer.parseInt(entri.getProperty("Fisno").toString()));
                        kalem.setRefno(Integer.parseInt(entri.getProperty("Refno").toString()));
                        kalem.setStokkod(entri.getProperty("Stokkod").toString());

                        if (entri.getProperty("Stokadi").toString().equals("anyType{}")) {
                            kalem.setStokadi("");
                        } else {
                            kalem.setStokadi(entri.getProperty("Stokadi").toString());
                        }

                        if (entri.getProperty("Miktar").toString().equals("anyType{}")) {
                            kalem.setCounter("0");
                        } else {
                            kalem.setCounter(entri.getProperty("Miktar").toString());
                        }
                        stack.add(kalem);

                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                hata = true;
                return null;
            }

            kullanilan_malzemeler = stack;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (hata) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }

            // The last visible position is read before the adapter is replaced, then restored to
            // the top edge. Example: if row 49 was last visible when 100 rows arrive, row 49 is
            // placed at the top.
            int pos = lv1.getLastVisiblePosition();
            lv1.setAdapter(new StokSecimiAdapter(IrsaliyeOlustur.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(pos, 0);
            pd.dismiss();

            // With son at 50, a reply of 30 rows sets loadingMore and ends paging. A reply of
            // exactly 50, as once saved items have filled the page, sets it back to false, so the
            // next idle scroll at the bottom asks for 100.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            } else {
                loadingMore = false;
            }

            if (kullanilan_malzemeler.size() > 0) {
                lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                        final StokSecimiModel entri = (StokSecimiModel) lv1.getItemAtPosition(position);

                        // Keeps the picked row's Refno for the delete request, as in Yenile.
                        refno = entri.getRefno();

                        AlertDialog.Builder builder = new AlertDialog.Builder(IrsaliyeOlustur.this);
                        builder.setMessage(getString(R.string.irsaliyekalemisilinecek))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            MarshalBase64 mb64 = new MarshalBase64();
                                            MarshalDouble md = new MarshalDouble();
                                            final String SOAP_ACTION = "http://service.example/" + "IrsaliyeKalemiSil";
                                            final String WSDL = NAMESPACE + "mservice.asmx";
                                            final String NAMESPACE = "http://service.example/";
                                            final String METHOD_NAME = "IrsaliyeKalemiSil";

                                            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                                            Request.addProperty("ifisno", fisno);
                                            Request.addProperty("refno", refno);
                                            Request.addProperty("firmakodu", lisans);

                                            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                                            soapEnvelope.dotNet = true;
                                            MarshalDate md1 = new MarshalDate();
                                            md1.register(soapEnvelope);
                                            md.register(soapEnvelope);
                                            soapEnvelope.setOutputSoapObject(Request);

                                            final HttpTransportSE transport = new HttpTransportSE(WSDL);
                                            transport.call(SOAP_ACTION, soapEnvelope);
                                            transport.debug = true;


                                            SoapObject sonuc = (SoapObject) soapEnvelope.bodyIn;

                                            // Same status handling as in Yenile: "İrsaliye
                                            // Silindi" resets fisno to 0 before the refetch.
                                            if (sonuc.getProperty(0).toString().equals("Stok Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.irsaliyekalemisilindi), Snackbar.LENGTH_LONG).show();
                                                new Sonucal().execute();
                                            } else if (sonuc.getProperty(0).toString().equals("İrsaliye Silindi")) {
                                                SnackBar.make(coordinatorLayout, getString(R.string.irsaliyesilindi), Snackbar.LENGTH_LONG).show();
                                                fisno = 0;
                                                new Sonucal().execute();

                                            } else {
                                                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        return true;
                    }
                });
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        int threshold = 1;
                        int count = lv1.getCount();
                        // load the next 50 rows once the last row is visible
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (!pd.isShowing()) {
                                // Same end-of-list and busy-dialog tests as in Yenile; each page
                                // grows son by 50.
                                if (lv1.getLastVisiblePosition() >= count - threshold) {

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
                            if (loadingMore) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Back asks for confirmation. The positive button opens Depo_Menu and finishes this screen,
     * dropping any unsaved item form; the other button keeps the screen.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.cikiskontrol))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.evet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(IrsaliyeOlustur.this, Depo_Menu.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the service answers "U". The user may save over the balance through
     * IrsaliyeKaydet, or cancel and leave the form filled.
     */
    public void StokBakiyeKontrolUyarisi() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.stokeksibakiyedikkat))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.devamet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        IrsaliyeKaydet sk = new IrsaliyeKaydet();
                        sk.execute();
                    }
                })
                .setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dismisses the shared dialog if a task left it showing, so its window is not kept past the
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
