/*
 * A screen where a signature is drawn on a finger pad, sent as a PNG to a SOAP web service, and
 * then handed on. onCreate reads the service base address and licence from preferences, then calls
 * bilgileriOku. After that it puts the ImzaAlani pad in its frame. Saving runs ImzaKaydetTask: it
 * shows a modal progress dialog and calls ImzaKaydet in the background, which sends the request
 * built by istek. The answer is compared with kayitCevabi to decide between kaydedildi and an
 * error message. istek, kayitCevabi, kaydedildi and bilgileriOku are hooks that TeknisyenImza
 * overrides to reuse the same pad and flow.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The customer signs the finished service slip. Acikservislerimdetayi opens it after IsiBitir
 * (when a slip report address, fisyolu, is set) with afis, kodu, sisno and, for a checklist job,
 * checkid and checkname. The signature goes to the service as a Base64 PNG; then the slip (or the
 * checklist form) opens for printing with donus "MI".
 */
public class MusteriImza extends AnaMenu implements View.OnClickListener {

    CoordinatorLayout coordinatorLayout;
    ProgressDialog pd;
    Context context;
    SharedPreferences preferences;
    /**
     * imza holds the Base64 PNG. It is set in onClick just before the task starts, and istek reads
     * it from the background thread.
     */
    String NAMESPACE, lisans, afis, kodu, sisno, checkid, checkname, imza;
    ImzaAlani imzaAlani;
    Button btnkaydet, btntemizle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imza);
        context = this;
        // Preferences must be loaded before bilgileriOku, because the TeknisyenImza override reads
        // from them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");
        bilgileriOku();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        imzaAlani = new ImzaAlani(this);
        ((FrameLayout) findViewById(R.id.imzaalani)).addView(imzaAlani);
        btnkaydet = (Button) findViewById(R.id.btnimzakaydet);
        btntemizle = (Button) findViewById(R.id.btnimzatemizle);
        btnkaydet.setOnClickListener(this);
        btntemizle.setOnClickListener(this);
    }

    /**
     * The title, and whose signature it is: the slip from the caller's extras.
     */
    protected void bilgileriOku() {
        setTitle(getString(R.string.musteriimza));
        // The extras are required here. Without them getExtras returns null and this method fails.
        Bundle extras = getIntent().getExtras();
        afis = extras.getString("afis");
        kodu = extras.getString("kodu");
        sisno = extras.getString("sisno");
        // Present only when the job has a checklist.
        checkid = extras.getString("checkid");
        checkname = extras.getString("checkname");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnimzatemizle) {
            imzaAlani.temizle();
        } else if (v.getId() == R.id.btnimzakaydet) {
            // A pad that has not been touched, or has just been cleared, is not sent.
            if (imzaAlani.bos()) {
                SnackBar.make(coordinatorLayout, getString(R.string.imzaatilmamis), Snackbar.LENGTH_LONG).show();
            } else {
                imza = imzaAlani.base64Png();
                new ImzaKaydetTask().execute();
            }
        }
    }

    /**
     * MusteriImzaKaydet(afis, kodu, imza, firmakodu). The service answers with the slip number it
     * stored the signature under.
     */
    protected SoapObject istek() {
        // The namespace and method name also make up the SOAP action in ImzaKaydet.
        SoapObject request = new SoapObject("http://service.crmprogrami.com/", "MusteriImzaKaydet");
        request.addProperty("afis", afis);
        request.addProperty("kodu", kodu);
        request.addProperty("imza", imza);
        request.addProperty("firmakodu", lisans);
        return request;
    }

    /**
     * What the service answers when it stored the signature.
     */
    protected String kayitCevabi() {
        // A match means success. Any other answer, including the empty string ImzaKaydet returns
        // after an error, goes to the failure message.
        return afis;
    }

    /**
     * Runs on the background thread. Any network, parse or cast failure is caught, so the caller
     * always gets a string, which is empty after a failure.
     */
    public String ImzaKaydet() {
        String sonuc = "";
        try {
            SoapObject request = istek();
            String SOAP_ACTION = request.getNamespace() + request.getName();
            // The service address is the NAMESPACE preference with the ASMX endpoint appended, so
            // that preference must end with a slash.
            String URL = NAMESPACE + "mservice.asmx";
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 format the request the way a .NET ASMX service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            // Only the first child of the response body is read, as a string.
            sonuc = response.getProperty(0).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sonuc;
    }

    private class ImzaKaydetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(context);
            pd.setTitle("");
            pd.setMessage(getString(R.string.lutfenbekleyiniz));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return ImzaKaydet();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // result is never null, because ImzaKaydet starts from an empty string.
            if (result.equals(kayitCevabi())) {
                kaydedildi();
            } else {
                SnackBar.make(coordinatorLayout, getString(R.string.imzakaydedilemedi), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The slip (or the checklist form) opens for printing.
     */
    protected void kaydedildi() {
        Intent i;
        // A job without a checklist has no checkid extra, so the service slip opens. Otherwise the
        // checklist form opens.
        if (checkid == null) {
            i = new Intent(MusteriImza.this, ServisFisiYazdir.class);
            i.putExtra("afis", afis);
            i.putExtra("kodu", kodu);
            i.putExtra("sisno", sisno);
        } else {
            i = new Intent(MusteriImza.this, CheckListYazdir.class);
            i.putExtra("afis", afis);
            i.putExtra("kodu", kodu);
            i.putExtra("checkid", checkid);
            i.putExtra("checkname", checkname);
        }
        // "MI": back from the print preview goes to the open services list.
        i.putExtra("donus", "MI");
        startActivity(i);
        // This screen is finished, so going back from the print screen does not return to the
        // signature pad.
        finish();
    }

    /**
     * Signature pad: the finger's strokes are drawn in black on white. Also used by
     * TeknisyenImza.
     */
    public static class ImzaAlani extends View {
        /**
         * Every stroke is added to one path until temizle resets it. The path is used both for
         * drawing on screen and for the exported bitmap.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint();
        /**
         * True until the first touch-down and again after temizle. onClick uses it to refuse an
         * empty signature.
         */
        private boolean bos = true;

        public ImzaAlani(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Returning true for the down event is what keeps the move events coming. Up and
            // cancel events are consumed without a redraw, because they add nothing to the path.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // A tap alone leaves a dot.
                    path.lineTo(x, y);
                    bos = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }

        public void temizle() {
            path.reset();
            bos = true;
            invalidate();
        }

        public boolean bos() {
            return bos;
        }

        /**
         * The pad as drawn, PNG-compressed and Base64-encoded (no line breaks).
         */
        public String base64Png() {
            // A pad that has not been laid out yet has zero size, and creating a bitmap with a
            // zero dimension throws, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view's white background is not part of the path, so it is painted here. Without
            // it the PNG would have a transparent background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing if the activity is destroyed while the task is
        // running, so the dialog's window is not leaked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
