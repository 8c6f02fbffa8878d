/*
 * Checks that ImageUtils.compressByQuality, given a byte limit, returns the picture as decoded
 * from the highest JPEG quality that fits the limit.
 */
package com.fenvero.runonce.hk.utils;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void compressByQualityKeepsTheBestQualityWithinMaxSize() {
        // A 64x64 picture whose colour changes at every pixel, so the two qualities below encode
        // to different sizes.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setPixel(x, y, Color.rgb(x * 4, y * 4, (x * y) % 256));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 6, jpeg);
        int over = jpeg.size();
        jpeg.reset();
        picture.compress(Bitmap.CompressFormat.JPEG, 5, jpeg);
        // a limit between quality 5 and quality 6 (814 and 830 bytes here)
        Bitmap result = ImageUtils.compressByQuality(picture, (jpeg.size() + over) / 2);
        // sameAs compares pixels, so the result must equal exactly what decoding the quality-5
        // bytes gives.
        assertTrue(result.sameAs(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())));
    }
}
