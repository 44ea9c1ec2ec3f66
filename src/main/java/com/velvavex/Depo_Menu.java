/*
 * Builds the warehouse menu from preference flags: each flag stored as "E" adds its entries, in a
 * fixed order. Tapping an entry opens the activity class it links to and closes this menu. The two
 * MalTeslimSorgu entries also carry a "fisturu" extra. Long-pressing an entry hands it to
 * KisayolEkle to create a shortcut. Back returns to Menu.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

public class Depo_Menu extends AnaMenu {
    /**
     * Read once in onCreate. generateData compares each with "E", so any other value, including
     * the "" default, hides those entries.
     */
    String deposayim,malteslimirsaliye,malteslimfatura,stokekstre;
    private Context context;
    ProgressDialog pd;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= this;
        setTitle(getString(R.string.depoyonetimi));
        setContentView(R.layout.menulist);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor=preferences.edit();
        deposayim = preferences.getString("deposayim", "");
        malteslimirsaliye = preferences.getString("malteslimirsaliye", "");
        malteslimfatura = preferences.getString("malteslimfatura", "");
        stokekstre = preferences.getString("stokekstre", "").toString();

        // generateData must run after the flags above are read, since it reads those fields.
        final ServisMenuAdapter adapter = new ServisMenuAdapter(this, generateData());
        final ListView listView = (ListView) findViewById(R.id.listview);
        final SwipeRefreshLayout yenile=(SwipeRefreshLayout)findViewById(R.id.yenile);
        yenile.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh only stops the spinner; the list is not rebuilt, so changed flags appear
                // only when onCreate runs again.
                yenile.setRefreshing(false);

            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                final ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                view.startAnimation(animation);
                final Intent i = new Intent(Depo_Menu.this, model.getLink());
                // Both MalTeslimSorgu entries open the same class, so the title, compared against
                // the string resources, decides whether "fisturu" is "Irsaliye" or "Fatura".
                if (model.getTitle().equals(getString(R.string.malteslim)))
                {
                    i.putExtra("fisturu","Irsaliye");
                }
                if (model.getTitle().equals(getString(R.string.malteslimf)))
                {
                    i.putExtra("fisturu","Fatura");
                }
                startActivity(i);
                // finish() removes this menu from the back stack; getting back here depends on the
                // opened screen's own back handling.
                finish();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id)
            {
                final ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                KisayolEkle kisayol=new KisayolEkle();
                // The link is passed as the class's fully qualified name and the icon as its
                // resource id in decimal text.
                kisayol.AddShortcut(context,model.getTitle(),model.getLink().getName(),String.valueOf(model.getIcon()));
                return true;
            }
        });
    }

    private ArrayList<ServisMenuModel> generateData()
    {

        final ArrayList<ServisMenuModel> models = new ArrayList<ServisMenuModel>();
        // Example: all four flags "E" give six entries in the order written below; only stokekstre
        // "E" gives a single StokAra entry.
        if (deposayim.equals("E"))
        {
            models.add(new ServisMenuModel(R.drawable.barcode, getString(R.string.stoksayim), ">", StokSayim.class));
            models.add(new ServisMenuModel(R.drawable.depotransfer, getString(R.string.depotransfer), ">", DepoTransfer.class));
            models.add(new ServisMenuModel(R.drawable.irsaliye2, getString(R.string.irsaliyeolustur), ">", IrsaliyeFirmaAra.class));
        }
        if (malteslimirsaliye.equals("E"))
        {
            models.add(new ServisMenuModel(R.drawable.barcode, getString(R.string.malteslim), ">", MalTeslimSorgu.class));
        }
        if (malteslimfatura.equals("E"))
        {
            models.add(new ServisMenuModel(R.drawable.barcode, getString(R.string.malteslimf), ">", MalTeslimSorgu.class));
        }
        if (stokekstre.equals("E"))
        {
            models.add(new ServisMenuModel(R.drawable.stok, getString(R.string.stokekstre), ">", StokAra.class));
        }
        return models;

    }

    @Override
    public void onBackPressed()
    {
        // Back always opens Menu and finishes this activity.
        Intent ana = new Intent(Depo_Menu.this, Menu.class);
        startActivity(ana);
        Depo_Menu.this.finish();
    }
}
