/*
 * Checks two FileUtils2 helpers: a write into a subfolder that does not exist yet followed by
 * recursive deletion, and the byte layout bitmapToYuv420 produces from a bitmap.
 */
package hik.business.facedetectsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtils2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void deleteDirectoryRemovesItsSubdirectories() throws Exception {
        File dir = folder.newFolder("face");
        // The models folder does not exist yet, so writeBytes must create it.
        assertTrue(FileUtils2.writeBytes("model", new File(dir, "models/a.bin")));
        // The directory holds a subfolder with a file, so deletion must remove its contents first.
        assertTrue(FileUtils2.deleteDirectory(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void bitmapToYuv420ReadsRedFromTheHighByte() {
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Y 82, U 90, V 240: red in BT.601
        assertArrayEquals(new byte[]{82, 82, 82, 82, 90, (byte) 240}, FileUtils2.bitmapToYuv420(red));
    }
}
