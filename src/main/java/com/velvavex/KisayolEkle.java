/*
 * Adds or deletes a per-user shortcut on a SOAP web service after the user confirms in a dialog.
 * AddShortcut and DeleteShortcut copy their arguments and the stored user, NAMESPACE and lisans
 * values into fields. On confirmation, an AsyncTask runs KisayolEkleme or KisayolSilme on a worker
 * thread, and those methods read the same fields. The result codes are "I" for a successful add,
 * "D" for a successful delete and "X" for anything else. onPostExecute reacts only to the success
 * codes.
 */
package com.velvavex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KisayolEkle {
    Context mContext;
    SharedPreferences preferences;
    String NAMESPACE;
    String kadi;
    /**
     * Shared result slot, written on the worker thread and read in onPostExecute. It starts as ""
     * until a request finishes.
     */
    String sonuc = "";

    String lisans;
    String Stitle;
    String Slink;
    String Sicon;

    /**
     * Must run before KisayolEkleme, because it sets kadi, Stitle, Slink and Sicon. Calling
     * KisayolEkleme on a fresh instance dereferences null fields, and the catch turns that into
     * "X".
     */
    public String AddShortcut(final Context context, String title, String link, String icon) {

        Stitle = title;
        Slink = link;
        Sicon = icon;
        mContext = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The user name is read from the key "kulladi", with "" if it is absent.
        kadi = preferences.getString("kulladi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.kisayol));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.kisayoleklensinmi))
                .setPositiveButton(mContext.getString(R.string.ekle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ShortCutEkle al = new ShortCutEkle();
                        al.execute();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The dialog does not block, so this returns sonuc as it was before the user answers. The
        // request's outcome only arrives later in ShortCutEkle.onPostExecute.
        return sonuc;

    }

    /**
     * Sets only the title and the user data, because KisayolSilme sends just kadi and scname.
     */
    public String DeleteShortcut(final Context context, String title) {

        Stitle = title;
        mContext = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        kadi = preferences.getString("kulladi", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        lisans = preferences.getString("lisans", "");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.kisayol));
        alertDialogBuilder
                .setMessage(mContext.getString(R.string.kisayolsilinsinmi))
                .setPositiveButton(mContext.getString(R.string.sil),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                ShortCutSil al = new ShortCutSil();
                                al.execute();
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.vazgec),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        return sonuc;

    }

    private class ShortCutEkle extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs the blocking network call off the UI thread.
            sonuc = KisayolEkleme();

            return sonuc;
        }

        @Override
        protected void onPostExecute(String res) {

            // Only a confirmed "I" shows a toast; a failure ("X") gives the user no feedback.
            if (sonuc.equals("I")) {
                Toast.makeText(mContext, mContext.getString(R.string.kisayoleklendi), Toast.LENGTH_SHORT).show();
            }

        }

    }

    private class ShortCutSil extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            sonuc = KisayolSilme();

            return sonuc;
        }

        @Override
        protected void onPostExecute(String res) {

            // On a confirmed delete, opens Menu, which presumably lets the shortcut list be
            // redrawn, and then shows a toast.
            if (sonuc.equals("D")) {
                Intent intent = new Intent(mContext, Menu.class);
                mContext.startActivity(intent);
                Toast.makeText(mContext, mContext.getString(R.string.kisayolsilindi), Toast.LENGTH_SHORT).show();
            }

        }

    }

    public String KisayolEkleme() {

        try {

            String MethodName = "KisayolEkle";

            /** E.g.: "http://tempuri.org/HelloName" */
            final String SOAP_ACTION = "http://service.crm.example/" + MethodName;

            // NAMESPACE is joined directly to the endpoint name with no separator, so it must
            // already end with the path separator.
            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.crm.example/", MethodName);

            request.addProperty("kadi", kadi.toString());
            request.addProperty("scname", Stitle.toString());
            request.addProperty("sclink", Slink.toString());
            request.addProperty("scicon", Sicon.toString());

            // SOAP 1.1 with dotNet=true matches the serialization an .asmx service expects for
            // named parameters.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // this is the actual part that will call the webservice

            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;

            envelope.getResponse();
            // Takes the first property of the response body as the status text. Any exception,
            // including a failed cast or a missing property, ends in the catch as "X".
            SoapObject soapNumbers = (SoapObject) envelope.bodyIn;
            String sonuc2 = soapNumbers.getProperty(0).toString();

            // Only an exact "I" counts as success; for example, "i" or "OK" both become "X".
            if (sonuc2.equals("I")) {
                sonuc = "I";
            } else {
                sonuc = "X";
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
            sonuc = "X";
        }

        return sonuc;
    }

    /**
     * Same request flow as KisayolEkleme, but it calls the delete method with only the user and
     * shortcut name.
     */
    public String KisayolSilme() {

        try {

            String MethodName = "KisayolSil";

            /** E.g.: "http://tempuri.org/HelloName" */
            final String SOAP_ACTION = "http://service.crm.example/" + MethodName;

            String URL = NAMESPACE + "mservice.asmx";

            SoapObject request = new SoapObject("http://service.crm.example/", MethodName);

            request.addProperty("kadi", kadi.toString());
            request.addProperty("scname", Stitle.toString());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // this is the actual part that will call the webservice

            androidHttpTransport.call(SOAP_ACTION, envelope);
            androidHttpTransport.debug = true;

            envelope.getResponse();
            SoapObject soapNumbers = (SoapObject) envelope.bodyIn;
            String sonuc2 = soapNumbers.getProperty(0).toString();

            // Only an exact "D" counts as success; any other reply or exception gives "X".
            if (sonuc2.equals("D")) {
                sonuc = "D";
            } else {
                sonuc = "X";
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
            sonuc = "X";
        }

        return sonuc;
    }

}
