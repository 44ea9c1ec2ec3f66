/*
 * Shows one existing offer in three tabs: header, lines and totals. It loads the header through
 * Yazdirma and the lines page by page through TeklifKalemleri, then saves through Guncelle
 * followed by SiphKaydet. The total EditTexts hold the running state. Each line add, edit or
 * delete parses them as floats, adjusts them and writes txttoptutar last, so its watcher
 * recomputes txtgentop. Scalar String fields are shared between background tasks and the UI
 * thread, and they carry one line at a time into GetSearchResults. Saving runs TeklifGuncelle
 * first and starts TeklifKalemiKaydet only when the header update did not return "0".
 */
package com.velvavex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity for the one offer named by the fisno extra. All screen state lives in instance fields.
 * Background tasks fill the String fields and the UI callbacks read them afterwards, with no
 * locking between the two.
 */
public class Aciktekliflerimdetayi extends AnaMenu {
    /**
     * The total fields, txttoptutar through txtgentop, are both display and storage. Handlers read
     * them with Float.parseFloat and write them back, so they must hold dot-decimal numbers, and
     * amounts have commas turned into dots before each write. txtkdv1 and txtkdv2 hold the two VAT
     * slot rates as text and are compared with a line's kdv text by exact string equality.
     */
    EditText txtaciklama, txttoptutar, txttoplamiskonto, txtaratutar, txtkdv1, txtkdv1top, txtkdv2, txtkdv2top,
            txtgentop, txtodemesekli, txtteklifkonu, txtgecertar, txtkabultar, txtkabuleden, txthazirlaya2,
            txthazirlayan, txtgorusulen, txtfirma, txtkodu, txttarih, txtevrakno;
    /**
     * Offer status boxes. The listeners in onCreate uncheck the other three of takipte,
     * vazgecildi, rakipsat and tekkabul whenever one is checked. swrevizyon is made unclickable in
     * onCreate and nothing here sets it clickable again. swteslimedildi becomes clickable only
     * from the tekkabul listener.
     */
    CheckBox swtakipte, swvazgecildi, swrakipsat, swrevizyon, swtekkabul, swteslimedildi;
    /**
     * Scratch floats reused by the delete dialog, the text watcher and onActivityResult. Most
     * handlers reparse them from the fields before use. ftutartlsi and fnettutarsi are the
     * exception: the long-click sets them and the delete dialog's button reads them later.
     */
    Float ftoptutar, faratutar, fkdvtop1, fkdvtop2, fkdvtoplam, fgentop, fkdvsi, fisktoplam, fnettutarsi,
            ftutartlsi, ffkdv, fkkdv, ffiyat;
    /**
     * NAMESPACE, KNO, lisans and teklifyolu come from preferences. The header group, firma through
     * STERLINDOVKUR, is filled by Yazdirma and copied to the views by DetayYazdirma. stokkod,
     * stokadi, miktar and the other single-line fields carry one line at a time into
     * GetSearchResults. The tekhar fields carry one line at a time into a TeklifKalemiEkle
     * request.
     */
    String NAMESPACE, KNO, fisno, lisans, starih, firma, kodu, evrakno, hazirlayan, gorusulen, odemesekli,
            teklifkonu, sgecertar, hazirlaya2, takipte, vazgecildi, rakipsat, revizyon, tekkabul, teslimedildi,
            skabultar, kabuleden, aciklama, toptutar, fiskonto, iskyuzde, siskonto, satisktut, isktutar, aratutar,
            kdv1, kdv1top, kdv2, kdv2top, gentop, stokadi, miktar, dovkur, birim, dovkod, kdvsi, stokkod, tutartl,
            kdv, tutar, nettutar, fiyat, tekharstokkod, tekhartutar, tekhartutartl, tekharfiyat, tekharbirim,
            tekharmiktar, tekharkdv, tekhardovkod, tekharisk1, tekharisk2, tekharisk3, tekharnettutar,
            tekharsonuc, iskonto1, iskonto2, iskonto3, USDDOVKUR, EURODOVKUR,
            STERLINDOVKUR, teklifyolu;
    /**
     * Per-rate line counts, rebuilt after a delete. A rate whose count reaches zero is reset to
     * "0", so the next added line can claim that VAT slot.
     */
    int kdv2say, kdv1say;
    /**
     * pd is shared by DetayYazdirma, TeklifGuncelle, TeklifKalemiKaydet and EvrakNoGetir, and each
     * replaces the reference in onPreExecute. TeklifKalemleri starts together with DetayYazdirma
     * in onCreate and uses pd2, so each of the two startup dialogs is dismissed by its own task.
     */
    ProgressDialog pd, pd2;
    /**
     * Stays null until the first line is appended. After GetSearchResults it refers to the same
     * list object as results, so adds and deletes through either name touch one list.
     */
    ArrayList<KullanilanMalzemeModel> kullanilan_malzemeler = null;
    /**
     * Backing list that GetSearchResults appends to and returns.
     */
    ArrayList<KullanilanMalzemeModel> results = new ArrayList<KullanilanMalzemeModel>();
    SharedPreferences preferences;
    Context context;
    ListView lv1;
    /**
     * ilk and son both advance by 50 when the list is scrolled to its end. Only son is sent to the
     * service.
     */
    int ilk = 1;
    int son = 50;
    /**
     * How many lines the service has sent so far. Each reply holds every line up to son, so only
     * the lines past this count are added, and lines added or removed here stay as they are.
     */
    int yuklenen = 0;
    /**
     * pozisyon is the list index of the last tapped or long-pressed line. Both the delete dialog
     * and the request-4 reply use it to find the line they change.
     */
    int sayi = 0,siphno = 0, pozisyon = 0;
    /**
     * Becomes true once a load leaves fewer lines than son in the list. It is only ever set to
     * true here, so after that the scroll listener stops asking for more lines.
     */
    Boolean loadingMore = false;
    CoordinatorLayout coordinatorLayout;
    /**
     * Each of the three calendars backs one date field, and Guncelle sends the calendar rather
     * than the field text: takvim for txttarih, takvim1 for txtgecertar, takvim2 for txtkabultar.
     * All three fields use dd/MM/yyyy for display and parsing.
     */
    Calendar takvim = Calendar.getInstance();
    SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * DatePicker and Calendar both count months from zero, so ay is stored unchanged before the
     * field is redrawn from takvim.
     */
    DatePickerDialog.OnDateSetListener tarih = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int yil, int ay, int gun) {
            takvim.set(Calendar.YEAR, yil);
            takvim.set(Calendar.MONTH, ay);
            takvim.set(Calendar.DAY_OF_MONTH, gun);
            txttarih.setText(fmtDateAndTime.format(takvim.getTime()));
        }
    };
    Calendar takvim1 = Calendar.getInstance();
    /**
     * Same pattern for the validity date. takvim1 is sent as gecertar only while txtgecertar has
     * text.
     */
    DatePickerDialog.OnDateSetListener gecertar = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int yil, int ay, int gun) {
            takvim1.set(Calendar.YEAR, yil);
            takvim1.set(Calendar.MONTH, ay);
            takvim1.set(Calendar.DAY_OF_MONTH, gun);
            txtgecertar.setText(fmtDateAndTime.format(takvim1.getTime()));
        }
    };
    Calendar takvim2 = Calendar.getInstance();
    /**
     * Same pattern for the acceptance date held in takvim2.
     */
    DatePickerDialog.OnDateSetListener kabultar = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int yil, int ay, int gun) {
            takvim2.set(Calendar.YEAR, yil);
            takvim2.set(Calendar.MONTH, ay);
            takvim2.set(Calendar.DAY_OF_MONTH, gun);
            txtkabultar.setText(fmtDateAndTime.format(takvim2.getTime()));
        }
    };
    TabHost tabhost;

    /**
     * Order matters here. Views are bound first, then preferences and fisno are read, because both
     * tasks started below read NAMESPACE, lisans and fisno on their background threads. The
     * listeners are attached after the tasks start, yet still before any onPostExecute can run,
     * since those are posted to this same UI thread and wait until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yeniteklif);
        context = this;
        Kontroller();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        KNO = preferences.getString("KNO", "");
        lisans = preferences.getString("lisans", "");
        teklifyolu = preferences.getString("teklifyolu", "");
        setTitle(getString(R.string.teklifdetayi));
        tabhost = (TabHost) findViewById(R.id.tabhost);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity. The
        // three tabs map to tab1, tab2 and tab3 of the layout.
        tabhost.setup();
        TabHost.TabSpec spec = tabhost.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.teklifdetayi));
        tabhost.addTab(spec);
        TabHost.TabSpec spec3 = tabhost.newTabSpec("tag2");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator(getString(R.string.teklifkalemleri));
        tabhost.addTab(spec3);
        TabHost.TabSpec spec6 = tabhost.newTabSpec("tag3");
        spec6.setContent(R.id.tab3);
        spec6.setIndicator(getString(R.string.tekliftutari));
        tabhost.addTab(spec6);
        // fisno must be read before the tasks below start, because both send it to the service.
        Bundle_ile_alinanlar();
        // Zeroed so the fields parse as floats before the loaded header arrives. The text watcher
        // is not attached yet, so these writes compute nothing.
        txttoptutar.setText("0");
        txttoplamiskonto.setText("0");
        txtaratutar.setText("0");
        txtkdv1.setText("0");
        txtkdv1top.setText("0");
        txtkdv2.setText("0");
        txtkdv2top.setText("0");
        txtgentop.setText("0");
        // execute() uses AsyncTask's serial executor. Yazdirma's background work therefore
        // finishes before TeklifKalemleri's begins, and the rate fields it fills (USDDOVKUR,
        // EURODOVKUR, STERLINDOVKUR) are set by the time lines are assigned a rate.
        new DetayYazdirma().execute();
        new TeklifKalemleri().execute();
        // This second zeroing still runs before either onPostExecute, so it cannot overwrite
        // loaded values. DetayYazdirma later replaces these with the stored totals.
        txttoptutar.setText("0");
        txttoplamiskonto.setText("0");
        txtaratutar.setText("0");
        txtkdv1.setText("0");
        txtkdv1top.setText("0");
        txtkdv2.setText("0");
        txtkdv2top.setText("0");
        txtgentop.setText("0");
        // Checked before its listener is attached, so the clearing in that listener does not run
        // for this default. Neither box can then be unticked by tapping; the user has to choose
        // another status instead.
        swtakipte.setChecked(true);
        swtakipte.setClickable(false);
        swrevizyon.setClickable(false);
        //TakipteCheck
        swtakipte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each status listener acts only when its own box becomes checked. Unchecking the
            // other boxes fires their listeners too, but those do nothing because their box is now
            // unchecked. The chosen box is made unclickable, so it stays set until another status
            // is picked.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swtakipte.isChecked() == true)
                {
                    swvazgecildi.setChecked(false);
                    swrakipsat.setChecked(false);
                    swtekkabul.setChecked(false);
                    swteslimedildi.setChecked(false);
                    swteslimedildi.setClickable(false);
                    // Any status other than tekkabul empties the acceptance date and person and
                    // switches off their long-press pickers.
                    txtkabultar.setText("");
                    txtkabultar.setLongClickable(false);
                    txtkabuleden.setText("");
                    txtkabuleden.setLongClickable(false);
                    swtakipte.setClickable(false);
                    swvazgecildi.setClickable(true);
                    swrakipsat.setClickable(true);
                    swtekkabul.setClickable(true);
                    swteslimedildi.setClickable(false);
                }
            }
        });
        //VazgeçildiCheck
        swvazgecildi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same scheme as takipte, for vazgecildi.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swvazgecildi.isChecked() == true)
                {
                    swtakipte.setChecked(false);
                    swrakipsat.setChecked(false);
                    swtekkabul.setChecked(false);
                    swteslimedildi.setChecked(false);
                    txtkabultar.setText("");
                    txtkabultar.setLongClickable(false);
                    txtkabuleden.setText("");
                    txtkabuleden.setLongClickable(false);
                    swtakipte.setClickable(true);
                    swvazgecildi.setClickable(false);
                    swrakipsat.setClickable(true);
                    swtekkabul.setClickable(true);
                    swteslimedildi.setClickable(false);
                }
            }
        });
        //RakipsatCheck
        swrakipsat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same scheme again, for rakipsat.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swrakipsat.isChecked() == true)
                {
                    swtakipte.setChecked(false);
                    swvazgecildi.setChecked(false);
                    swtekkabul.setChecked(false);
                    swteslimedildi.setChecked(false);
                    swteslimedildi.setClickable(false);
                    txtkabultar.setText("");
                    txtkabultar.setLongClickable(false);
                    txtkabuleden.setText("");
                    txtkabuleden.setLongClickable(false);
                    swtakipte.setClickable(true);
                    swvazgecildi.setClickable(true);
                    swrakipsat.setClickable(false);
                    swtekkabul.setClickable(true);
                    swteslimedildi.setClickable(false);
                }
            }
        });
        //TekkabulCheck
        swtekkabul.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // tekkabul is the only status that enables swteslimedildi and the long-press pickers
            // on txtkabultar and txtkabuleden. Both fields are emptied so a fresh date and person
            // get picked. DetayYazdirma ticking this box for a loaded offer also runs this
            // listener, and the loaded acceptance values are written only afterwards.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (swtekkabul.isChecked() == true)
                {
                    swtakipte.setChecked(false);
                    swvazgecildi.setChecked(false);
                    swrakipsat.setChecked(false);
                    swteslimedildi.setClickable(true);
                    swteslimedildi.setChecked(false);
                    txtkabultar.setText("");
                    txtkabultar.setLongClickable(true);
                    txtkabuleden.setText("");
                    txtkabuleden.setLongClickable(true);
                    swtakipte.setClickable(true);
                    swvazgecildi.setClickable(true);
                    swrakipsat.setClickable(true);
                    swtekkabul.setClickable(false);
                    swteslimedildi.setClickable(true);
                }
            }
        });
        // Today's date shows until DetayYazdirma replaces it with the stored date.
        txttarih.setText(fmtDateAndTime.format(takvim.getTime()));
        // show() returns at once, so the setText after it writes the calendar's current value. The
        // picked date arrives later through the tarih listener.
        txttarih.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txttarih.requestFocus();
                    new DatePickerDialog(Aciktekliflerimdetayi.this, tarih, takvim
                            .get(Calendar.YEAR), takvim.get(Calendar.MONTH),
                            takvim.get(Calendar.DAY_OF_MONTH)).show();
                    txttarih.setText(fmtDateAndTime.format(takvim.getTime()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // Long-press fetches a document number in the background. The field changes only when a
        // non-empty number comes back.
        txtevrakno.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                new EvrakNoGetir().execute();
                return true;
            }
        });
        txtgecertar.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txtgecertar.requestFocus();
                    new DatePickerDialog(Aciktekliflerimdetayi.this, gecertar, takvim1
                            .get(Calendar.YEAR), takvim1.get(Calendar.MONTH),
                            takvim1.get(Calendar.DAY_OF_MONTH)).show();
                    txtgecertar.setText(fmtDateAndTime.format(takvim1.getTime()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // Opens a picker seeded from takvim2. The choice arrives through the kabultar listener.
        txtkabultar.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txtkabultar.requestFocus();
                    new DatePickerDialog(Aciktekliflerimdetayi.this, kabultar, takvim2
                            .get(Calendar.YEAR), takvim2.get(Calendar.MONTH),
                            takvim2.get(Calendar.DAY_OF_MONTH)).show();
                    txtkabultar.setText(fmtDateAndTime.format(takvim2.getTime()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // Request codes sent with startActivityForResult are 1 here for hazirlaya2, 2 for
        // gorusulen, 5 for teklifkonu, 6 for kabuleden, 3 for a new line and 4 for editing a line;
        // onActivityResult dispatches on them. The field is cleared first and stays empty if the
        // picker returns no data.
        txthazirlaya2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txthazirlaya2.requestFocus();
                    txthazirlaya2.setText("");
                    Intent intent = new Intent(Aciktekliflerimdetayi.this, YeniGorusmeEklePersonelListesi.class);
                    startActivityForResult(intent, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // The company text and kodu go along with the request. The reply is read under KISIADI
        // with request code 2.
        txtgorusulen.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txtgorusulen.requestFocus();
                    txtgorusulen.setText("");
                    Intent intent = new Intent(Aciktekliflerimdetayi.this, YeniGorusmeEkleBulunanKisiler1.class);
                    intent.putExtra("firma", txtfirma.getText().toString());
                    intent.putExtra("kodu", kodu);
                    startActivityForResult(intent, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // The TEKLIFKONU value passed here is also the key that onActivityResult reads the reply
        // under.
        txtteklifkonu.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txtteklifkonu.requestFocus();
                    txtteklifkonu.setText("");
                    Intent intent = new Intent(Aciktekliflerimdetayi.this, OkodListesi.class);
                    intent.putExtra("activityadi", getString(R.string.teklifkonusu));
                    intent.putExtra("falan", "TEKLIFKONU");
                    intent.putExtra("aktivite", "com.velvavex.Aciktekliflerimdetayi");
                    startActivityForResult(intent, 5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // Unlike the other pickers, this field is not cleared first, so backing out keeps the
        // earlier person. Request code 6 routes the reply to txtkabuleden.
        txtkabuleden.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    txtkabuleden.requestFocus();
                    Intent intent = new Intent(Aciktekliflerimdetayi.this, YeniGorusmeEkleBulunanKisiler1.class);
                    intent.putExtra("firma", txtfirma.getText().toString());
                    intent.putExtra("kodu", kodu);
                    startActivityForResult(intent, 6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        // A tap opens the edit screen with every field of the line as text. pozisyon is saved so
        // the request-4 reply can find the line and first remove its old share from the totals.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Object listItem = lv1.getItemAtPosition(pos);
                pozisyon = pos;
                KullanilanMalzemeModel veri = (KullanilanMalzemeModel) listItem;
                try {
                    arg1.startAnimation(AnimationUtils.loadAnimation(Aciktekliflerimdetayi.this, R.anim.fade_out));
                    Intent intent = new Intent(Aciktekliflerimdetayi.this, AcikTekliflerimStokGuncelle.class);
                    intent.putExtra("stokkodu", veri.getStokkod().toString());
                    intent.putExtra("stokadi", veri.getStokadi().toString());
                    intent.putExtra("stokmiktar", veri.getCounter().toString());
                    intent.putExtra("birim", veri.getBirim().toString());
                    intent.putExtra("fiyat", veri.getSatfiyat().toString());
                    intent.putExtra("tutar", veri.getTutar().toString());
                    intent.putExtra("dovkod", veri.getSatpcns().toString());
                    intent.putExtra("dovkur", veri.getKur().toString());
                    intent.putExtra("tutartl", veri.getTutartl().toString());
                    intent.putExtra("kdv", veri.getKdv().toString());
                    intent.putExtra("iskonto1", veri.getIskonto().toString());
                    intent.putExtra("iskonto2", veri.getIskonto2().toString());
                    intent.putExtra("iskonto3", veri.getIskonto3().toString());
                    intent.putExtra("nettutar", veri.getNettutar().toString());
                    intent.putExtra("lisans", lisans);
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A long-press asks before deleting. The line's amounts and rate are read now, before the
        // dialog opens, because the positive button removes the line from the list before it
        // adjusts the totals.
        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View arg1, int pos, long id) {
                pozisyon = pos;
                KullanilanMalzemeModel veri = (KullanilanMalzemeModel) lv1.getItemAtPosition(pozisyon);
                ftutartlsi = Float.parseFloat(veri.getTutartl().toString());
                fnettutarsi = Float.parseFloat(veri.getNettutar().toString());
                kdvsi = veri.getKdv().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(Aciktekliflerimdetayi.this);
                builder.setMessage(getString(R.string.kalemsilinecek))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.sil),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Because the line is removed by index and the adapter
                                        // rebuilt, the counting loop below reads the shortened
                                        // list through lv1.
                                        kullanilan_malzemeler.remove(pozisyon);
                                        lv1.setAdapter(new KullanilanMalzemeAdapter(
                                                Aciktekliflerimdetayi.this, kullanilan_malzemeler));
                                        ftoptutar = Float.parseFloat(txttoptutar.getText()
                                                .toString());
                                        // The line's VAT leaves the slot whose rate text matches
                                        // its kdv exactly. Example: nettutar 200 with rate "18" in
                                        // txtkdv1 lowers txtkdv1top by 200 * 18 / 100 = 36. A rate
                                        // that matches neither slot, such as "18.0" against "18",
                                        // only shows the warning and leaves both VAT totals
                                        // unchanged.
                                        if (txtkdv1.getText().toString().equals(kdvsi.toString())) {
                                            ffkdv = Float.parseFloat(txtkdv1.getText().toString());
                                            fkdvtop1 = Float.parseFloat(txtkdv1top.getText().toString());
                                            fkdvtop1 = fkdvtop1 - (fnettutarsi * ffkdv / 100);
                                            txtkdv1top.setText(fkdvtop1.toString().replace(",", "."));
                                        } else if (txtkdv2.getText().toString().equals(kdvsi.toString())) {
                                            fkkdv = Float.parseFloat(txtkdv2.getText().toString());
                                            fkdvtop2 = Float.parseFloat(txtkdv2top.getText().toString());
                                            fkdvtop2 = fkdvtop2 - (fnettutarsi * fkkdv / 100);
                                            txtkdv2top.setText(fkdvtop2.toString().replace(",", "."));
                                        } else {
                                            Toast.makeText(Aciktekliflerimdetayi.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                                        }
                                        ftoptutar = Float.parseFloat(txttoptutar.getText()
                                                .toString());
                                        faratutar = Float.parseFloat(txtaratutar.getText()
                                                .toString());
                                        fisktoplam = Float.parseFloat(txttoplamiskonto.getText()
                                                .toString());
                                        // Example: with totals of 1000 gross and 900 net, deleting
                                        // a line with tutartl 300 and nettutar 270 gives 700 and
                                        // 630. The discount is then rederived as 700 - 630 = 70
                                        // rather than adjusted on its own.
                                        ftoptutar = ftoptutar - ftutartlsi;
                                        faratutar = faratutar - fnettutarsi;
                                        fisktoplam = ftoptutar - faratutar;
                                        txtaratutar.setText(faratutar.toString()
                                                .replace(",", "."));
                                        txttoplamiskonto.setText(fisktoplam.toString()
                                                .replace(",", "."));
                                        // txttoptutar is written last because its watcher
                                        // recomputes txtgentop from the other totals, which by now
                                        // hold their new values.
                                        txttoptutar.setText(ftoptutar.toString()
                                                .replace(",", "."));
                                        if (kullanilan_malzemeler.size() > 0) {
                                            // Count the remaining items per VAT rate
                                            kdv1say = 0;
                                            kdv2say = 0;
                                            for (int i = 0; i < kullanilan_malzemeler.size(); i++) {
                                                KullanilanMalzemeModel veri = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
                                                if (veri.getKdv().toString().equals(txtkdv1.getText().toString())) {
                                                    kdv1say = kdv1say + 1;
                                                }
                                                if (veri.getKdv().toString().equals(txtkdv2.getText().toString())) {
                                                    kdv2say = kdv2say + 1;
                                                }
                                            }
                                            // A slot with no lines left goes back to "0", the
                                            // value the add path looks for when claiming a free
                                            // slot.
                                            if (kdv1say == 0) {
                                                txtkdv1.setText("0");
                                            }
                                            if (kdv2say == 0) {
                                                txtkdv2.setText("0");
                                            }
                                        } else {
                                            // With no lines left, every total returns to zero,
                                            // which also drops any float rounding left from
                                            // repeated subtraction.
                                            txttoptutar.setText("0");
                                            txttoplamiskonto.setText("0");
                                            txtaratutar.setText("0");
                                            txtkdv1.setText("0");
                                            txtkdv2.setText("0");
                                            txtkdv1top.setText("0");
                                            txtkdv2top.setText("0");
                                            txtgentop.setText("0");
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });
        // Every write to txttoptutar recomputes the grand total as the net amount plus both VAT
        // totals. Example: aratutar 630, kdvtop1 113.4 and kdvtop2 0 give "743.40". String.format
        // uses the default locale, so a comma decimal is swapped for a dot to keep the field
        // parseable.
        txttoptutar.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
            }

            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            public void afterTextChanged(final Editable s) {
                ftoptutar = Float.parseFloat(txttoptutar.getText().toString());
                fisktoplam = Float.parseFloat(txttoplamiskonto.getText().toString());
                faratutar = Float.parseFloat(txtaratutar.getText().toString());
                fkdvtop1 = Float.parseFloat(txtkdv1top.getText().toString());
                fkdvtop2 = Float.parseFloat(txtkdv2top.getText().toString());
                fkdvtoplam = fkdvtop1 + fkdvtop2;
                fisktoplam = ftoptutar - faratutar;
                fgentop = faratutar + fkdvtoplam;
                txtgentop.setText(String.format("%.2f", fgentop).replace(",", "."));
            }
        });
        // setOnLongClickListener makes a view long-clickable again, so these two are switched off
        // after their listeners are attached. Only the tekkabul listener turns them back on.
        txtkabultar.setLongClickable(false);
        txtkabuleden.setLongClickable(false);
    }

    /**
     * Runs on EvrakNoGetir's background thread. Sends lisans as firmakodu to TeklifEvrakNo and
     * reads the first property of the reply body. An empty property keeps the current evrakno. Any
     * exception sets it to "", and EvrakNoGetir then leaves the field as it was.
     */
    public String EvrakNo() {
        try {
            String soapAction = "http://service.crm.example/" + "TeklifEvrakNo";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", "TeklifEvrakNo");
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the encoding that .NET web services use.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(soapAction, envelope);
            androidHttpTransport.debug = true;
            envelope.getResponse();
            SoapObject sc = (SoapObject) envelope.bodyIn;
            // Only a non-empty first property replaces evrakno.
            if (sc.getProperty(0).toString().length() > 0) {
                evrakno = sc.getProperty(0).toString();
            }
        } catch (Exception e) {
            evrakno = "";
            Log.d("TEMA", e.toString());
        }
        return evrakno;
    }

    /**
     * Runs on DetayYazdirma's background thread and fetches the header of fisno, sending lisans
     * and KNO. Each SoapObject child of the reply is copied into the header fields, so with
     * several children the last one wins. Returns kodu, which is null after an IOException or
     * XmlPullParserException. On the first load it is also null when no child arrived, since the
     * field starts null. DetayYazdirma treats null as failure.
     */
    public String Yazdirma() {
        String soapAction = "http://service.crm.example/" + "TeklifDetayi";
        String URL = NAMESPACE + "mservice.asmx";
        SoapObject request = new SoapObject("http://service.crm.example/", "TeklifDetayi");
        request.addProperty("fisno", fisno);
        request.addProperty("firmakodu", lisans);
        request.addProperty("kno", KNO);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        // implicitTypes tells ksoap2 to leave type attributes off the request's elements.
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call(soapAction, envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            for (int j = 0; j < result.getPropertyCount(); j++) {
                Object property = result.getProperty(j);
                if (property instanceof SoapObject) {
                    SoapObject detail = (SoapObject) property;
                    kodu = (detail.getProperty("Kodu").toString());
                    // ksoap2 renders an empty element as the text "anyType{}", so every field
                    // checks for it and substitutes "" or a default.
                    if (detail.getProperty("Firma").toString().equals("anyType{}")) {
                        firma = "";
                    } else {
                        firma = (detail.getProperty("Firma").toString());
                    }
                    if (detail.getProperty("Tarih").toString().equals("anyType{}")) {
                        starih = "";
                    } else {
                        starih = (detail.getProperty("Tarih").toString());
                    }
                    if (detail.getProperty("Evrakno").toString().equals("anyType{}")) {
                        evrakno = "";
                    } else {
                        evrakno = (detail.getProperty("Evrakno").toString());
                    }
                    if (detail.getProperty("Hazirlayan").toString().equals("anyType{}")) {
                        hazirlayan = "";
                    } else {
                        hazirlayan = (detail.getProperty("Hazirlayan").toString());
                    }
                    if (detail.getProperty("Gorusulen").toString().equals("anyType{}")) {
                        gorusulen = "";
                    } else {
                        gorusulen = (detail.getProperty("Gorusulen").toString());
                    }
                    if (detail.getProperty("Odemesekli").toString().equals("anyType{}")) {
                        odemesekli = "";
                    } else {
                        odemesekli = (detail.getProperty("Odemesekli").toString());
                    }
                    if (detail.getProperty("Teklifkonu").toString().equals("anyType{}")) {
                        teklifkonu = "";
                    } else {
                        teklifkonu = (detail.getProperty("Teklifkonu").toString());
                    }
                    // The validity date also counts as empty when it equals the fixed date text
                    // checked here. The field then shows nothing, and Guncelle sends "" for it.
                    if (detail.getProperty("Gecertar").toString().equals("anyType{}") || detail.getProperty("Gecertar").toString().equals("30/12/1899")) {
                        sgecertar = "";
                    } else {
                        sgecertar = (detail.getProperty("Gecertar").toString());
                    }
                    if (detail.getProperty("Hazirlaya2").toString().equals("anyType{}")) {
                        hazirlaya2 = "";
                    } else {
                        hazirlaya2 = (detail.getProperty("Hazirlaya2").toString());
                    }
                    if (detail.getProperty("Takipte").toString().equals("anyType{}")) {
                        takipte = "";
                    } else {
                        takipte = (detail.getProperty("Takipte").toString());
                    }
                    if (detail.getProperty("Vazgecildi").toString().equals("anyType{}")) {
                        vazgecildi = "";
                    } else {
                        vazgecildi = (detail.getProperty("Vazgecildi").toString());
                    }
                    if (detail.getProperty("Rakipsat").toString().equals("anyType{}")) {
                        rakipsat = "";
                    } else {
                        rakipsat = (detail.getProperty("Rakipsat").toString());
                    }
                    if (detail.getProperty("Revizyon").toString().equals("anyType{}")) {
                        revizyon = "";
                    } else {
                        revizyon = (detail.getProperty("Revizyon").toString());
                    }
                    if (detail.getProperty("Tekkabul").toString().equals("anyType{}")) {
                        tekkabul = "";
                    } else {
                        tekkabul = (detail.getProperty("Tekkabul").toString());
                    }
                    if (detail.getProperty("Teslimedildi").toString().equals("anyType{}")) {
                        teslimedildi = "";
                    } else {
                        teslimedildi = (detail.getProperty("Teslimedildi").toString());
                    }
                    if (detail.getProperty("Kabultar").toString().equals("anyType{}") || detail.getProperty("Kabultar").toString().equals("30/12/1899")) {
                        skabultar = "";
                    } else {
                        skabultar = (detail.getProperty("Kabultar").toString());
                    }
                    if (detail.getProperty("Kabuleden").toString().equals("anyType{}")) {
                        kabuleden = "";
                    } else {
                        kabuleden = (detail.getProperty("Kabuleden").toString());
                    }
                    if (detail.getProperty("Aciklama").toString().equals("anyType{}")) {
                        aciklama = "";
                    } else {
                        aciklama = (detail.getProperty("Aciklama").toString());
                    }
                    // Amounts are normalised to two decimals: "1234,5" becomes "1234.5", parses to
                    // 1234.5 and formats as "1234.50". An empty element gives "0.00", so the later
                    // Float.parseFloat calls on these fields still get a number.
                    if (detail.getProperty("Toptutar").toString().equals("anyType{}")) {
                        toptutar = "0.00";
                    } else {
                        toptutar = String.format("%.2f", Double.valueOf(detail.getProperty("Toptutar").toString().replace(",", ".")));
                    }
                    if (detail.getProperty("Fiskonto").toString().equals("anyType{}")) {
                        fiskonto = "";
                    } else {
                        fiskonto = (detail.getProperty("Fiskonto").toString());
                    }
                    if (detail.getProperty("Iskyuzde").toString().equals("anyType{}")) {
                        iskyuzde = "";
                    } else {
                        iskyuzde = (detail.getProperty("Iskyuzde").toString());
                    }
                    if (detail.getProperty("Siskonto").toString().equals("anyType{}")) {
                        siskonto = "";
                    } else {
                        siskonto = (detail.getProperty("Siskonto").toString());
                    }
                    if (detail.getProperty("Satisktut").toString().equals("anyType{}")) {
                        satisktut = "";
                    } else {
                        satisktut = (detail.getProperty("Satisktut").toString());
                    }
                    if (detail.getProperty("Isktutar").toString().equals("anyType{}")) {
                        isktutar = "0.00";
                    } else {
                        isktutar = String.format("%.2f", Double.valueOf(detail.getProperty("Isktutar").toString().replace(",", ".")));
                    }
                    if (detail.getProperty("Aratutar").toString().equals("anyType{}")) {
                        aratutar = "0.00";
                    } else {
                        aratutar = String.format("%.2f", Double.valueOf(detail.getProperty("Aratutar").toString().replace(",", ".")));
                    }
                    // Rates stay as raw text, with "0" for empty. The line handlers compare them
                    // to a line's kdv by string equality and treat "0" as the free-slot marker.
                    if (detail.getProperty("Kdv1").toString().equals("anyType{}")) {
                        kdv1 = "0";
                    } else {
                        kdv1 = (detail.getProperty("Kdv1").toString());
                    }
                    if (detail.getProperty("Kdv1top").toString().equals("anyType{}")) {
                        kdv1top = "0.00";
                    } else {
                        kdv1top = String.format("%.2f", Double.valueOf(detail.getProperty("Kdv1top").toString().replace(",", ".")));
                    }
                    if (detail.getProperty("Kdv2").toString().equals("anyType{}")) {
                        kdv2 = "0";
                    } else {
                        kdv2 = (detail.getProperty("Kdv2").toString());
                    }
                    if (detail.getProperty("Kdv2top").toString().equals("anyType{}")) {
                        kdv2top = "0.00";
                    } else {
                        kdv2top = String.format("%.2f", Double.valueOf(detail.getProperty("Kdv2top").toString().replace(",", ".")));
                    }
                    if (detail.getProperty("Gentop").toString().equals("anyType{}")) {
                        gentop = "0.00";
                    } else {
                        gentop = String.format("%.2f", Double.valueOf(detail.getProperty("Gentop").toString().replace(",", ".")));
                    }
                    // Exchange rates default to "1" so DetayYazdirma can reformat them, and
                    // TeklifKalemleri hands them to lines whose Pcinsi is E, D or S.
                    if (detail.getProperty("Usddovkur").toString().equals("anyType{}")) {
                        USDDOVKUR = "1";
                    } else {
                        USDDOVKUR = (detail.getProperty("Usddovkur").toString());
                    }
                    if (detail.getProperty("Eurodovkur").toString().equals("anyType{}")) {
                        EURODOVKUR = "1";
                    } else {
                        EURODOVKUR = (detail.getProperty("Eurodovkur").toString());
                    }
                    if (detail.getProperty("Sterlindovkur").toString().equals("anyType{}")) {
                        STERLINDOVKUR = "1";
                    } else {
                        STERLINDOVKUR = (detail.getProperty("Sterlindovkur").toString());
                    }
                }
            }
            // Returns kodu as set from the last child found.
            return kodu;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Copies the launching intent's extras and takes fisno from them. fisno is null if that extra
     * is absent.
     */
    private void Bundle_ile_alinanlar() {
        final Bundle extras = new Bundle();
        Intent intent = getIntent();
        extras.putAll(intent.getExtras());
        fisno = extras.getString("fisno");
    }

    /**
     * Binds every view field. It must run after setContentView and before any listener or task
     * touches the views.
     */
    private void Kontroller() {
        txtkodu = (EditText) findViewById(R.id.edittext_teklifkodu);
        txtfirma = (EditText) findViewById(R.id.edittext_tekliffirma);
        txttarih = (EditText) findViewById(R.id.edittext_tekliftarih);
        txthazirlayan = (EditText) findViewById(R.id.edittext_teklifhazirlayan);
        txtgorusulen = (EditText) findViewById(R.id.edittext_teklifgorusulen);
        txtodemesekli = (EditText) findViewById(R.id.edittext_teklifodemesekli);
        txtteklifkonu = (EditText) findViewById(R.id.edittext_teklifteklifkonu);
        txtgecertar = (EditText) findViewById(R.id.edittext_teklifgecertar);
        swtakipte = (CheckBox) findViewById(R.id.switch_takipte);
        swvazgecildi = (CheckBox) findViewById(R.id.switch_vazgecildi);
        swrakipsat = (CheckBox) findViewById(R.id.switch_rakipsat);
        swrevizyon = (CheckBox) findViewById(R.id.switch_revizyon);
        swtekkabul = (CheckBox) findViewById(R.id.switch_tekkabul);
        swteslimedildi = (CheckBox) findViewById(R.id.switch_teslimedildi);
        txtkabultar = (EditText) findViewById(R.id.edittext_teklifkabultar);
        txtkabuleden = (EditText) findViewById(R.id.edittext_teklifkabuleden);
        txthazirlaya2 = (EditText) findViewById(R.id.edittext_teklifhazirlaya2);
        txtaciklama = (EditText) findViewById(R.id.edittext_teklifaciklama);
        txttoptutar = (EditText) findViewById(R.id.edittext_tekliftoptutar);
        txttoplamiskonto = (EditText) findViewById(R.id.edittext_teklifiskontotoplam);
        txtaratutar = (EditText) findViewById(R.id.edittext_teklifaratutar);
        txtkdv1 = (EditText) findViewById(R.id.edittext_tekliffkdv);
        txtkdv1top = (EditText) findViewById(R.id.edittext_teklifkdvtop1);
        txtkdv2 = (EditText) findViewById(R.id.edittext_teklifkkdv);
        txtkdv2top = (EditText) findViewById(R.id.edittext_teklifkdvtop2);
        txtgentop = (EditText) findViewById(R.id.edittext_teklifgentop);
        txtevrakno = (EditText) findViewById(R.id.edittext_teklifevrakno);
        lv1 = (ListView) findViewById(R.id.listview);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * This sends the edited header to TeklifGuncelle. Numeric fields go through new Double(text),
     * so every total field must hold a dot-decimal number. A bad value lands in the catch and the
     * method returns "0". Date fields send the Calendar values the pickers set, or "" when the field
     * text is empty.
     */
    public String Guncelle() {
        // Runs on TeklifGuncelle's background thread but reads the view fields directly.
        try {
            MarshalBase64 marshal = new MarshalBase64();
            MarshalDouble md = new MarshalDouble();
            String soapAction = "http://service.crm.example/" + "TeklifGuncelle";
            String URL = NAMESPACE + "mservice.asmx";
            SoapObject request = new SoapObject("http://service.crm.example/", "TeklifGuncelle");
            request.addProperty("fisno", fisno.toString());
            // The offer date sent is takvim, which DetayYazdirma sets from the loaded date and the
            // picker may have changed since. The txttarih text itself is not sent.
            request.addProperty("tarih", new java.util.Date(takvim.getTimeInMillis()));
            request.addProperty("dovkod", "L");
            request.addProperty("evrakno", txtevrakno.getText().toString());
            request.addProperty("hazirlayan", txthazirlayan.getText().toString());
            request.addProperty("gorusulen", txtgorusulen.getText().toString());
            if (txtgecertar.getText().toString().length() > 0) {
                request.addProperty("gecertar", new java.util.Date(takvim1.getTimeInMillis()));
            } else {
                request.addProperty("gecertar", "");
            }
            if (txtkabultar.getText().toString().length() > 0) {
                request.addProperty("kabultar", new java.util.Date(takvim2.getTimeInMillis()));
            } else {
                request.addProperty("kabultar", "");
            }
            request.addProperty("toptutar", new Double(txttoptutar.getText().toString()));
            // kdvtoplam is the sum of both VAT totals, for example 113.4 + 20 = 133.4. The grand
            // total goes out twice, as gentop and gentopc.
            request.addProperty("kdvtoplam", new Double(txtkdv1top.getText().toString())+new Double(txtkdv2top.getText().toString()));
            request.addProperty("kdvtop1", new Double(txtkdv1top.getText().toString()));
            request.addProperty("kdvtop2", new Double(txtkdv2top.getText().toString()));
            request.addProperty("gentop", new Double(txtgentop.getText().toString()));
            request.addProperty("gentopc", new Double(txtgentop.getText().toString()));
            request.addProperty("fkdv", new Double(txtkdv1.getText().toString()));
            request.addProperty("kkdv", new Double(txtkdv2.getText().toString()));
            request.addProperty("aratutar", new Double(txtaratutar.getText().toString()));
            // The discount total goes out as isktutar, the same name Yazdirma reads back into
            // txttoplamiskonto as Isktutar.
            request.addProperty("isktutar", new Double(txttoplamiskonto.getText().toString()));
            request.addProperty("teklifkonu", txtteklifkonu.getText().toString());
            request.addProperty("odemesekli", txtodemesekli.getText().toString());
            // Each status box becomes "E" when checked and "H" otherwise, the same letters
            // DetayYazdirma tests for when loading.
            if (swtakipte.isChecked()) {
                request.addProperty("takipte", "E");
            } else {
                request.addProperty("takipte", "H");
            }
            if (swvazgecildi.isChecked()) {
                request.addProperty("vazgecildi", "E");
            } else {
                request.addProperty("vazgecildi", "H");
            }
            if (swrakipsat.isChecked()) {
                request.addProperty("rakipsat", "E");
            } else {
                request.addProperty("rakipsat", "H");
            }
            if (swrevizyon.isChecked()) {
                request.addProperty("revizyon", "E");
            } else {
                request.addProperty("revizyon", "H");
            }
            if (swtekkabul.isChecked()) {
                request.addProperty("tekkabul", "E");
            } else {
                request.addProperty("tekkabul", "H");
            }
            if (swteslimedildi.isChecked()) {
                request.addProperty("teslimedildi", "E");
            } else {
                request.addProperty("teslimedildi", "H");
            }
            request.addProperty("hazirlaya2", txthazirlaya2.getText().toString());
            request.addProperty("kabuleden", txtkabuleden.getText().toString());
            request.addProperty("aciklama", txtaciklama.getText().toString());
            request.addProperty("firmakodu", lisans);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            // Both marshals are registered before the call that serialises the request, because
            // the request carries Date and Double values.
            new MarshalDate().register(envelope);
            new MarshalDouble().register(envelope);
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(soapAction, envelope);
            androidHttpTransport.debug = true;
            SoapObject sc = (SoapObject) envelope.bodyIn;
            // The service reports failure as text inside the first response property. That text,
            // or any exception, makes the method return "0" and leaves fisno as it was, and
            // TeklifGuncelle.onPostExecute reads "0" as failure. Otherwise fisno is replaced by
            // whatever the service returns, and SiphKaydet
            // then sends lines under that value.
            if (sc.getProperty(0).toString().contains("Teklif Güncellenemedi")) {
                return "0";
            } else {
                fisno = sc.getProperty(0).toString();
                if (fisno != "0") {
                    return fisno;
                }
            }
        } catch (Exception e) {
            return "0";
        }
        return fisno;
    }

    /**
     * Each line is sent in its own TeklifKalemiEkle call under the fisno returned by Guncelle, and
     * every call also carries the total line count as "size". tekharsonuc is overwritten on each
     * pass and cleared after the loop if any line failed, so success is reported only when every
     * line was saved. With an empty list
     * the loop does nothing and tekharsonuc keeps its earlier value.
     */
    public String SiphKaydet() {
        boolean hata = false;
        for (int i = 0; i < kullanilan_malzemeler.size(); i++) {
            // Items are read through lv1, whose adapter was built from kullanilan_malzemeler, so
            // index i stays within the loop bound.
            KullanilanMalzemeModel veri = (KullanilanMalzemeModel) lv1.getItemAtPosition(i);
            tekharstokkod = veri.getStokkod().toString();
            tekharmiktar = veri.getCounter().toString();
            tekharbirim = veri.getBirim().toString();
            tekharfiyat = veri.getSatfiyat().toString();
            tekhardovkod = veri.getSatpcns().toString();
            tekhartutar = veri.getTutar().toString();
            tekhartutartl = veri.getTutartl().toString();
            tekharkdv = veri.getKdv().toString();
            tekharisk1 = veri.getIskonto().toString();
            tekharisk2 = veri.getIskonto2().toString();
            tekharisk3 = veri.getIskonto3().toString();
            tekharnettutar = veri.getNettutar().toString();
            try {
                MarshalBase64 marshal = new MarshalBase64();
                MarshalDouble md = new MarshalDouble();
                String soapAction = "http://service.crm.example/" + "TeklifKalemiEkle";
                String URL = NAMESPACE + "mservice.asmx";
                SoapObject request = new SoapObject("http://service.crm.example/", "TeklifKalemiEkle");
                request.addProperty("fisno", fisno);
                request.addProperty("tarih", new java.util.Date(takvim.getTimeInMillis()));
                request.addProperty("stokkod", tekharstokkod.toString());
                request.addProperty("miktar", tekharmiktar.toString());
                request.addProperty("birim", tekharbirim.toString());
                // Prices, amounts and discounts are parsed with new Double. A line whose discount
                // text is "", as loaded for an empty Iskonto element, throws here, lands in the
                // catch and marks the save as failed.
                request.addProperty("fiyat", new Double(tekharfiyat.toString()));
                request.addProperty("dovkod", tekhardovkod.toString());
                request.addProperty("tutar", new Double(tekhartutar.toString()));
                request.addProperty("tutartl", new Double(tekhartutartl.toString()));
                request.addProperty("kdv", tekharkdv.toString());
                request.addProperty("iskonto1", new Double(tekharisk1.toString()));
                request.addProperty("iskonto2", new Double(tekharisk2.toString()));
                request.addProperty("iskonto3", new Double(tekharisk3.toString()));
                request.addProperty("nettutar", new Double(tekharnettutar.toString()));
                request.addProperty("size", String.valueOf(kullanilan_malzemeler.size()));
                request.addProperty("firmakodu", lisans);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                new MarshalDate().register(envelope);
                new MarshalDouble().register(envelope);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(soapAction, envelope);
                androidHttpTransport.debug = true;
                SoapObject sc = (SoapObject) envelope.bodyIn;
                // Only the exact success text counts. Anything else is logged with the reply text
                // and marks the run failed.
                if (sc.getProperty(0).toString().equals("Teklif Kaydedildi")) {
                    tekharsonuc = sc.getProperty(0).toString();
                } else {
                    Log.d("Servis Hatası Kalemler", sc.getProperty(0).toString());
                    tekharsonuc = "";
                    hata = true;
                }
            } catch (Exception e) {
                tekharsonuc = "";
                hata = true;
            }
        }
        if (hata) {
            tekharsonuc = "";
        }
        return tekharsonuc;
    }

    /**
     * Builds one model from the single-line String fields, turning commas into dots on the price
     * and the three amounts, then appends it to results and returns that same list. Discounts,
     * rate and kdv go in unchanged. Callers assign the return to kullanilan_malzemeler, so both
     * names end up on one list.
     */
    private ArrayList<KullanilanMalzemeModel> GetSearchResults() {
        KullanilanMalzemeModel datum = new KullanilanMalzemeModel();
        datum.setStokkod(stokkod);
        datum.setStokadi(stokadi);
        datum.setBirim(birim);
        datum.setCounter(miktar);
        datum.setKdv(kdv);
        datum.setKur(dovkur);
        datum.setSatfiyat(fiyat.replace(",", "."));
        datum.setSatpcns(dovkod);
        datum.setTutar(tutar.replace(",", "."));
        datum.setTutartl(tutartl.replace(",", "."));
        datum.setIskonto(iskonto1);
        datum.setIskonto2(iskonto2);
        datum.setIskonto3(iskonto3);
        datum.setNettutar(nettutar.replace(",", "."));
        results.add(datum);
        return results;
    }

    // Menu Butonları
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yeniteklif_menu, menu);
        // teklifyolu comes from preferences with "" as its default. The print item shows for any
        // value except the empty-element text "anyType{}".
        if (!teklifyolu.equals("anyType{}")){
            menu.findItem(R.id.teklifyazdir).setVisible(true);
        } else {
            menu.findItem(R.id.teklifyazdir).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Request code 3, so the reply is appended as a new line in onActivityResult.
            case R.id.tekharstokekle:
                try {
                    Intent i = new Intent(this, AcikTekliflerimStokEkle.class);
                    startActivityForResult(i, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.teklifkaydet:
                try {
                    // Saving needs at least one line. It starts the header update, whose
                    // onPostExecute then starts the line save.
                    if (lv1.getCount() > 0) {
                        new TeklifGuncelle().execute();
                    } else {
                        SnackBar.make(coordinatorLayout, getString(R.string.teklifkalemigirilmemis), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            // The print screen gets kodu, fisno and the evrakno currently in the field, which may
            // not have been saved yet.
            case R.id.teklifyazdir:
                try {
                    Intent i = new Intent(this, TeklifYazdir.class);
                    i.putExtra("kodu", kodu);
                    i.putExtra("fisno", fisno);
                    i.putExtra("evrakno", txtevrakno.getText().toString());
                    startActivity(i);
                } catch (Exception e) {
                    Log.d("HATA", e.toString());
                }
                return true;
            // Any other item is consumed here without reaching the superclass.
            default:
                return true;
        }
    }

    /**
     * A reply with null data, as when the child screen closes without a choice, changes nothing
     * for any request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                String tekcombo = data.getStringExtra("PERSKODU");
                txthazirlaya2.setText(tekcombo);
            }
        }
        if (requestCode == 2) {
            if (data != null) {
                String tekgorusulen = data.getStringExtra("KISIADI");
                txtgorusulen.setText(tekgorusulen);
            }
        }
        if (requestCode == 5) {
            if (data != null) {
                String tekkonu = data.getStringExtra("TEKLIFKONU");
                txtteklifkonu.setText(tekkonu);
            }
        }
        if (requestCode == 6) {
            if (data != null) {
                String tekkabuler = data.getStringExtra("KISIADI");
                txtkabuleden.setText(tekkabuler);
            }
        }
        // New line. The extras fill the single-line fields, GetSearchResults appends them, and the
        // totals rise by this line's share. The VAT goes to slot 1 if its rate is "0" or equals
        // the line's rate, else to slot 2 on the same test. Otherwise only the warning shows,
        // though the amounts are still added.
        if (requestCode == 3) {
            if (data != null) {
                stokkod = data.getStringExtra("stokkod");
                stokadi = data.getStringExtra("stokadi");
                miktar = data.getStringExtra("stokmiktar");
                birim = data.getStringExtra("stokbirim");
                fiyat = data.getStringExtra("stokfiyat");
                tutar = data.getStringExtra("stoktutar");
                dovkod = data.getStringExtra("stokpcinsi");
                dovkur = data.getStringExtra("stokdovkur");
                tutartl = data.getStringExtra("stoktutartl");
                kdv = data.getStringExtra("stokkdv");
                iskonto1 = data.getStringExtra("iskonto1");
                iskonto2 = data.getStringExtra("iskonto2");
                iskonto3 = data.getStringExtra("iskonto3");
                nettutar = data.getStringExtra("nettutar");
                kullanilan_malzemeler = GetSearchResults();
                lv1.setAdapter(new KullanilanMalzemeAdapter(Aciktekliflerimdetayi.this, kullanilan_malzemeler));
                // Example: nettutar "270" with kdv "18" while txtkdv1 is "0" sets txtkdv1 to "18"
                // and raises txtkdv1top by 270 * 18 / 100 = 48.6.
                ffiyat=Float.parseFloat(nettutar.toString());
                if (txtkdv1.getText().toString().equals("0") || txtkdv1.getText().toString().equals(kdv)) {
                    txtkdv1.setText(kdv.toString().replace(",", "."));
                    ffkdv = Float.parseFloat(txtkdv1.getText().toString());
                    fkdvtop1 = Float.parseFloat(txtkdv1top.getText().toString());
                    fkdvtop1 = fkdvtop1 + (ffiyat * ffkdv / 100);
                    txtkdv1top.setText(fkdvtop1.toString().replace(",", "."));
                } else if (txtkdv2.getText().toString().equals("0") || txtkdv2.getText().toString().equals(kdv)) {
                    txtkdv2.setText(kdv.toString().replace(",", "."));
                    fkkdv = Float.parseFloat(txtkdv2.getText().toString());
                    fkdvtop2 = Float.parseFloat(txtkdv2top.getText().toString());
                    fkdvtop2 = fkdvtop2 + (ffiyat * fkkdv / 100);
                    txtkdv2top.setText(fkdvtop2.toString().replace(",", "."));
                } else {
                    Toast.makeText(Aciktekliflerimdetayi.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                }
                ftutartlsi = Float.parseFloat(tutartl);
                fnettutarsi = Float.parseFloat(nettutar.toString());
                ftoptutar = Float.parseFloat(txttoptutar.getText().toString());
                faratutar = Float.parseFloat(txtaratutar.getText().toString());
                fisktoplam = Float.parseFloat(txttoplamiskonto.getText().toString());
                // Gross rises by tutartl and net by nettutar, and the discount is their
                // difference. txttoptutar goes last so the watcher sees the new net and VAT
                // totals.
                ftoptutar = ftoptutar + ftutartlsi;
                faratutar = faratutar + fnettutarsi;
                fisktoplam = ftoptutar - faratutar;
                txtaratutar.setText(faratutar.toString().replace(",", "."));
                txttoplamiskonto.setText(fisktoplam.toString().replace(",", "."));
                txttoptutar.setText(ftoptutar.toString().replace(",", "."));
            }
        }
        // Edit. The line's old share is first taken out of the totals, then the model is
        // overwritten from the extras and its new share is added under the same rules as a new
        // line. A rate matching neither slot is subtracted nowhere, and that half shows no
        // warning.
        if (requestCode == 4) {
            if (data != null) {
                // pozisyon was stored when the line was tapped, and it must still point at that
                // line when the reply arrives.
                KullanilanMalzemeModel veri = (KullanilanMalzemeModel) lv1.getItemAtPosition(pozisyon);
                ftutartlsi = Float.parseFloat(veri.getTutartl().toString());
                fnettutarsi = Float.parseFloat(veri.getNettutar().toString());
                ftoptutar = Float.parseFloat(txttoptutar.getText().toString());
                faratutar = Float.parseFloat(txtaratutar.getText().toString());
                fkdvtop1 = Float.parseFloat(txtkdv1top.getText().toString());
                fkdvtop2 = Float.parseFloat(txtkdv2top.getText().toString());
                fkdvsi = Float.parseFloat(veri.getKdv().toString());
                if (txtkdv1.getText().toString().equals(veri.getKdv().toString())) {
                    fkdvtop1 = fkdvtop1 - (fnettutarsi * fkdvsi / 100);
                } else if (txtkdv2.getText().toString().equals(veri.getKdv().toString())) {
                    fkdvtop2 = fkdvtop2 - (fnettutarsi * fkdvsi / 100);
                }
                ftoptutar = ftoptutar - ftutartlsi;
                faratutar = faratutar - fnettutarsi;
                txtkdv1top.setText(fkdvtop1.toString().replace(",", "."));
                txtkdv2top.setText(fkdvtop2.toString().replace(",", "."));
                txtaratutar.setText(faratutar.toString().replace(",", "."));
                // This write fires the watcher with the reduced totals. The write at the end of
                // this branch fires it again with the final ones.
                txttoptutar.setText(ftoptutar.toString().replace(",", "."));
                // The setters change the model that lv1 returned for pozisyon, and the adapter is
                // then rebuilt from kullanilan_malzemeler.
                veri.setStokkod(data.getStringExtra("stokkod"));
                veri.setStokadi(data.getStringExtra("stokadi"));
                veri.setCounter(data.getStringExtra("stokmiktar"));
                veri.setBirim(data.getStringExtra("stokbirim"));
                veri.setKdv(data.getStringExtra("stokkdv"));
                veri.setKur(data.getStringExtra("stokdovkur"));
                veri.setSatfiyat(data.getStringExtra("stokfiyat"));
                veri.setSatpcns(data.getStringExtra("stokpcinsi"));
                veri.setTutar(data.getStringExtra("stoktutar"));
                veri.setTutartl(data.getStringExtra("stoktutartl"));
                veri.setIskonto(data.getStringExtra("iskonto1"));
                veri.setIskonto2(data.getStringExtra("iskonto2"));
                veri.setIskonto3(data.getStringExtra("iskonto3"));
                veri.setNettutar(data.getStringExtra("nettutar"));
                lv1.setAdapter(new KullanilanMalzemeAdapter(Aciktekliflerimdetayi.this, kullanilan_malzemeler));
                ffiyat=Float.parseFloat(veri.getNettutar().toString());
                // kdv is overwritten with the edited line's rate so the slot tests below use it.
                kdv=veri.getKdv().toString();
                if (txtkdv1.getText().toString().equals("0") || txtkdv1.getText().toString().equals(kdv)) {
                    txtkdv1.setText(kdv.toString().replace(",", "."));
                    ffkdv = Float.parseFloat(txtkdv1.getText().toString());
                    fkdvtop1 = Float.parseFloat(txtkdv1top.getText().toString());
                    fkdvtop1 = fkdvtop1 + (ffiyat * ffkdv / 100);
                    txtkdv1top.setText(fkdvtop1.toString().replace(",", "."));
                } else if (txtkdv2.getText().toString().equals("0") || txtkdv2.getText().toString().equals(kdv)) {
                    txtkdv2.setText(kdv.toString().replace(",", "."));
                    fkkdv = Float.parseFloat(txtkdv2.getText().toString());
                    fkdvtop2 = Float.parseFloat(txtkdv2top.getText().toString());
                    fkdvtop2 = fkdvtop2 + (ffiyat * fkkdv / 100);
                    txtkdv2top.setText(fkdvtop2.toString().replace(",", "."));
                } else {
                    Toast.makeText(Aciktekliflerimdetayi.this, getString(R.string.kdvuyari), Toast.LENGTH_LONG).show();
                }
                ftutartlsi = Float.parseFloat(veri.getTutartl().toString());
                fnettutarsi = Float.parseFloat(veri.getNettutar().toString());
                ftoptutar = Float.parseFloat(txttoptutar.getText().toString());
                faratutar = Float.parseFloat(txtaratutar.getText().toString());
                fisktoplam = Float.parseFloat(txttoplamiskonto.getText().toString());
                ftoptutar = ftoptutar + ftutartlsi;
                faratutar = faratutar + fnettutarsi;
                fisktoplam = ftoptutar - faratutar;
                txtaratutar.setText(faratutar.toString().replace(",", "."));
                txttoplamiskonto.setText(fisktoplam.toString().replace(",", "."));
                txttoptutar.setText(ftoptutar.toString().replace(",", "."));
            }
        }
    }

    /**
     * Back opens the offer list as a new screen and finishes this one, replacing the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Aciktekliflerimlistesi.class);
        startActivity(intent);
        finish();
    }

    /**
     * Second step of saving, which sends the lines under the fisno Guncelle left. onPostExecute
     * tests the tekharsonuc field, which holds the same value as result.
     */
    private class TeklifKalemiKaydet extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        protected String doInBackground(String... aurl) {
            return SiphKaydet();
        }

        protected void onPostExecute(final String result) {
            pd.dismiss();
            // A non-empty value means the service confirmed every line.
            if (tekharsonuc.length() > 0) {
                SnackBar.make(coordinatorLayout, getString(R.string.teklifkaydedildi), Snackbar.LENGTH_LONG).show();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.teklifkaydedilemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First step of saving. pd is dismissed before the line step shows its own dialog in the same
     * field.
     */
    private class TeklifGuncelle extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        protected String doInBackground(String... aurl) {
            return Guncelle();
        }

        protected void onPostExecute(final String result) {
            pd.dismiss();
            // Any result other than "0", including the fisno the service returned, starts the line
            // save.
            if (!"0".equals(result)) {
                new TeklifKalemiKaydet().execute();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.teklifguncellenemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the header on a background thread and copies it into the views.
     */
    private class DetayYazdirma extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        protected String doInBackground(String... params) {
            return Yazdirma();
        }

        protected void onPostExecute(final String result) {
            // Yazdirma returns null on a transport or parse failure, or when no header element
            // arrived. The views then keep their startup values.
            if (result == null) {
                pd.dismiss();
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
                return;
            }
            txtkodu.setText(kodu);
            txtfirma.setText(firma);
            txttarih.setText(starih);
            txtevrakno.setText(evrakno);
            txthazirlayan.setText(hazirlayan);
            txtgorusulen.setText(gorusulen);
            txtodemesekli.setText(odemesekli);
            txtteklifkonu.setText(teklifkonu);
            txtgecertar.setText(sgecertar);
            txthazirlaya2.setText(hazirlaya2);
            // These setChecked calls run the status listeners attached in onCreate, and each
            // checked box unchecks the others, so if several flags are "E" the last one set here
            // wins. The acceptance fields are written after this block because those listeners
            // clear them.
            if (takipte.toString().equals("E")) {
                swtakipte.setChecked(true);
            } else {
                swtakipte.setChecked(false);
            }
            if (vazgecildi.equals("E")) {
                swvazgecildi.setChecked(true);
            } else {
                swvazgecildi.setChecked(false);
            }
            if (rakipsat.equals("E")) {
                swrakipsat.setChecked(true);
            } else {
                swrakipsat.setChecked(false);
            }
            if (revizyon.equals("E")) {
                swrevizyon.setChecked(true);
            } else {
                swrevizyon.setChecked(false);
            }
            if (tekkabul.equals("E")) {
                swtekkabul.setChecked(true);
            } else {
                swtekkabul.setChecked(false);
            }
            if (teslimedildi.equals("E")) {
                swteslimedildi.setChecked(true);
            } else {
                swteslimedildi.setChecked(false);
            }
            txtkabultar.setText(skabultar);
            txtkabuleden.setText(kabuleden);
            // Saving sends the Calendars, so they start from the loaded dates.
            try {
                // A value that does not parse as dd/MM/yyyy, including an empty starih, ends the
                // try. The calendars after it then keep their current values, and takvim keeps
                // today.
                takvim.setTime(fmtDateAndTime.parse(starih));
                if (sgecertar.length() > 0) takvim1.setTime(fmtDateAndTime.parse(sgecertar));
                if (skabultar.length() > 0) takvim2.setTime(fmtDateAndTime.parse(skabultar));
            } catch (java.text.ParseException e) {
                Log.d("HATA", e.toString());
            }
            // txttoptutar is set first, so its watcher runs against whatever the other totals
            // still hold. The loaded Gentop written last replaces that result.
            txttoptutar.setText(toptutar.toString().replace(",", "."));
            txttoplamiskonto.setText(isktutar.toString().replace(",", "."));
            txtaratutar.setText(aratutar.toString().replace(",", "."));
            txtkdv1.setText(kdv1.toString());
            txtkdv1top.setText(kdv1top.toString().replace(",", "."));
            txtkdv2.setText(kdv2.toString());
            txtkdv2top.setText(kdv2top.toString().replace(",", "."));
            txtgentop.setText(gentop.toString().replace(",", "."));
            // The rates are reformatted to two decimals here on the UI thread after Yazdirma has
            // returned. Lines given a rate by TeklifKalemleri copy whichever form the field holds
            // at that moment.
            USDDOVKUR = String.format("%.2f", Double.valueOf(USDDOVKUR.toString().replace(",", ".")));
            EURODOVKUR = String.format("%.2f", Double.valueOf(EURODOVKUR.toString().replace(",", ".")));
            STERLINDOVKUR = String.format("%.2f", Double.valueOf(STERLINDOVKUR.toString().replace(",", ".")));
            pd.dismiss();
        }
    }

    /**
     * This loads the lines of fisno from TeklifKalemleriListele. son is sent as the row limit.
     * Each SoapObject child is turned into a model through the shared scalar fields and appended
     * with GetSearchResults, from the first line past yuklenen. A failure is only logged, and the
     * list keeps what it already had.
     */
    class TeklifKalemleri extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses pd2, so this dialog and DetayYazdirma's pd, shown together at startup, are
            // dismissed independently.
            pd2 = new ProgressDialog(context);
            pd2.setTitle("");
            pd2.setMessage(getString(R.string.lutfenbekleyiniz));
            pd2.setCancelable(false);
            pd2.setIndeterminate(false);
            pd2.show();
        }

        protected Void doInBackground(Void... params) {
            ArrayList<KullanilanMalzemeModel> result = new ArrayList<>();
            KullanilanMalzemeModel husearch = new KullanilanMalzemeModel();
            {
                String soapAction = "http://service.crm.example/" + "TeklifKalemleriListele";
                String URL = NAMESPACE + "mservice.asmx";
                SoapObject request = new SoapObject("http://service.crm.example/", "TeklifKalemleriListele");
                // Example: the first load sends son 50, gets 50 lines and leaves yuklenen at 50.
                // The next call sends son 100, and the loop below starts at index 50.
                request.addProperty("son", son);
                request.addProperty("fisno", fisno);
                request.addProperty("firmakodu", lisans);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                try {
                    androidHttpTransport.call(soapAction, envelope);
                    SoapObject result1 = (SoapObject) envelope.getResponse();
                    for (int j = yuklenen; j < result1.getPropertyCount(); j++) {
                        Object property = result1.getProperty(j);
                        if (property instanceof SoapObject) {
                            SoapObject detail = (SoapObject) property;
                            // Sayi and Refno go through Integer.parseInt. A non-numeric value
                            // throws, ends the loop in the catch and keeps the lines added so far.
                            sayi = Integer.parseInt(detail.getProperty("Sayi").toString());
                            husearch = new KullanilanMalzemeModel();
                            husearch.setRefno(Integer.parseInt(detail.getProperty("Refno").toString()));
                            stokkod = detail.getProperty("Stokkod").toString();
                            if (detail.getProperty("Cinsi").toString().equals("anyType{}")) {
                                stokadi = "";
                            } else {
                                stokadi = detail.getProperty("Cinsi").toString();
                            }
                            if (detail.getProperty("Miktar").toString().equals("anyType{}")) {
                                miktar = "0";
                            } else {
                                miktar = detail.getProperty("Miktar").toString();
                            }
                            if (detail.getProperty("Birim").toString().equals("anyType{}")) {
                                birim = "ADET";
                            } else {
                                birim = detail.getProperty("Birim").toString();
                            }
                            if (detail.getProperty("Fiyat").toString().equals("anyType{}")) {
                                fiyat = "0";
                            } else {
                                fiyat = detail.getProperty("Fiyat").toString().replace(",", ".");
                            }
                            if (detail.getProperty("Tutar").toString().equals("anyType{}")) {
                                tutar = "0.00";
                            } else {
                                tutar = detail.getProperty("Tutar").toString().replace(",", ".");
                            }
                            // Pcinsi picks the line's rate from the header. E takes EURODOVKUR, D
                            // takes USDDOVKUR and S takes STERLINDOVKUR, while an empty or any
                            // other code falls back to L with rate "1".
                            if (detail.getProperty("Pcinsi").toString().equals("anyType{}")) {
                                dovkod = "L";
                                dovkur = "1";
                            } else if (detail.getProperty("Pcinsi").toString().equals("E")) {
                                dovkod = "E";
                                dovkur = EURODOVKUR.toString();
                            } else if (detail.getProperty("Pcinsi").toString().equals("D")) {
                                dovkod = "D";
                                dovkur = USDDOVKUR.toString();
                            } else if (detail.getProperty("Pcinsi").toString().equals("S")) {
                                dovkod = "S";
                                dovkur = STERLINDOVKUR.toString();
                            } else {
                                dovkod = "L";
                                dovkur = "1";
                            }
                            if (detail.getProperty("Tutartl").toString().equals("anyType{}")) {
                                tutartl = "0.00";
                            } else {
                                tutartl = detail.getProperty("Tutartl").toString().replace(",", ".");
                            }
                            if (detail.getProperty("Nettutar").toString().equals("anyType{}")) {
                                nettutar = "0.00";
                            } else {
                                // Only nettutar is rounded to two decimals. The other amounts keep
                                // the service's precision, with commas turned into dots.
                                nettutar = String.format("%.2f", Double.parseDouble(detail.getProperty("Nettutar").toString().replace(",", ".")));
                            }
                            if (detail.getProperty("Kdv").toString().equals("anyType{}")) {
                                kdv = "";
                            } else {
                                kdv = detail.getProperty("Kdv").toString().replace(",", ".");
                            }
                            if (detail.getProperty("Iskonto1").toString().equals("anyType{}")) {
                                iskonto1 = "";
                            } else {
                                iskonto1 = detail.getProperty("Iskonto1").toString().replace(",", ".");
                            }
                            if (detail.getProperty("Iskonto2").toString().equals("anyType{}")) {
                                iskonto2 = "";
                            } else {
                                iskonto2 = detail.getProperty("Iskonto2").toString().replace(",", ".");
                            }
                            if (detail.getProperty("Iskonto3").toString().equals("anyType{}")) {
                                iskonto3 = "";
                            } else {
                                iskonto3 = detail.getProperty("Iskonto3").toString().replace(",", ".");
                            }
                            kullanilan_malzemeler = GetSearchResults();
                            // yuklenen follows the index of the last line taken, so after a
                            // failure midway the next call resumes after that line.
                            yuklenen = j + 1;
                        }
                    }
                } catch (Exception e) {
                    Log.d("HATAAAAAAAAAAAAAA", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            // The last visible row is remembered and made the top row after the adapter is
            // replaced, so a page load keeps the reader near where the scroll ended.
            int siradaki = lv1.getLastVisiblePosition();
            // Still null when no line has been appended, so the empty results list is shown
            // instead.
            if (kullanilan_malzemeler == null) {
                kullanilan_malzemeler = Aciktekliflerimdetayi.this.results;
            }
            lv1.setAdapter(new KullanilanMalzemeAdapter(Aciktekliflerimdetayi.this, kullanilan_malzemeler));
            lv1.setSelectionFromTop(siradaki, 0);
            pd2.dismiss();
            // Example: son 50 with 37 lines in the list means the service sent no more, so loading
            // stops.
            if (son > kullanilan_malzemeler.size()) {
                loadingMore = true;
            }
            if (kullanilan_malzemeler.size() > 0) {
                // Each load attaches a new listener in place of the old one. None is attached
                // while the list is empty.
                lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        int count = lv1.getCount();
                        // pd belongs to the other tasks, so no load starts while one of them shows
                        // its dialog. DetayYazdirma creates pd during onCreate, so pd is already
                        // set when this runs.
                        if (scrollState == SCROLL_STATE_IDLE && !pd.isShowing()) {
                            if (lv1.getLastVisiblePosition() >= count - 1 && !loadingMore) {
                                // Reaching the last row while more may exist widens the window by
                                // 50 and reloads. The repeated lines in the reply are skipped
                                // through yuklenen.
                                ilk = ilk + 50;
                                son = son + 50;
                                new TeklifKalemleri().execute();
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
            }
        }
    }

    /**
     * Runs EvrakNo on a background thread, behind the shared pd dialog.
     */
    private class EvrakNoGetir extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        protected String doInBackground(String... aurl) {
            return EvrakNo();
        }

        protected void onPostExecute(final String result) {
            pd.dismiss();
            // Reads the evrakno field rather than result. An empty value, as left after a failure,
            // leaves the field as it was.
            if (evrakno.length()>0){
                txtevrakno.setText(evrakno.toString());
            }
        }
    }

    /**
     * Any dialog still showing is dismissed so it does not outlive the activity's window. Each
     * reference is checked for null first.
     */
    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (pd2 != null && pd2.isShowing()) {
            pd2.dismiss();
        }
        super.onDestroy();
    }
}
