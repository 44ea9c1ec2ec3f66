/*
 * Shows a list of eight irsaliye types and returns the chosen one to the calling activity.
 * generateData builds the rows, each linked to IrsaliyeOlustur. On a tap, onItemClick compares the
 * row's title with the same string resources to choose two extras: a "fisturu" label, and a "gc"
 * flag that is "G" for the Alış, İade alınan and giriş types and "C" for the others. The intent is
 * handed back with result code 1 and the activity closes.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class IrsaliyeFisTuru extends AnaMenu {

    SharedPreferences preferences ;
    SharedPreferences.Editor editor ;
    ProgressDialog pd;
    String deposayim;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setTitle(getString(R.string.irsaliyeturu));
        setContentView(R.layout.menulist);

        // Rows appear in the order generateData adds them.
        ServisMenuAdapter adapter = new ServisMenuAdapter(this, generateData());

        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final ServisMenuModel model = (ServisMenuModel) listView.getItemAtPosition(position);
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
                // The row's link class becomes the intent's target, but the intent is returned
                // through setResult rather than started, so the caller decides what to do with it.
                Intent intent = new Intent(IrsaliyeFisTuru.this,model.getLink());
                // Each tapped title is checked against all eight resource strings. A title that
                // matches none of them returns the intent with no "fisturu" or "gc" extra.
                if (getString(R.string.alisirsaliyesi).equals(model.getTitle())) {
                    intent.putExtra("fisturu","Alış");
                    intent.putExtra("gc","G");
                }
                if (getString(R.string.satisirsaliyesi).equals(model.getTitle())) {
                    intent.putExtra("fisturu","Satış");
                    intent.putExtra("gc","C");
                }
                if (getString(R.string.iadealinan).equals(model.getTitle())) {
                    intent.putExtra("fisturu","İade alınan");
                    intent.putExtra("gc","G");
                }
                if (getString(R.string.iadeverilen).equals(model.getTitle())) {
                    intent.putExtra("fisturu","İade verilen");
                    intent.putExtra("gc","C");
                }
                if (getString(R.string.konsinyegiris).equals(model.getTitle())) {
                    intent.putExtra("fisturu","Konsinye giriş");
                    intent.putExtra("gc","G");
                }
                if (getString(R.string.konsinyecikisi).equals(model.getTitle())) {
                    intent.putExtra("fisturu","Konsinye çıkış");
                    intent.putExtra("gc","C");
                }
                if (getString(R.string.numunegiris).equals(model.getTitle())) {
                    intent.putExtra("fisturu","Numune giriş");
                    intent.putExtra("gc","G");
                }
                if (getString(R.string.numunecikis).equals(model.getTitle())) {
                    intent.putExtra("fisturu","Numune çıkış");
                    intent.putExtra("gc","C");
                }
                // Result code 1 is used instead of RESULT_OK (-1), so the caller must check for 1
                // to read the chosen type.
                setResult(1,intent);
                finish();
            }
        });
    }

    /**
     * Every row shares the same icon, the ">" marker and IrsaliyeOlustur as its target; only the
     * title differs. Adding a type therefore needs both a row here and a matching title check in
     * onItemClick.
     */
    private ArrayList<ServisMenuModel> generateData() {
        ArrayList<ServisMenuModel> models = new ArrayList<>();
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.alisirsaliyesi),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.satisirsaliyesi),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.iadealinan),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.iadeverilen),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.konsinyegiris),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.konsinyecikisi),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.numunegiris),">", IrsaliyeOlustur.class));
        models.add(new ServisMenuModel(R.drawable.okod,getString(R.string.numunecikis),">", IrsaliyeOlustur.class));
        return models;
    }
}
