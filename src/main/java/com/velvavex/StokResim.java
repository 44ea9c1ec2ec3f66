/*
 * Shows a stock item's picture, whose address arrives in the b012 extra of the starting Intent.
 * onCreate stores the address and the image view, then starts DetayYazdirma. That task shows a
 * wait dialog, does no background work, and back on the main thread calls StokResimGetir and
 * closes the dialog. Picasso loads the image into the ImageView, and an address that is empty or
 * does not start with http shows a not-found message instead.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import com.squareup.picasso.Picasso;

public class StokResim extends AnaMenu {

    CoordinatorLayout coordinatorLayout;
    Context context;
    ProgressDialog pd;
    ImageView imageView;
    String resimurl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stokresim);
        setTitle(getString(R.string.stokresim));
        context = this;
        Bundle bundle = new Bundle();
        resimurl = getIntent().getExtras().getString("b012");
        imageView = findViewById(R.id.stokresim);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        new DetayYazdirma().execute();
    }

    public String StokResimGetir() {
        // Any http or https address passes this prefix check; a bare file path, for example,
        // returns 0 and shows the message.
        if (resimurl.length() > 0 && resimurl.startsWith("http")) {
            Picasso.get().load(resimurl).into(imageView);
            return "1";
        } else {
            SnackBar.make(coordinatorLayout, getString(R.string.kayitbulunamadi), Snackbar.LENGTH_LONG).show();
            return "0";
        }
    }

    private class DetayYazdirma extends AsyncTask<String, String, String> {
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
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            String veri = StokResimGetir();
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
