/*
 * Robolectric tests for the INI and properties readers and for gathering the security module's
 * info. The first test zips chosen asset files into a fresh apk, loads that apk through a new
 * AssetManager, and checks lookups by section and key, including blank values, absent keys, absent
 * sections and absent files. The second test uses the application's own assets with an empty
 * module path set, then checks the four-item list GetJitModelInfo returns and the files it leaves
 * on disk.
 */
package cn.com.talvevo.android.ida.util.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.com.talvevo.android.ida.util.pki.cipher.lib.KeyType.GetJitModelInfo;
import cn.com.talvevo.android.ida.util.pki.util.DevUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The vendor's config files as assets: an apk made here holding them, and the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetConfigTest {

    /**
     * Arguments alternate file name and text, so ("a.ini", "x") writes assets/a.ini holding x; an
     * odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static Resources assets(String... nameAndText) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "assets.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (int i = 0; i < nameAndText.length; i += 2) {
            zip.putNextEntry(new ZipEntry("assets/" + nameAndText[i]));
            zip.write(nameAndText[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        // Reflection reaches the hidden constructor and addAssetPath, giving an AssetManager that
        // sees only the apk just written.
        AssetManager am = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        return new Resources(am, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
    }

    @Test
    public void iniAndPropertiesAssetsReadBackBySectionAndKey() throws Exception {
        // The INI text mixes a comment line, an indented key with a blank value, and two sections.
        Resources res = assets("pkitool.ini", "# soft\n[PKITOOL]\n  JniUse = \n[JITMODEL]\nSoFile=jitmodel.bin\n",
                "keyalg.properties", "SM2.sign.alg=SM3withSM2\nRSA.sign.alg=SHA256withRSA\n");
        // The one-argument reader opens pkitool.ini, as the section lookups below show.
        InIReader ini = new InIReader(res);
        assertEquals("jitmodel.bin", ini.get("JITMODEL", "SoFile"));
        // A key with a blank value reads back as an empty string, not null, even with leading
        // spaces before the key.
        assertEquals("", ini.get("PKITOOL", "JniUse"));
        assertNull(ini.get("JITMODEL", "jni"));
        // An unknown section gives null rather than an empty map.
        assertNull(ini.get("CO"));
        // A file missing from the assets reads as empty instead of raising an error.
        assertTrue(new InIReader(res, "SafeModelConfig.ini").get().isEmpty());

        // The one-argument reader opens keyalg.properties, the file written above.
        ProReader pro = new ProReader(res);
        assertTrue(pro.isReader());
        assertEquals("SHA256withRSA", pro.get("RSA.sign.alg"));
        assertNull(pro.get("SM4.alg"));
        // Of the two keys, only SM2.sign.alg belongs to SM2 and sign, which gives one entry; a
        // missing properties file gives an empty map.
        assertEquals(1, pro.getSuffixMap("SM2", "sign").size());
        assertTrue(new ProReader(res, "other.properties").getSuffixMap("SM2", "sign").isEmpty());
    }

    @Test
    public void securityModuleInfoGatheredFromTheAppsAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These static settings are set first, so the lookup below starts from this context and an
        // empty module path.
        PKIConstant.setAndroidContext(context);
        PKIConstant.setJitModelPath("");

        List<String> info = GetJitModelInfo.get(context);
        String appFilePath = context.getExternalFilesDir(null).getPath();
        File module = new File(info.get(0));
        // Expected order: module file path, package name, external files directory, then the
        // device ID filter.
        assertEquals(Arrays.asList(module.getPath(), context.getPackageName(), appFilePath, DevUtil.getDevIDFilter(context)), info);
        assertEquals("jitmodel.bin", module.getName());
        // The module file must exist with content, and the config ini must now sit in the external
        // files directory.
        assertTrue(module.length() > 0);
        assertTrue(new File(appFilePath, "SafeModelConfig.ini").exists());
    }
}
