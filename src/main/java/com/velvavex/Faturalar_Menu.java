/*
 * Shows the invoice menu. Its entries are chosen from permission flags saved in the default shared
 * preferences and read once in onCreate. A tap opens the linked screen and closes this menu. A
 * long press adds a home-screen shortcut for the entry.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;


public class Faturalar_Menu extends AnaMenu {

    String alisfaturalari, firmafaturalari,
            faturalar, alisfaturasi, satisfaturalari, gunlukfaturalar, satisfaturasi, sayi;
    private Context context;
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String tekn, lisans;
    String NAMESPACE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        setTitle(getString(R.string.fatura));

        setContentView(R.layout.menulist);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.editor = preferences.edit();
        NAMESPACE = preferences.getString("NAMESPACE", "");
        tekn = preferences.getString("kullaniciadi", "");
        lisans = preferences.getString("lisans", "");
        // A missing key defaults to "", which fails the exact "E" test in generateData and hides
        // that entry. faturalar is read from the key fatura.
        faturalar = preferences.getString("fatura", "");
        satisfaturalari = preferences.getString("satisfaturalari", "");
        alisfaturalari = preferences.getString("alisfaturalari", "");

        /* List View Başlangıcı */
        final ListView listView = (ListView) findViewById(R.id.listview);

        final SwipeRefreshLayout yenile = findViewById(R.id.yenile);

        // Refresh only stops the spinner. The list is not rebuilt, so a flag change shows only
        // when the activity is created again.
        yenile.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        yenile.setRefreshing(false);
                    }
                }
        );

        // Adaptör yaratılır
        ServisMenuAdapter adapter = new ServisMenuAdapter(this, generateData());

        // Listeye adaptör eklenir
        listView.setAdapter(adapter);

        // Liste öğelerine tıklama olayı eklenir
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tıklanan öğenin kimliğini tut
                ServisMenuModel item = (ServisMenuModel) listView.getItemAtPosition(i);
                // Öğenin linkini Intent tipine çevir
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                // getLink holds the target activity class. This menu is finished after starting
                // it, so it is not kept on the back stack.
                Intent intent = new Intent(Faturalar_Menu.this, item.getLink());
                startActivity(intent);
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                ServisMenuModel item = (ServisMenuModel) listView.getItemAtPosition(i);
                KisayolEkle Kisayol = new KisayolEkle();
                // The target class name and the icon resource id are passed as text. Returning
                // true consumes the long press, so the click listener does not also open the
                // screen.
                Kisayol.AddShortcut(context, item.getTitle(), item.getLink().getName(), String.valueOf(item.getIcon()));
                return true;
            }
        });

    }

    // Menü listesini yaratan yardımcı metod
    private ArrayList<ServisMenuModel> generateData() {

        // Entries are added in a fixed order: sales, purchases, then companies with invoices. Each
        // appears only when its flag is exactly "E", so if all flags are off the list is empty.
        ArrayList<ServisMenuModel> models = new ArrayList<ServisMenuModel>();

        if (satisfaturalari.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.satisfaturasi, getString(R.string.fatura_satis), ">", TumSatisFaturalari.class));
        }


        if (alisfaturalari.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.alisfaturasi, getString(R.string.fatura_alis), ">", TumAlisFaturalari.class));
        }

        if (faturalar.equals("E")) {
            models.add(new ServisMenuModel(R.drawable.firmafaturalari, getString(R.string.fatura_firma), ">", FaturaKaydiOlanFirmalar.class));
        }

        return models;
    }

    /**
     * Back returns to Menu and finishes this screen instead of popping the back stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(Faturalar_Menu.this, Menu.class);
        startActivity(intent);
        finish();
    }

}
