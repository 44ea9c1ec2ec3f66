/*
 * Scans Data Matrix and QR codes with the camera and returns to the caller as soon as a batch with
 * at least one code arrives. createCameraSource links a detector to a camera source and ties the
 * camera to the preview surface's lifetime. It also gives the detector a processor that builds the
 * result intent and finishes the activity.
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

public class QRCodeScanner extends AnaMenu {
    SurfaceView cameraPreview;
    SparseArray<Barcode> barcodes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);

        // Must come after cameraPreview is found, since it registers a callback on that view's
        // holder.
        createCameraSource();

                setTitle(getString(R.string.title_activity_QRcode));
    }
    private void createCameraSource () {

        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.DATA_MATRIX | Barcode.QR_CODE)
                        .build();

        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1600, 1024)
                .build();

        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera starts only if the permission is already granted; otherwise the
                // surface stays empty and nothing is scanned.
                if (ActivityCompat.checkSelfPermission(QRCodeScanner.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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
                // Releasing the camera here pairs with the start in surfaceCreated, so each new
                // surface starts it again.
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
                // Empty batches are ignored, so scanning goes on until something decodes.
                if (barcodes.size() != 0) {

                    Intent returnIntent = new Intent();
                    for (int i = 0; i < barcodes.size(); i++) {
                        Barcode thisCode = barcodes.valueAt(i);

                        // Only contact-card codes add an extra. A plain code still finishes with
                        // SUCCESS and an empty intent. With several contact codes, the last index
                        // wins, since each putExtra replaces the same key.
                        if (barcodes.valueAt(i).valueFormat == Barcode.CONTACT_INFO) {
                            returnIntent.putExtra("CONTACT_INFO", thisCode.contactInfo);

                        }
                    }
                    setResult(CommonStatusCodes.SUCCESS, returnIntent);
                    finish();
                }
            }
        });
    }

}
