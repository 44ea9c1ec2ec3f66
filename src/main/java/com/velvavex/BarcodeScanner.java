/*
 * Plays a camera preview on a SurfaceView fed by a vision CameraSource, whose BarcodeDetector sees
 * every preview frame. The first frame that holds any code ends the activity, with that code as
 * the result. The camera starts only once the surface exists and stops when the surface is
 * destroyed, so the preview surface's lifecycle drives the camera.
 */
package com.velvavex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Scans a barcode of any format from the camera and returns it to the caller as the "barcode"
 * extra (a Barcode; callers read its displayValue) with result CommonStatusCodes.SUCCESS.
 * QRCodeScanner only reads QR / Data Matrix contact cards, so the stock, device and waybill screens
 * use this one.
 */
public class BarcodeScanner extends AnaMenu {
    SurfaceView cameraPreview;
    /**
     * Written from the detector callback with each batch of detections, then read at once in the
     * same callback.
     */
    SparseArray<Barcode> barcodes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);

        // Must run after cameraPreview is found, because createCameraSource adds its callback to
        // that view's holder.
        createCameraSource();

        setTitle(getString(R.string.barkodokuyucu));
    }

    private void createCameraSource() {

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1600, 1024)
                .build();

        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The permission must already be granted when this screen opens; otherwise the
                // callback returns and the preview never starts.
                if (ActivityCompat.checkSelfPermission(BarcodeScanner.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    cameraSource.start(cameraPreview.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here frees the camera whenever the surface goes away, such as when the
                // activity is backgrounded or finished.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                barcodes = detections.getDetectedItems();
                // An empty batch leaves the screen scanning; the first non-empty batch finishes
                // it.
                if (barcodes.size() != 0) {
                    // The first code seen is returned.
                    Intent returnIntent = new Intent();
                    // Barcode is Parcelable, so the whole object travels in the extra, not just
                    // its text.
                    returnIntent.putExtra("barcode", barcodes.valueAt(0));
                    setResult(CommonStatusCodes.SUCCESS, returnIntent);
                    finish();
                }
            }
        });
    }

}
