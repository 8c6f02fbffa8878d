// Stand-in for the QR scanner library's CaptureActivity (not served). There is no camera here: the
// picture to scan is handed in the intent's data (a file or content Uri, at start or through
// onNewIntent), decoded with zxing, and its text (or "" when no code is found) goes to handleResult.
// restartPreview() lets the next picture be scanned.
package com.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends AppCompatActivity {
    private static final String TAG = "CaptureActivity";

    private boolean mScanning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scan(getIntent().getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        scan(intent.getData());
    }

    private void scan(Uri picture) {
        if (!mScanning || picture == null) {
            return;
        }
        mScanning = false;
        handleResult(decode(picture));
    }

    private String decode(Uri picture) {
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            Log.w(TAG, "no code in " + picture, e);
            return "";
        }
    }

    protected void handleResult(String result) {
    }

    public void restartPreview() {
        mScanning = true;
    }
}
