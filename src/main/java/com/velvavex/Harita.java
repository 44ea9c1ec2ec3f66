/*
 * Shows one map marker for each entity that the PersonelKonumListele SOAP operation returns, then
 * moves the camera onto the last marker. onCreate reads the NAMESPACE and lisans preferences and
 * asks the map fragment for its map. The map then arrives in onMapReady, which clears the map,
 * makes a blocking ksoap2 call and rebuilds the markers. The refresh menu item calls getMapAsync
 * again, so each refresh runs onMapReady again on the same map. Back navigation starts Menu and
 * finishes this screen.
 */
package com.velvavex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Harita extends AnaMenu implements OnMapReadyCallback {
    String NAMESPACE,lisans;
    MapFragment mapFragment;
    private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    Context context;
    SharedPreferences preferences;
    /**
     * These fields are overwritten for each entity, so after onMapReady konum holds the position
     * of the last marker added.
     */
    String konumaciklama, snippet;
    Double boylam, enlem, myenlem, myboylam;
    LatLng konum, mykonum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harita);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later through onMapReady, which builds its request from the
        // NAMESPACE and lisans values read just below.
        mapFragment.getMapAsync(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        lisans = preferences.getString("lisans", "");
        NAMESPACE = preferences.getString("NAMESPACE", "");
        context = this;
        setTitle(getString(R.string.konumtakibi));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Clearing first means a refresh replaces the markers instead of stacking duplicates on
        // the ones already drawn.
        googleMap.clear();

        String METHOD_NAME = "PersonelKonumListele";
        String NAMESPACE_NAME = "http://service.vendor.example/";
        String SOAP_ACTION = NAMESPACE_NAME + METHOD_NAME;
        // The stored NAMESPACE is a base address with the service file name appended directly, so
        // it must already end with a path separator.
        String URL = NAMESPACE + "mservice.asmx";
        SoapObject soapObject = new SoapObject(NAMESPACE_NAME, METHOD_NAME);
        soapObject.addProperty("firmakodu", lisans);
        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 shape the request the way ASP.NET services expect, with parameters
        // qualified by the namespace.
        soapSerializationEnvelope.dotNet = true;
        soapSerializationEnvelope.setOutputSoapObject(soapObject);
        HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
        try {
            httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelope);
            // Each child that is itself a SoapObject is one entity with Konumaciklama, Snippet,
            // Enlem and Boylam properties; other children are skipped.
            SoapObject result = (SoapObject) soapSerializationEnvelope.getResponse();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                Object obj = result.getProperty(i);
                if (obj instanceof SoapObject) {
                    SoapObject soapObjectEntity = (SoapObject) obj;
                    konumaciklama = soapObjectEntity.getProperty("Konumaciklama").toString();
                    snippet = soapObjectEntity.getProperty("Snippet").toString();
                    // Coordinates arrive as text; a value Double.parseDouble rejects throws into
                    // the catch below, which skips the rest, including the camera move.
                    enlem = Double.parseDouble(soapObjectEntity.getProperty("Enlem").toString());
                    boylam = Double.parseDouble(soapObjectEntity.getProperty("Boylam").toString());
                    konum = new LatLng(enlem, boylam);
                    // showInfoWindow is called on every marker, but the map shows one info window
                    // at a time, so the last marker's window stays open.
                    googleMap.addMarker(new MarkerOptions().position(konum).title(konumaciklama).snippet(snippet)).showInfoWindow();
                }
            }
            // setMyLocationEnabled throws SecurityException without the fine location permission,
            // so the my-location layer is turned on only when it is granted; no permission is
            // requested here.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            // With several markers the camera centres on the final one at zoom 13, with bearing 90
            // so east points up, animating over 2000 ms.
            CameraPosition googlePlex = CameraPosition.builder()
                    .target(konum)
                    .zoom(13)
                    .bearing(90)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex), 2000, null);

        } catch (Exception e) {
            // Any failure of the call, the cast or the parsing is only logged, so the map keeps
            // whatever markers were added before it.
            e.printStackTrace();
        }
    }

    /**
     * Returns true so the inflated konum_menu is shown.
     */
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.konum_menu, menu);
        return true;
    }

    //panelde seçim  yapılınca alttaki method çalışır.bizde de  xml dosyamda tanımladığımız Id yi bul yakala set et.
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.konumyenile: {
                try {
                    // Asking for the map again re-enters onMapReady, which clears and reloads the
                    // markers.
                    mapFragment.getMapAsync(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // Returns true for every item, so no item reaches superclass handling.
        return true;
    }
     @Override
    public void onBackPressed() {
       // Back leads to a new Menu activity and finishes this one, rather than returning to the
       // screen that opened the map.
       Intent intent=new Intent(this,Menu.class);
        startActivity(intent);
        finish();
    }
}
