/*
 * Splash screen that pulses its image, lifts the main thread's StrictMode limits and then, after a
 * fixed wait, opens KullaniciGirisi and closes itself. On Android 6 and later it first asks the
 * parent's requestAppPermissions for runtime permissions, adding background location from Android
 * 10. On those versions the move on happens only in onPermissionsGranted. Below Android 6 the
 * delayed move is scheduled straight from onCreate.
 */
package com.velvavex;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
public class LutfenBekleyiniz extends AndroidIzinler {
    /**
     * Wait in milliseconds before the login screen opens, shared by the pre-Android 6 path and
     * onPermissionsGranted.
     */
    private static int SPLASH_TIME_OUT = 2000;
    ImageView imageView;
    String icmenu;

    /**
     * Request code handed to requestAppPermissions; onPermissionsGranted receives it back but does
     * not check it.
     */
    private static final int REQUEST_PERMISSION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lutfenbekleyiniz);
        imageView = (ImageView) findViewById(R.id.imageView1);
        AnimasyonEkle();

        // permitAll lifts every StrictMode check on the main thread, and later screens run on that
        // same thread, so their network and disk calls are not flagged there either.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //İZİN İSTE
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            //Android Ver. 10 ve sonraki sürümler
            requestAppPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION","android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.GET_ACCOUNTS","android.permission.ACCESS_BACKGROUND_LOCATION","android.permission.WRITE_EXTERNAL_STORAGE"},
                    R.string.izinler_gereklidir, REQUEST_PERMISSION);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //Android Ver. 10 öncesi sürümler
            requestAppPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION","android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.GET_ACCOUNTS","android.permission.WRITE_EXTERNAL_STORAGE"},
                    R.string.izinler_gereklidir, REQUEST_PERMISSION);
        }
        else{
            // Android Ver. 6 öncesi sürümler
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(LutfenBekleyiniz.this, KullaniciGirisi.class);
                    startActivity(i);
                    // finish removes the splash from the back stack, so Back from the login screen
                    // does not come back here.
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        //izinler verildiğinde giriş ekranına geçilir
        Log.d("İZİN", "İZİNLER VERİLDİ");

        // The splash stays up another 2000 ms after the grant before the login screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i= new Intent(LutfenBekleyiniz.this,KullaniciGirisi.class);
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Scales imageView to 1.03 on both axes over 310 ms and back again, repeating without end,
     * which gives a slow pulse; it needs imageView already found.
     */
    public void AnimasyonEkle() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.03f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.03f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvhX, pvhY);
        objectAnimator.setDuration(310);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
    }
}
