/*
 * Edits the barcode of one stock item and can print a barcode label over Bluetooth. The screen is
 * pre-filled from intent extras and can save the code through a SOAP call, ask the server for a
 * generated code, or fetch a print design. Each of the three calls runs in an AsyncTask that
 * writes its result into a field (sonuc, autobarcode or barkoddizayni), and the task's
 * onPostExecute reads that field on the UI thread. Printing happens in two steps: the design is
 * fetched first, then Bluetooth discovery starts and the broadcast receiver sends the design to
 * the first device found.
 */
package com.velvavex;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BarkodOlustur extends AnaMenu {
	EditText txtstokkod,txtcinsi,txtbirim,txtbarkod;
	CoordinatorLayout coordinatorLayout;
	Context context;
	String NAMESPACE;
	String lisans;
	/**
	 * Save status from BarkodKaydet: onPostExecute treats "I" as saved and "P" as an existing
	 * code, and BarkodKaydet sets "X" itself when any exception occurs.
	 */
	String sonuc = "";
	String stokkod;
	/**
	 * Values copied from the launching intent's extras and shown in the fields by Kontroller.
	 */
	String sstokkod,sstokadi,sbirim,sbarkod;
	/**
	 * All three tasks share this dialog: each onPreExecute replaces the reference and each
	 * onPostExecute dismisses whatever the field holds at that moment.
	 */
	ProgressDialog pd;
	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord when connecting to the found
	 * device.
	 */
	private static final UUID  SERIAL_PORT_SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * autobarcode and barkoddizayni start empty and become "X" on failure, and barkodmessage holds
	 * the design text written to the Bluetooth socket.
	 */
	String birim,barkod,autobarcode="",barkoddizayni="",barkodmessage="";
	/**
	 * Set when printing starts, and used by the receiver to cancel discovery.
	 */
	BluetoothAdapter adapter;
	BluetoothSocket btSocket = null;
	OutputStream outStream = null;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barkodolustur);
		context = this;
		setTitle(getString(R.string.barkodgirisi));
		TextView manuel = (TextView) findViewById(R.id.txtbarkod);
		Button btnbarkodolustur = (Button) findViewById(R.id.btnbarkodolustur);
		Bundle b = new Bundle();
		b = getIntent().getExtras();
		sstokkod = b.getString("stokkod");
		sstokadi = b.getString("stokadi");
		sbirim = b.getString("birim");
		sbarkod = b.getString("barkod");
		// Must run after the extras are read, because it copies the s-prefixed fields into the
		// views.
		Kontroller();
		preferences = PreferenceManager
		.getDefaultSharedPreferences(getApplicationContext());
		// Every SOAP call builds its URL as this value followed by mservice.asmx, so the stored
		// prefix must already end with a path separator.
		NAMESPACE = preferences.getString("NAMESPACE", "");
		// Sent as the firmakodu property in all three requests.
		lisans = preferences.getString("lisans", "");
		btnbarkodolustur.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each click starts a new task, and the dialog it shows blocks further input until
				// the call finishes.
				new BarkodKaydetExecute().execute();	
			}
		
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.barkod_yazdir_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One menu item fills the barcode field with a server-generated code and the other starts
		// the print flow. Every item reports the event as handled.
		int id = item.getItemId();
		if (id == R.id.otomatikolustur) {
			new OtomatikBarkod().execute();
		} else if (id == R.id.yaziciyagonder) {
			new BarkodDizayniniGetir().execute();
		}
		return true;
	}

	public void Kontroller(){
		txtstokkod = (EditText)findViewById(R.id.txtstokkod);
		txtcinsi = (EditText)findViewById(R.id.txtcinsi);
		txtbirim = (EditText)findViewById(R.id.txtbirim);
		txtbarkod = (EditText)findViewById(R.id.txtbarkod);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		txtstokkod.setText(sstokkod);
		txtcinsi.setText(sstokadi);
		txtbirim.setText(sbirim);
		txtbarkod.setText(sbarkod);
	}

	/**
	 * Shows the wait dialog, runs BarkodKaydet off the UI thread, then maps its status code to a
	 * snackbar.
	 */
	private class BarkodKaydetExecute extends AsyncTask<String , String, String>
	{
		protected void onPreExecute(){

			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected String doInBackground(String ... params) {
			return BarkodKaydet();        }

		@Override
		protected void onPostExecute(final String response) {
			pd.dismiss();
			// Reads the sonuc field rather than response, which holds the same value because
			// BarkodKaydet returns sonuc.
			if(sonuc.equals("I"))
			{    			  
				SnackBar.make(coordinatorLayout, getString(R.string.kaydedildi), Snackbar.LENGTH_LONG).show();
			}
			else if (sonuc.equals("P"))
			{
				SnackBar.make(coordinatorLayout, getString(R.string.kodmevcut), Snackbar.LENGTH_LONG).show();
			}
			else
			{
				Log.e("ERROR",sonuc.toString());
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	//kaydetme işlemi
	public String BarkodKaydet (){

		// Sends the current stock code, unit and barcode with the license as a SOAP 1.1 request.
		// The first property of the reply becomes sonuc, and any failure in the transport, the
		// parsing or the cast gives "X".
		try
		{
			stokkod = txtstokkod.getText().toString();
			birim = txtbirim.getText().toString();
			barkod = txtbarkod.getText().toString();
			MarshalBase64 marshal = new MarshalBase64();
			MarshalDouble md = new MarshalDouble();
			String SERVICE_NAMESPACE = "http://service.vendor.example/";
			String SOAP_ACTION = SERVICE_NAMESPACE + "BarkodEkle";
			String URL = NAMESPACE+"mservice.asmx"; 
			String METHOD_NAME = "BarkodEkle";
			
			SoapObject request = new SoapObject(SERVICE_NAMESPACE, METHOD_NAME);
			request.addProperty("stokkod",stokkod);
			request.addProperty("birim",birim);
			request.addProperty("barkod",barkod);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 encode the request in the style expected by an .asmx service.
			envelope.dotNet = true;
			new MarshalDate().register(envelope);
			new MarshalDouble().register(envelope);
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug = true;
			// The returned value is unused, but getResponse throws the SoapFault when the server
			// replies with a fault, so a fault ends in the catch as "X".
			Object response = envelope.getResponse();

			SoapObject soapResult = (SoapObject)envelope.bodyIn;

			// The service answers with one value, and its text is the status code that
			// onPostExecute compares.
			sonuc = soapResult.getProperty(0).toString();

		}
		catch (Exception e)
		{
			Log.d ("HATABARKOD",e.toString());
			sonuc = "X";

		}
		return sonuc;

	}

	/**
	 * Fetches the label design and, on success, starts Bluetooth discovery so that mReceiver can
	 * send the design to a device.
	 */
	private class BarkodDizayniniGetir extends AsyncTask<String, String, String>
	{
		protected void onPreExecute(){

			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String ... params)
		{
			return BarkodDizayni();
		}

		@Override
		protected void onPostExecute(final String response) {
			pd.dismiss();
            if(barkoddizayni.equals("X"))
            {
                Log.e("ERROR",sonuc.toString());
                SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
            }
            else
            {
            	// The receiver sends barkodmessage, so the design is copied there before discovery
            	// starts.
            	barkodmessage = barkoddizayni;
				adapter = BluetoothAdapter.getDefaultAdapter();
				// The enable request only opens a system prompt, and this method goes on to start
				// discovery without waiting for the user's answer.
				if (!adapter.isEnabled()) {
					Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(enableBT);
				}
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				// The receiver is registered each time printing starts and is unregistered in
				// onDestroy.
				registerReceiver(mReceiver, filter);
				// Each device found is delivered as an ACTION_FOUND broadcast to mReceiver.
				adapter.startDiscovery();
				Log.i("BroadReceiver-enum BT", "Start Discovery");
            }
		}
	}

	/**
	 * Sends the stock code, name, barcode and license, and returns the first reply property as the
	 * printable design text, or "X" on any exception. No marshals are registered because every
	 * property is a string.
	 */
	public String BarkodDizayni (){

		try
		{
			String SERVICE_NAMESPACE = "http://service.vendor.example/";
			String SOAP_ACTION = SERVICE_NAMESPACE + "BarkodDizayni";
			String URL = NAMESPACE+"mservice.asmx";
			String METHOD_NAME = "BarkodDizayni";

			SoapObject request = new SoapObject(SERVICE_NAMESPACE, METHOD_NAME);
			request.addProperty("stokkod",txtstokkod.getText().toString());
			request.addProperty("stokadi",txtcinsi.getText().toString());
			request.addProperty("barkod",txtbarkod.getText().toString());
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug = true;
			Object response = envelope.getResponse();

			SoapObject soapResult = (SoapObject)envelope.bodyIn;

			barkoddizayni = soapResult.getProperty(0).toString();

		}
		catch (Exception e)
		{
			Log.d ("HATABARKOD",e.toString());
			barkoddizayni = "X";

		}
		return barkoddizayni;

	}

	/**
	 * Runs OtomatikBarkodOlustur in the background and puts the result into the barcode field.
	 */
	private class OtomatikBarkod extends AsyncTask<String, String, String>
	{
		protected void onPreExecute(){

			pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage(getString(R.string.lutfenbekleyiniz));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String ... params)
		{
			return OtomatikBarkodOlustur();
		}

		@Override
		protected void onPostExecute(final String response) {
			pd.dismiss();
			if(autobarcode.equals("X"))
			{
				Log.e("ERROR",sonuc.toString());
				SnackBar.make(coordinatorLayout, getString(R.string.birhataolustu), Snackbar.LENGTH_LONG).show();
			}
			else
			{
				// The generated code is only shown in the field and is saved only when the user
				// taps the save button.
				txtbarkod.setText(autobarcode);

			}
		}
	}

	/**
	 * Sends only the license and takes the first reply property as the new barcode, or "X" on any
	 * exception.
	 */
	public String OtomatikBarkodOlustur (){
		try
		{
			String SERVICE_NAMESPACE = "http://service.vendor.example/";
			String SOAP_ACTION = SERVICE_NAMESPACE + "CreateBarcode";
			String URL = NAMESPACE+"mservice.asmx";
			String METHOD_NAME = "CreateBarcode";

			SoapObject request = new SoapObject(SERVICE_NAMESPACE, METHOD_NAME);
			request.addProperty("firmakodu",lisans);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			androidHttpTransport.debug = true;
			Object response = envelope.getResponse();

			SoapObject soapResult = (SoapObject)envelope.bodyIn;

			autobarcode = soapResult.getProperty(0).toString();

		}
		catch (Exception e)
		{
			Log.d ("HATABARKOD",e.toString());
			autobarcode = "X";

		}
		return autobarcode;
	}

	//Bluetooth BroadcastReceive
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first device found gets the connection attempt and barkodmessage. Discovery is
			// cancelled below, so later devices are not reported.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i("mark.BT", device.getName() + "\n" + device.getAddress());
				// Cleared so that a socket left over from an earlier device is not reused.
				btSocket = null;
				try {
					btSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_SERVICE_UUID);
				}
				catch (IOException e) { Log.e("mark.BT", "ON RESUME: Socket creation failed.", e); }
				// Cancelling before connecting also stops the ongoing scan, which would otherwise
				// compete with the RFCOMM connection.
				adapter.cancelDiscovery();

				// An IOException from the fallback connect is not caught by the reflection
				// handlers, so it reaches the outer catch and skips the write. The finally block
				// closes the socket in every case, so each print opens and closes one connection.
				try {
					try {
						btSocket.connect();
						Log.i("mark.BT", "ON RESUME: BT connection established, data transfer link open.");
						Toast.makeText(BarkodOlustur.this,getString(R.string.baglantisaglandi),Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						try	{
							// fall back to a reflectively created RFCOMM socket on channel 1
							Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE });
							btSocket = (BluetoothSocket)m.invoke(device, Integer.valueOf(1));
							btSocket.connect();
							Log.i("mark.BT", "ON RESUME: BT connection established, data transfer link open.");
							Toast.makeText(BarkodOlustur.this,getString(R.string.baglantisaglandi),Toast.LENGTH_SHORT).show();
						} catch (IllegalAccessException ie) {
							ie.printStackTrace(); } catch (InvocationTargetException ie) {
							ie.printStackTrace(); } catch (NoSuchMethodException ie) {
							ie.printStackTrace();
						}
					}

					try {
						outStream = btSocket.getOutputStream();
					}
					catch (IOException e) { Log.e("mark.BT", "ON RESUME: Output stream creation failed.", e); }

					// The design text is encoded with the platform default charset, and the device
					// receives these raw bytes.
					byte[] msgBuffer = barkodmessage.getBytes();
					try { outStream.write(msgBuffer); }
					catch (IOException e) { Log.e("mark.BT", "ON RESUME: Exception during write.", e); }

					// Flushes only when a stream was obtained, so that data buffered by the stream
					// is pushed out before the socket closes.
					if (outStream != null)
						try { outStream.flush(); }  catch (IOException e) { Log.e("mark.BT", "ON PAUSE: Couldn't flush output stream.", e); }
				}
				catch (IOException e) { Log.e("mark.BT", "Unable to close socket during connection failure", e); }
				finally {
					try {
						btSocket.close();
						Log.e("socket kapali","");
					}
					catch (IOException e2) {e2.printStackTrace();Log.e("socket kapali",e2.toString());}
				}

			}


		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// unregisterReceiver throws when the receiver was never registered, which happens if
			// printing never started, so the exception is ignored.
			unregisterReceiver(mReceiver);
		}catch (Exception e){
		}
	}
}
