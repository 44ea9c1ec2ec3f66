/*
 * Changes the signed-in user's password through the SOAP method SifreDegistir. The server base
 * address, license code and user name come from default SharedPreferences. On click, the three
 * fields must be non-empty and the two new entries must match before the request is sent. The
 * change counts as successful only when the server's first property equals the new password; any
 * other reply text is shown to the user as is.
 */
package com.velvavex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SifreDegistir extends Activity implements View.OnClickListener {
	Button buton_sifredegistir;
	EditText eskisifre, yenisifre, yenisifretekrar;
	String NAMESPACE, kullanici, lisans;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sifredegistir);
		setTitle("\u015eifre De\u011fi\u015ftirme");
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor= preferences.edit();
		NAMESPACE = preferences.getString("NAMESPACE", "");
		lisans = preferences.getString("lisans", "");
		// The "kulladi" preference supplies the user name sent as kullaniciadi; it is an empty
		// string if the preference is unset.
		kullanici=preferences.getString("kulladi", "").toString();
		Kontroller();

	}

	private void Kontroller() {
		buton_sifredegistir=(Button)findViewById(R.id.buton_sifredegistir);
		eskisifre=( EditText)findViewById(R.id.sifreeski);
		yenisifre=( EditText)findViewById(R.id.sifreyeni);
		yenisifretekrar=( EditText)findViewById(R.id.sifretekrar);



		buton_sifredegistir.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

 case R.id.buton_sifredegistir:
					// All three fields must contain text; otherwise only a warning toast is shown
					// and nothing is sent.
					if(eskisifre.getText().toString().length()>0 && yenisifre.getText().toString().length()>0 && yenisifretekrar.getText().toString().length()>0 )
					{

						// When the new entries differ, only the confirmation field is cleared, so
						// the user retypes just that one.
						if(yenisifre.getText().toString().equals(yenisifretekrar.getText().toString()))
						{
							try
								{

									final String METHOD_NAME = "SifreDegistir";
									final String SOAP_ACTION = "http://service.crmprogrami.com/" + METHOD_NAME;
									String URL = NAMESPACE+"mservice.asmx"; // Sunucu
									SoapObject request = new SoapObject("http://service.crmprogrami.com/", METHOD_NAME);

									request.addProperty("kullaniciadi", kullanici.toString());
									request.addProperty("eskisifre", eskisifre.getText().toString());
									request.addProperty("yenisifre", yenisifre.getText().toString());
									request.addProperty("firmakodu", lisans);

									SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
									envelope.dotNet = true;
									MarshalDate md = new MarshalDate();
									md.register(envelope);
									MarshalDouble mDouble = new MarshalDouble();
									mDouble.register(envelope);
									envelope.setOutputSoapObject(request);
									HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
									// Any exception from building or sending the request, or from
									// reading the reply, ends in the catch below and is shown as a
									// short toast with the exception text.
									androidHttpTransport.call(SOAP_ACTION, envelope);
									androidHttpTransport.debug=true;
									SoapObject sb = (SoapObject) envelope.bodyIn;
									String sifredegistirildimi = sb.getProperty(0).toString();
									// The server signals success by returning the new password;
									// any other value is treated as a message and displayed
									// unchanged.
									if (sifredegistirildimi.equals(yenisifre.getText().toString())) {
										Toast.makeText(this, "\u015eifre De\u011fi\u015ftirildi", Toast.LENGTH_LONG).show();

									} else {
										Toast.makeText(this, sb.getProperty(0).toString() , Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									Toast.makeText(this, "Hata : "+ e.toString(), Toast.LENGTH_SHORT).show();
								}
			
						}
					else
					{
						Toast.makeText(this, "\u015eifreler E\u015fle\u015fmiyor", Toast.LENGTH_LONG).show();
						yenisifretekrar.setText("");

					}
					}
					else
					{
						Toast.makeText(this, "T\u00fcm Alanlar\u0131 Doldurmal\u0131s\u0131n\u0131z", Toast.LENGTH_LONG).show();
					}

				break;

		}
	}

}
