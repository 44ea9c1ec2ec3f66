/*
 * Obtains one location for a caller by racing live updates from the GPS and network providers
 * against a 20-second timer. getLocation stores the callback and context, registers a listener for
 * each enabled provider when a location permission is granted, and starts the timer. The first
 * listener to fire cancels the timer, delivers its fix and unregisters both listeners. If the
 * timer wins, GetLastLocation unregisters both listeners and delivers the newer last known
 * position, or null. showSettingsAlert separately offers a dialog that opens the system location
 * settings.
 */
package com.velvavex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class GPS {
    /**
     * Looked up from the context on the first getLocation call and reused on later calls.
     */
    LocationManager lm;
    /**
     * Both flags are refreshed by each getLocation call and read later by GetLastLocation; if
     * isProviderEnabled throws, the flag keeps its earlier value, which is false on the first
     * call.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;
    LocationResult locationResult;
    Timer timer1;
    Context mContext;

    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        mContext = context;
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.d("Sorun GPS", ex.toString());
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.d("Sorun Network", ex.toString());
        }

        // With both providers off, nothing is registered and no timer starts, so the callback is
        // never invoked and the caller must act on the false result.
        if (!gps_enabled && !network_enabled)
            return false;

        // Either a fine or a coarse grant is enough; with neither, no listener is registered, but
        // the timer below still runs and GetLastLocation, making the same check, delivers null.
        if (gps_enabled)
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // Asks for updates at most every 1000 ms with a 0 m distance filter, so the first
                // fix of any kind triggers the listener.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListenerGps);
            }
        if (network_enabled)
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListenerNetwork);
        // Fall back to the last known location if no update arrives in time
        timer1 = new Timer();
        // After 20000 ms GetLastLocation runs on the Timer's own background thread, so a fallback
        // result reaches gotLocation off the main thread.
        timer1.schedule(new GetLastLocation(), 20000);

        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancelling first keeps the pending fallback task from delivering a second result;
            // removing both listeners stops the other provider from delivering one too.
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            // Unregistering before reading last known positions keeps a late live update from
            // following the fallback result.
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null;
            Location gps_loc = null;
            if (gps_enabled) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
            if (network_enabled)
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Prefer the more recent of the two locations
            if (gps_loc != null && net_loc != null) {
                // The newer fix wins by timestamp: GPS at 1000 and network at 2000 yields the
                // network fix, and equal times also yield the network fix because the comparison
                // is strict.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }
            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }

            // Reached when neither provider has a last known position, so every gotLocation
            // implementation must accept null.
            locationResult.gotLocation(null);
        }
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Also replaces mContext, which the Settings button uses to start the activity and which a
     * pending GetLastLocation uses for its permission checks.
     */
    public void showSettingsAlert(Context context) {
        mContext = context;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS Ayarları");
        alertDialog.setMessage("GPS aktif değil. Verilerin doğruluğu açısından GPS açmanızı öneririz");
        alertDialog.setPositiveButton("Ayarlar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
