/*
 * Packs seven library files into a zip under assets/, loads that zip as an extra asset path
 * through a new AssetManager, and gives PKIConstant a context whose resources come from it.
 * HaiDunKeyStore.init is then expected to throw, and the catch checks three of the copied files
 * byte for byte under the app's data directory: a large one, an empty one and a short one.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.mctk.common.util.file.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The key's libraries copied from the assets of an apk made here; no key is present, so init fails after the copy.
 */
@RunWith(RobolectricTestRunner.class)
public class HaiDunKeyStoreTest {

    @Test
    public void librariesAreCopiedWholeFromTheAssets() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 1536 KiB is 1,572,864 bytes, so the copy takes many reads. The fill mixes the index with
        // the KiB number, so a dropped, repeated or shifted chunk gives different bytes. At i =
        // 1025 the value is 1025*31 + 1 = 31776, whose low 8 bits are 32.
        byte[] large = new byte[1536 * 1024];
        for (int i = 0; i < large.length; i++) {
            large[i] = (byte) (i * 31 + i / 1024);
        }
        String[] names = { "sdvpn_api_HSIC.so", "sdvpn_api_WA.so", "sdvpn_api_YY.so", "sdvpn_api_JN.so",
                "sdvpn_api_BHA.so", "sdvpn_api_DMWZ.so", "libUAI.so" };
        File apk = new File(app.getFilesDir(), "haidun.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (String name : names) {
            // Entries sit under assets/, where an apk keeps its asset files, so AssetManager lists
            // them by bare name.
            zip.putNextEntry(new ZipEntry("assets/" + name));
            // HSIC gets the large array and WA gets zero bytes. The other five each get their own
            // name in UTF-8.
            zip.write(name.equals("sdvpn_api_HSIC.so") ? large : name.equals("sdvpn_api_WA.so") ? new byte[0] : name.getBytes("UTF-8"));
        }
        zip.close();
        // AssetManager's constructor and addAssetPath are not part of the public SDK, so both are
        // reached through reflection.
        AssetManager am = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        final Resources res = new Resources(am, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // The override hands out Resources built on the zip's AssetManager. Every other call goes
        // on to the application.
        PKIConstant.setAndroidContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });

        try {
            new HaiDunKeyStore().init();
            // fail throws AssertionError, which is an Error, so the catch (Exception) below does
            // not swallow it and an init that succeeds fails the test.
            fail("no key is present");
        } catch (Exception e) {
            // The copies land in an assets folder under the app's data directory, not under
            // getFilesDir.
            String dir = app.getApplicationInfo().dataDir + "/assets/";
            assertArrayEquals(large, FileUtil.readFile(dir + "sdvpn_api_HSIC.so"));
            assertArrayEquals(new byte[0], FileUtil.readFile(dir + "sdvpn_api_WA.so"));
            assertArrayEquals("libUAI.so".getBytes("UTF-8"), FileUtil.readFile(dir + "libUAI.so"));
        }
    }
}
